/*
 * Confirms a device as the default printer when its dialog button is pressed. It saves the device
 * in settings, pushes the settings update to the activity, and starts the task that selects it as
 * a discovered printer. If a JSON error is thrown, it is logged under the owner fragment's tag and
 * an error notice is shown.
 */
package com.zebra.ds.webdriver.android.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.github.openjson.JSONException;
import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.android.AppSetup;
import com.zebra.ds.webdriver.android.SelectedPrinterTask;
import com.zebra.ds.webdriver.android.provider.DefaultDeviceProvider;
import com.zebra.ds.webdriver.core.driver.DeviceInfo;
import com.zebra.ds.webdriver.core.driver.SettingsManager;

class SetDefaultDeviceClickListener implements DialogInterface.OnClickListener {
    final AddPrinterClickListener owner;
    final DeviceInfo device;
    final Activity activity;

    SetDefaultDeviceClickListener(AddPrinterClickListener parent, DeviceInfo dev, Activity actv) {
        owner = parent;
        device = dev;
        activity = actv;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingsManager driverSettings = AppSetup.createDriver();
        try {
            // A JSONException anywhere in this block skips every later step, so no selection task
            // starts after a failed save.
            driverSettings.setDefaultDevice(device);
            AppSetup.sendSettingsUpdate(activity);
            SelectedPrinterTask task = new SelectedPrinterTask(
                    (AppCompatActivity) activity,
                    DefaultDeviceProvider.GetDiscoveredPrinterFromDeviceI(device));
            task.execute();
        } catch (JSONException ex) {
            Log.e(owner.fragment.TAG, ex.getMessage());
            AppUtils.showNoticeDialog(
                    ((AppCompatActivity)owner.fragment.getActivity()),
                    R.string.error_title, R.string.set_default_device_message_failed);
        }
    }
}
