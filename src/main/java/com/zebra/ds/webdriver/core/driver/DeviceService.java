/*
 * Lists the devices of every loaded provider and looks up a default device by type, recording each
 * device it hands out as discovered in SettingsManager. That record is what
 * DeviceStreams.checkAuthorized consults before any read or write. getDevicesByType builds on
 * getAllDevices and groups its list into a JSON object keyed by device type.
 */
package com.zebra.ds.webdriver.core.driver;

import device.provider.ProviderRegistry;

import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.DeviceProviderI;

import com.github.openjson.JSONException;
import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceService {
    private final static Logger logger = LoggerFactory.getLogger(DeviceService.class.getName());

    public static DeviceI getDevice(String type) {
        try {
            SettingsManager settings = SettingsManager.getInstance();
            // Registers the default device as discovered so that a later read or write to it
            // passes the authorization check; a JSONException from either call yields null.
            DeviceI deviceInfo = SettingsManager.getInstance().getDefaultDevice(type);
            settings.addDiscoveredDevice(deviceInfo);
            return deviceInfo;
        } catch (JSONException e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }


    /**
     * Collects the available devices of every loaded provider
     * and records each of them as discovered.
     *
     * @return list of known, available devices
     */
    public static DeviceInfo[] getAllDevices() {
        SettingsManager settings = SettingsManager.getInstance();
        List<DeviceInfo> deviceInfoList = new ArrayList<DeviceInfo>();

        //For each provider get the available devices
        for (DeviceProviderI provider : ProviderRegistry.getAllProviders()) {
            DeviceI[] devices = provider.getAvailableDevices();

            for (DeviceI device : devices) {
                try {
                    // A failure to record the device is only logged, and the device is still
                    // included in the returned list.
                    settings.addDiscoveredDevice(device);
                } catch (JSONException e) {
                    logger.error(e.getMessage(), e);
                }

                deviceInfoList.add(new DeviceInfo(device));
            }
        }
        //convert data types
        DeviceInfo[] devicesAsList = new DeviceInfo[deviceInfoList.size()];
        deviceInfoList.toArray(devicesAsList);
        return devicesAsList;
    }

    public static JSONObject getDevicesByType() {
        DeviceInfo[] devices = getAllDevices();

        // Groups the devices by type; for example, two devices of type printer and one of type
        // scanner give {"printer":[a,b],"scanner":[c]}.
        Map<String, List<DeviceInfo>> grouped = new HashMap<String, List<DeviceInfo>>();
        for (DeviceInfo device : devices) {
            if (!grouped.containsKey(device.getType())) {
                List<DeviceInfo> newList = new ArrayList<DeviceInfo>();
                grouped.put(device.getType(), newList);
            }
            grouped.get(device.getType()).add(device);
        }

        JSONObject result = new JSONObject();
        for (String dType : grouped.keySet()) {
            JSONArray typedDevices = new JSONArray();
            for (DeviceInfo deviceInfo : grouped.get(dType)) {

                try {
                    // A device that fails to serialize is skipped, and the rest of its type group
                    // is still returned.
                    typedDevices.put(deviceInfo.toJson());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            try {
                result.put(dType, typedDevices);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
