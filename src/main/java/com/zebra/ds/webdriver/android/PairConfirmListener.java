/*
 * Runs when the user agrees to make an NFC-paired device the default. It records the device as
 * default, pushes the updated settings, and starts a SelectedPrinterTask to connect to the
 * matching printer. A JSON failure while storing the default shows an error notice instead.
 */
package com.zebra.ds.webdriver.android;

import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.android.provider.DefaultDeviceProvider;
import com.zebra.ds.webdriver.android.ui.AppUtils;
import com.zebra.ds.webdriver.core.driver.DeviceInfo;
import com.zebra.ds.webdriver.core.driver.SettingsManager;

import com.github.openjson.JSONException;

/*
 * Class that handles the event when the user confirms the pairing of
 *  a new bluetooth device on an NFC tap
 */
final class PairConfirmListener implements DialogInterface.OnClickListener
{
    final DeviceInfo device;
    final AppCompatActivity activity;

    PairConfirmListener(final DeviceInfo device,
                        final AppCompatActivity activity)
    {
        this.device = device;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The settings object here comes from AppSetup.createDriver(), not from
        // SettingsManager.getInstance() as in NfcHelper.
        SettingsManager settingsManager = AppSetup.createDriver();
        try {
            settingsManager.setDefaultDevice(device);
            AppSetup.sendSettingsUpdate(activity);
            // Reached only after the default has been stored and sent; if setDefaultDevice throws,
            // no connection attempt is made.
            new SelectedPrinterTask(activity, DefaultDeviceProvider.GetDiscoveredPrinterFromDeviceI(device)).execute(new Void[0]);
        }
        catch(JSONException ex)
        {
            Log.e("NFCHelper", ex.getMessage());
            AppUtils.showNoticeDialog(activity, R.string.error_title, R.string.set_default_device_message_failed);
        }
    }
}
