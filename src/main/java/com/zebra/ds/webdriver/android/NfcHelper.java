/*
 * Handles NFC taps that carry a printer description. Foreground dispatch is turned on and off for
 * the activity, and an NDEF intent is parsed into printer fields and stored as a Bluetooth device
 * in the settings. A yes/no dialog then follows, and its positive answer hands off to
 * PairConfirmListener. A failure while handling the intent is logged and shown as an NFC error
 * notice rather than passed to the caller.
 */
package com.zebra.ds.webdriver.android;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.android.provider.DefaultDeviceProvider;
import com.zebra.ds.webdriver.android.ui.AppUtils;
import com.zebra.ds.webdriver.core.driver.DeviceInfo;
import com.zebra.ds.webdriver.core.driver.SettingsManager;
import com.zebra.sdk.comm.internal.ZebraUrlParser;

import java.text.MessageFormat;
import java.util.Map;

public class NfcHelper
{
    public static void stopNfcForegroundDispatch(final AppCompatActivity activity)
    {
        // Devices with no NFC hardware return a null adapter, so both dispatch methods do nothing
        // there.
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if(mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(activity);
        }
    }

    public static void handleNfcIntent(final AppCompatActivity activity,
                                       final Intent intent)
    {
        try {
            // Intents with any other action are ignored and show nothing.
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

                if ((messages != null) && (messages.length > 0)) {
                    // Only the first record of the first message is read, and its payload bytes
                    // become the URL string using the platform default charset.
                    NdefMessage message = (NdefMessage) messages[0];
                    String url = new String(message.getRecords()[0].getPayload());
                    NfcPrinterData printer = new NfcPrinterData(url);

                    SettingsManager settingsManager = SettingsManager.getInstance();
                    // The device is registered as a Bluetooth printer under DefaultDeviceProvider,
                    // built from the serial number and Bluetooth address carried by the tag.
                    DeviceInfo device = new DeviceInfo(
                            printer.serialNumber,
                            printer.bluetoothMac,
                            "printer",
                            "bluetooth",
                            DefaultDeviceProvider.class.getName());

                    Log.wtf("NFCHelper", "Adding device:");
                    Log.wtf("NFCHelper",  device.toJson().toString());

                    // The device is added and the settings are pushed before the user answers, so
                    // answering no leaves it added but not made the default.
                    settingsManager.addAddedDevice(device);
                    AppSetup.sendSettingsUpdate(activity);

                    String pairMessage = new MessageFormat(activity.getResources().
                            getString(R.string.nfc_pair_confirm)).
                            format(new String[] { device.getName(), device.getId().toUpperCase() } );

                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.set_default_dialog_title)
                            .setMessage(pairMessage)
                            .setPositiveButton(R.string.yes, new PairConfirmListener(device, activity))
                            .setNegativeButton(R.string.no, null)
                            .show();
                } else {
                    // Thrown so that an empty message array reaches the same error dialog as a
                    // parse failure.
                    throw new Exception("NFC Data Missing");
                }
            }
        }
        catch(Exception ex)
        {
            Log.e("NFCHelper", ex.getMessage(), ex);
            AppUtils.showNoticeDialog(activity, R.string.error_title, R.string.nfc_error);
        }
    }

    public static void startNfcForegroundDispatch(final AppCompatActivity activity)
    {
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (mNfcAdapter != null)
        {
            mNfcAdapter.enableForegroundDispatch(activity, createForegroundPendingIntent(activity), null, null);
        }
    }

    private static PendingIntent createForegroundPendingIntent(final AppCompatActivity activity)
    {
        // Relaunching the activity's own class with SINGLE_TOP delivers the tag intent to the
        // instance already on top rather than stacking a new one.
        Intent detailIntent = new Intent(activity, activity.getClass());
        detailIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(activity, 0, detailIntent, 0);
    }

    public static class NfcPrinterData
    {
        String command;
        String serialNumber;
        String bluetoothMac;
        String wifiMac;
        String ethernetMac;

        /**
         * The tag text is split into named variables; any variable the tag lacks leaves its field
         * null.
         */
        public NfcPrinterData(String url){
            ZebraUrlParser parser = new ZebraUrlParser();
            Map<String, String> vars = parser.getVariables(url);

            this.command = vars.get("c");
            this.serialNumber = vars.get("s");
            this.bluetoothMac = vars.get("mB");
            this.wifiMac = vars.get("mW");
            this.ethernetMac = vars.get("mE");
        }
    }
}
