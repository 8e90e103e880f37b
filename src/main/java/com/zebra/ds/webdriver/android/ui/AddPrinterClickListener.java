/*
 * Handles the add or save button of AddPrinterFragment. It reads the address, port, name and
 * spinner choice and builds a DeviceInfo for DefaultDeviceProvider. When an edited device is set,
 * that device is removed from the SettingsManager's added devices before the new entry is added. A
 * settings update is then sent, a dialog offers to make the printer the default, and the fragment
 * is popped off the back stack. Any exception thrown inside onClick shows a failure notice
 * instead.
 */
package com.zebra.ds.webdriver.android.ui;

import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.android.AppSetup;
import com.zebra.ds.webdriver.android.provider.DefaultDeviceProvider;
import com.zebra.ds.webdriver.core.driver.DeviceInfo;
import com.zebra.ds.webdriver.core.driver.SettingsManager;

import device.util.NetworkUtils;

class AddPrinterClickListener implements View.OnClickListener {

    /**
     * Source of every input read on click; its device field decides between adding and replacing.
     */
    final AddPrinterFragment fragment;

    AddPrinterClickListener(AddPrinterFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {

        // Attempt to create the new printer:
        try {

            SettingsManager mgr = AppSetup.createDriver();

            String id = fragment.addressInput.getText().toString();
            // The port is parsed for both connection types. For bluetooth the hidden port field
            // must still hold an integer; otherwise NumberFormatException ends in the failure
            // notice.
            int port = Integer.parseInt(fragment.portInput.getText().toString());

            // The connection type defaults to network
            String connection = "network";

            // Toggle the type of connection based
            // on the spinner's selected position
            if (fragment.connectionSpinner.getSelectedItemPosition() == 0) {
                // Position 0 is network: address and port are joined by toHostPort. Any position
                // other than 0 or 1 keeps the network type with the raw address as id.
                id = NetworkUtils.toHostPort(id, port);
            } else if (fragment.connectionSpinner.getSelectedItemPosition() == 1) {
                connection = "bluetooth";
                id = NetworkUtils.formatMacAddress(id);
            }

            String name = fragment.nameInput.getText().toString();
            // An empty name falls back to the id, so the entry always has a label.
            if (name == null || name.equals("")) {
                name = id;
            }

            DeviceInfo info = new DeviceInfo(name, id, "printer", connection, DefaultDeviceProvider.class.getName());

            Log.wtf(fragment.TAG, "Adding device:");
            Log.wtf(fragment.TAG, info.toJson().toString());

            // The edited device is removed only once the new entry is built, so saving replaces
            // it instead of adding a second one, and a failure above keeps it.
            if (fragment.device != null) {
                mgr.removeAddedDevice(fragment.device);
            }
            mgr.addAddedDevice(info);

            // Sent only after the device list has changed, so the update carries the new entry.
            AppSetup.sendSettingsUpdate(fragment.getActivity());

            final FragmentActivity activity = fragment.getActivity();

            // Prompt setting default dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle(R.string.set_default_dialog_title)
                    .setMessage(R.string.set_default_device_message)
                    .setPositiveButton(R.string.yes, new SetDefaultDeviceClickListener(
                            AddPrinterClickListener.this,
                            info,
                            activity))
                    .setNegativeButton(R.string.no, null)
                    .show();

            // The dialog was built on the activity, so it stays on screen after this fragment
            // leaves the back stack.
            fragment.getFragmentManager().popBackStack();

        } catch (Exception ex) {
            // If the failure happens after addAddedDevice, the device stays saved even though the
            // notice reports a failure.
            AppUtils.showNoticeDialog((AppCompatActivity) fragment.getActivity(), R.string.error_title, R.string.failed_add_device);
        }
    }

}
