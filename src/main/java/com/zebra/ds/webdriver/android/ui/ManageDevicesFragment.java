/*
 * Shows the manually added devices as a text list and wires up the controls that add, edit or
 * delete them. onViewCreated finds the add button and the list view and attaches their listeners.
 * onResume then reloads the devices from settings and builds one label per device, so the list is
 * rebuilt whenever the screen returns, for example after the entry fragment is popped. The item
 * and delete listeners read the devices and deviceLabels arrays by row position.
 */
package com.zebra.ds.webdriver.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.github.openjson.JSONException;
import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.android.AppSetup;
import com.zebra.ds.webdriver.core.driver.SettingsManager;
import com.zebra.ds.webdriver.lib.DeviceI;

public class ManageDevicesFragment extends Fragment {
    String TAG = ManageDevicesFragment.class.getName();
    FloatingActionButton addDeviceButton;
    DeviceI[] devices;
    String [] deviceLabels;
    ListView devicesList;

    final void refreshDeviceList() {
        try {
            SettingsManager driverSettings = AppSetup.createDriver();
            devices = driverSettings.getAddedDevices();
            deviceLabels = new String[devices.length];
            for (int i = 0; i < devices.length; ++i) {
                DeviceI deviceInfo = devices[i];
                deviceLabels[i] = deviceInfo.getName()
                        + " (" + deviceInfo.getConnection()
                        + ": " + deviceInfo.getId() + ")";
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            // On a JSON failure both arrays are reset to empty, so the adapter shows an empty list
            // and the two arrays stay the same length.
            devices = new DeviceI[0];
            deviceLabels = new String[0];
        }

        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, deviceLabels);
        // devicesList is assigned in onViewCreated, which runs before onResume, so it is set by
        // the time this runs.
        devicesList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every onResume(), so changes saved elsewhere show here.
        refreshDeviceList();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.manage_devices_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addDeviceButton = view.findViewById(R.id.addDeviceActionButton);
        addDeviceButton.setOnClickListener(new AddDeviceClickListener(this));

        devicesList = view.findViewById(R.id.addedDevicesListview);
        devicesList.setOnItemClickListener(new DeviceItemClickListener(this));
    }
}
