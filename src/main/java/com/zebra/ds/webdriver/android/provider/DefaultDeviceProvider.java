/*
 * Finds printers and opens byte streams to them for the driver. getAvailablePrinters starts Zebra
 * discovery through PrinterDiscovery and polls until a DiscoveryFinishedEvent arrives, while
 * EventBus delivers each DiscoveredPrinterEvent to the handlers below, which fill the shared
 * deviceList. getAvailableDevices merges those results with the driver's added devices and with
 * Bluetooth devices that still have an open stream. getIOStream opens and caches one stream per
 * device id, keeping separate caches for network and Bluetooth.
 */
package com.zebra.ds.webdriver.android.provider;

import android.content.Context;
import android.util.Log;

import device.util.NetworkUtils;

import com.github.openjson.JSONException;

import ch.qos.logback.classic.Logger;

import com.zebra.ds.webdriver.android.AppSetup;
import com.zebra.ds.webdriver.android.PrinterDiscovery;
import com.zebra.ds.webdriver.android.comm.io.IOStreamFactory;
import com.zebra.ds.webdriver.android.event.DiscoveredPrinterEvent;
import com.zebra.ds.webdriver.android.event.DiscoveryFinishedEvent;
import com.zebra.ds.webdriver.core.driver.DeviceInfo;
import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.DeviceProviderI;
import com.zebra.ds.webdriver.lib.IOStream;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.BluetoothConnectionInsecure;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.LoggerFactory;

public class DefaultDeviceProvider implements DeviceProviderI {

    static final Logger log = (Logger) LoggerFactory.getLogger(DefaultDeviceProvider.class);

    String LOG_TAG = DefaultDeviceProvider.class.getName();

    /**
     * Static, so each new instance overwrites the context that discovery uses for all instances.
     */
    public static Context context = null;
    /**
     * Static and shared by all instances, so only one discovery run is started at a time.
     */
    static AtomicBoolean discoveryStarted = new AtomicBoolean(false);

    private AtomicBoolean ipDiscoverComplete = new AtomicBoolean(false);
    private AtomicBoolean btDiscoverComplete = new AtomicBoolean(false);

    /**
     * Synchronized because event handlers add to it while getAvailablePrinters may hand the same
     * list to its caller.
     */
    List<DeviceI> deviceList = Collections.synchronizedList(new ArrayList<DeviceI>());
    Map<String, IOStream> networkIOStreamsMap = new HashMap<>();
    Map<String, IOStream> bluetoothIOStreamsMap = new HashMap<>();
    /**
     * Bluetooth devices that have had a stream opened; getExistingBTConnections reports those
     * still open.
     */
    List<DeviceI> btDevices = new ArrayList<>();


    /**
     * Converts a driver device back into an SDK printer by its connection type; any type other
     * than "bluetooth" or "network" returns null.
     */
    public static DiscoveredPrinter GetDiscoveredPrinterFromDeviceI(DeviceI printer) {
        DiscoveredPrinter discoveredPrinter = null;
        if ("bluetooth".equals(printer.getConnection())) {
            discoveredPrinter = new DiscoveredPrinterBluetooth(printer.getId(), printer.getName());
        } else if ("network".equals(printer.getConnection())) {
            String id = printer.getId();
            int port = TcpConnection.DEFAULT_ZPL_TCP_PORT;
            // an id of the form host:port overrides the default port
            if (id.contains(":")) {
                // For "printer1:6101" the id becomes "printer1" and the port 6101; for "printer1:"
                // split drops the empty part, parts[1] throws, and the catch keeps the default ZPL
                // port, as it does for a non-numeric port.
                String[] parts = id.split(":");
                id = parts[0];
                try {
                    port = Integer.parseInt(parts[1]);
                } catch (Exception e) {

                }
            }

            discoveredPrinter = new DiscoveredPrinterNetwork(id, port);
        } else {
            return null;
        }
        // SYSTEM_NAME is the key GetPrinterStatusService reads the friendly name from.
        discoveredPrinter.getDiscoveryDataMap().put("SYSTEM_NAME", printer.getName());

        return discoveredPrinter;
    }



    /**
     * Adds each device of addition that initial does not contain yet.
     *
     * @param initial
     * @param addition
     */
    public void addDevicesNoDuplicates(List<DeviceI> initial, List<DeviceI> addition) {

        for (DeviceI d : addition) {
            // Relies on DeviceI equality; since initial grows as items are added, duplicates
            // inside addition are skipped too. initial must be a mutable list.
            if (!initial.contains(d) ) {
                initial.add(d);
            }
        }
    }


    public DefaultDeviceProvider(Context context) {
        Log.i(LOG_TAG, "Registering for EventBus");

        this.context = context;
        // Registration is what lets the @Subscribe handlers below receive discovery events; it is
        // undone in finalize.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Devices the driver already knows. A JSONException yields an empty fixed-size list.
     */
    public List<DeviceI> getAddedPrinters() {

        DeviceI[] devices = new DeviceI[0];

        try {
            // A new driver is created on each call to read the devices it has stored.
            devices = AppSetup.createDriver().getAddedDevices();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Arrays.asList returns a fixed-size list, so callers must not add to it.
        return Arrays.asList(devices);

    }


    /*
     * Get all available devices.
     */

    @Override
    public DeviceI[] getAvailableDevices() {

        Log.i(LOG_TAG, "GetAvailableDevices");

        List<DeviceI> availableDevices = new ArrayList<DeviceI>();
        // Discovered printers come first, then added devices, then open Bluetooth devices, each
        // later group skipping devices already present.
        availableDevices.addAll(getAvailablePrinters());

        addDevicesNoDuplicates(availableDevices, getAddedPrinters());
        addDevicesNoDuplicates(availableDevices, getExistingBTConnections());

        DeviceI[] devices = new DeviceI[availableDevices.size()];
        availableDevices.toArray(devices);

        Log.i(LOG_TAG, "Returning " + devices.length + " devices" );
        return devices;
    }


    /*
     * Get all available printers.
     */

    public List<DeviceI> getAvailablePrinters() {

            // Only the caller that flips the flag clears the list and resets both completion
            // flags; a concurrent caller skips this and just waits on the same run.
            if (discoveryStarted.compareAndSet(false, true)) {
                deviceList.clear();

                btDiscoverComplete.set(false);
                ipDiscoverComplete.set(false);

                PrinterDiscovery.discoverPrinters(context);
                Log.i(LOG_TAG, "Starting printer discovery.");
            }

            // wait until one of the discoveries has finished
            while (!btDiscoverComplete.get() && !ipDiscoverComplete.get())
                try {
                    // The wait ends when either Bluetooth or network discovery reports finished,
                    // not both, so printers the other search finds later are not in this result
                    // unless a caller reads the returned list again.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            Log.i(null, "Discovery Completed");
            // Clearing the flag lets the next call start a fresh discovery, which also clears this
            // list.
            discoveryStarted.set(false);
            // The live shared list is returned, not a copy, so later discovery events keep adding
            // to it.
            return deviceList;
    }

    public DeviceI getDeviceIFromDiscoveredPrinter(DiscoveredPrinter printer, String connection) {

        DeviceI deviceI = null;

        if ("bluetooth".equals(connection)) {

            // Bluetooth names fall back from PRODUCT_NAME to FRIENDLY_NAME and then to the
            // address, so the name is never null.
            String modelName = printer.getDiscoveryDataMap().get("PRODUCT_NAME");

            if (modelName == null) {
                modelName = printer.getDiscoveryDataMap().get("FRIENDLY_NAME");
            }
            if (modelName == null) {
                modelName = printer.address;
            }

            deviceI = new DeviceInfo(modelName, printer.address, "printer", "bluetooth", DefaultDeviceProvider.class.getName());

        } else if ("network".equals(connection)) {

            // Network devices take only PRODUCT_NAME, which may be null if discovery did not
            // report it.
            String modelName = printer.getDiscoveryDataMap().get("PRODUCT_NAME");
            deviceI = new DeviceInfo(modelName, printer.address, "printer", "network", DefaultDeviceProvider.class.getName());
        }

        return deviceI;
    }


    public List<DeviceI> getExistingBTConnections() {
        List<DeviceI> devices = new ArrayList<>();

        for (DeviceI dev : btDevices) {
            // Only devices whose cached stream still reports open are counted as existing
            // connections.
            if (bluetoothIOStreamsMap.containsKey(dev.getId()) && bluetoothIOStreamsMap.get(dev.getId()).isOpen()) {
                devices.add(dev);
            }
        }

        return devices;
    }

    /**
     * Synchronized so two callers cannot both miss the cache and open two streams for the same
     * device.
     */
    @Override
    public synchronized IOStream getIOStream(DeviceI deviceInfo) {

        IOStream result = null;

        try {

            if (deviceInfo.getConnection().equals("network")) {

                IOStream stream = networkIOStreamsMap.get(deviceInfo.getId());
                if (stream != null) {

                    // An open cached stream is reused; a closed one is closed again, ignoring
                    // errors, and then replaced by a new stream under the same id.
                    if (stream.isOpen() ) {
                        return stream;
                    } else {

                        try {
                            stream.close();

                        } catch (Exception e) {

                        }
                    }
                }


                String host = NetworkUtils.extractHost(deviceInfo.getId());
                int port = NetworkUtils.extractPort(deviceInfo.getId());

                // The socket connects here, and its read timeout is set to 3000 ms so blocked
                // reads fail after three seconds.
                Socket socket = new Socket(InetAddress.getByName(host), port);

                // set socket timeout to 3 second
                socket.setSoTimeout(3000);

                stream = IOStreamFactory.forSocket(socket);

                networkIOStreamsMap.put(deviceInfo.getId(), stream);

                result = stream;

            } else if (deviceInfo.getConnection().equals("bluetooth")) {

                IOStream stream = bluetoothIOStreamsMap.get(deviceInfo.getId());
                if (stream != null) {

                    if (stream.isOpen()) {
                        return stream;
                    } else {

                        try {
                            stream.close();

                        } catch (Exception e) {

                        }
                    }
                }

                // The insecure Bluetooth connection is opened before it is wrapped, so a failed
                // open throws before anything is cached.
                BluetoothConnection connection = new BluetoothConnectionInsecure(deviceInfo.getId());
                connection.open();
                stream = IOStreamFactory.forConnection(connection);

                bluetoothIOStreamsMap.put(deviceInfo.getId(), stream);
                result = stream;
                // Recorded so getExistingBTConnections can report this device while its stream
                // stays open.
                if (!btDevices.contains(deviceInfo))
                    btDevices.add(deviceInfo);
            }


        } catch (Exception e) {
            // Any failure, network or Bluetooth, is only printed, and the method returns null.
            e.printStackTrace();

        }
        return result;
    }

    /*
     * Handle discovered printer event.
     */
    @Subscribe
    public void onEventMainThread(DiscoveredPrinterEvent event) {
        DiscoveredPrinter discoveredPrinter = event.getDiscoveredPrinter();
        // Any printer that is not a Bluetooth printer is treated as a network printer, so the
        // device built below is never null.
        String connection = discoveredPrinter instanceof DiscoveredPrinterBluetooth ? "bluetooth" : "network";
        DeviceI deviceI = getDeviceIFromDiscoveredPrinter(discoveredPrinter, connection);

        Log.i(LOG_TAG, "Discovered " + deviceI.toString());
        // With EventBus's default thread mode this runs on the posting thread, whatever the method
        // name says, which is why deviceList is synchronized.
        deviceList.add(deviceI);

    }

    /*
     * Handle discovery finished event.
     */
    @Subscribe
    public void onEventMainThread(DiscoveryFinishedEvent event) {

        // Other discovery types set neither flag and so do not end the wait in
        // getAvailablePrinters.
        if (event.getDiscoveryType().equals("NETWORK_DISCOVERY")) {
            ipDiscoverComplete.set(true);
            Log.i(LOG_TAG, "Received network disco complete event");
        } else if (event.getDiscoveryType().equals("BLUETOOTH_DISCOVERY")) {
            btDiscoverComplete.set(true);
            Log.i(LOG_TAG, "Received bt disco complete event");
        }

        // Only logs; getAvailablePrinters stops waiting as soon as either flag is set.
        if (ipDiscoverComplete.get() && btDiscoverComplete.get()) {
            Log.i(LOG_TAG, "Discovery process completed");
        }

    }


}
