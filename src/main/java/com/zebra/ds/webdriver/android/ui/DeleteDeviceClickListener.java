/*
 * Deletes the device chosen in the device-list dialog from the saved settings and then rebuilds
 * the list; a JSON error while saving shows an error notice instead.
 */
package com.zebra.ds.webdriver.android.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.github.openjson.JSONException;
import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.core.driver.DeviceInfo;
import com.zebra.ds.webdriver.core.driver.SettingsManager;

class DeleteDeviceClickListener implements DialogInterface.OnClickListener {
    final DeviceItemClickListener owner;
    /**
     * Index into the fragment's devices array, taken when the dialog was built.
     */
    final int position;

    DeleteDeviceClickListener(DeviceItemClickListener parent, int pos) {
        owner = parent;
        position = pos;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            SettingsManager driverSettings = SettingsManager.getInstance();
            // Removes by the object held in the array, not by index; the refresh afterwards
            // reloads both arrays from settings, so row positions are rebuilt.
            driverSettings.removeAddedDevice((DeviceInfo)owner.fragment.devices[position]);
            owner.fragment.refreshDeviceList();
        } catch (JSONException ex) {
            AppUtils.showNoticeDialog(
                    ((AppCompatActivity)owner.fragment.getActivity()),
                    R.string.error_title, R.string.manual_add_device_delete_failed);
        }
    }
}
