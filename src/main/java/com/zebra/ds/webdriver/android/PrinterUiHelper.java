/*
 * Links printer selection to the UI. It shows and dismisses a status dialog while a connection is
 * tried, and turns a failed result into an error dialog. On a SelectedPrinterEvent it stores the
 * printer through PrinterStore and refreshes the drawer list and the current screen. Dialogs are
 * looked up by fixed fragment tags, and an older copy is removed before a new one is shown.
 */
package com.zebra.ds.webdriver.android;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.android.event.SelectedPrinterEvent;
import com.zebra.ds.webdriver.android.ui.ConnectionDialogFragment;
import com.zebra.ds.webdriver.android.ui.MessageDialogFragment;
import com.zebra.ds.webdriver.android.ui.ManageDevicesActivity;
import com.zebra.ds.webdriver.android.ui.PrinterDrawerFragment;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;

public class PrinterUiHelper
{
    public static ConnectionDialogFragment showConnectionStatus(final AppCompatActivity activity,
                                                                final boolean useBluetooth)
    {
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();

        // Removing the old dialog in the same transaction that shows the new one replaces it
        // instead of stacking a second copy.
        ConnectionDialogFragment prev = (ConnectionDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("connection_status_dialog");
        if(prev != null) {
            trans.remove(prev);
        }

        int titleId;
        int iconId;

        // Bluetooth attempts show a pairing title with a Bluetooth icon; all others show a search
        // title and icon.
        if(useBluetooth) {
            titleId = R.string.pairing_with_printer;
            iconId = R.drawable.icon_bluetooth_gray;
        }
        else {
            titleId = R.string.searching_for_printer;
            iconId = R.drawable.icon_search_gray;
        }

        ConnectionDialogFragment newFragment = ConnectionDialogFragment.newInstance(iconId, titleId);
        newFragment.show(trans, "connection_status_dialog");

        return newFragment;
    }

    public static void saveAndRefreshPrinters(final Context context,
                                              final DiscoveredPrinter printer)
    {
        // The selection is updated before it is saved, and the drawer adapter is refreshed last so
        // it sees the new state.
        PrinterStore.setSelectedPrinter(context, printer);
        PrinterStore.savePrinters(context);
        PrinterDrawerFragment.getPrinterAdapter().notifyDataSetChanged();
    }

    public static void dismissConnectionStatus(final AppCompatActivity activity)
    {
        DialogFragment prev = (ConnectionDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("connection_status_dialog");
        if(prev != null)
            prev.dismiss();
    }

    public static void showErrorDialog(final AppCompatActivity activity,
                                       final PrinterConnectionResult printerConnectionResult)
    {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        MessageDialogFragment prev = (MessageDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("error_dialog");
        if(prev != null) {
            transaction.remove(prev);
        }

        int messageId = R.string.default_connection_error_message;
        int titleId = R.string.printer_not_found;

        // A connected but unsupported printer gets the model-not-supported error, whatever its
        // transport. Otherwise a Bluetooth failure gets the pairing title, with the radio-denied
        // message only when the radio was refused. Any other case keeps the printer-not-found
        // title and the default message.
        if(printerConnectionResult.isConnected() && !printerConnectionResult.isPrinterSupported()) {
            titleId = R.string.printer_selection_error;
            messageId = R.string.printer_model_not_supported;
        }
        else if(printerConnectionResult.isBluetooth()) {
            titleId = R.string.pairing_error;
            if(!printerConnectionResult.isBluetoothRadioAllowed()) {
                messageId = R.string.bluetooth_radio_denied_error_message;
            }
        }

        MessageDialogFragment dialog = MessageDialogFragment.newInstance(titleId, messageId);
        dialog.show(transaction, "error_dialog");
    }

    public static void onPrinterSelected(final SelectedPrinterEvent e)
    {
        AppCompatActivity activity = getEventActivity(e);
        DiscoveredPrinter selected = e.getSelectedPrinter();

        // Success needs both a connection and a supported model.
        if(e.getConnectionResult() && e.isPrinterSupported()) {
            saveAndRefreshPrinters(activity.getApplicationContext(), selected);

            // From ManageDevicesActivity, the main screen is told to close its drawer once the
            // printer is found, and this activity finishes. Any other activity must be a
            // MainActivity, because refreshMainActivity casts to it.
            if(activity instanceof ManageDevicesActivity) {
                MainActivity.setCloseDrawerWhenFound(true);
                activity.finish();
            }
            else { // is instanceof MainActivity
                refreshMainActivity(activity);
            }
            PrinterUiHelper.dismissConnectionStatus(activity);
        }
        else {
            boolean isBluetooth = selected instanceof DiscoveredPrinterBluetooth;
            PrinterConnectionResult printerConnectionResult = new PrinterConnectionResult(isBluetooth, e.getConnectionResult(), e.isPrinterSupported());
            PrinterUiHelper.showErrorDialog(activity, printerConnectionResult);
            // Even on failure the printer becomes the selected one and is saved, after the error
            // dialog has been shown.
            PrinterUiHelper.saveAndRefreshPrinters(activity.getApplicationContext(), selected);
        }
    }

    private static AppCompatActivity getEventActivity(final SelectedPrinterEvent e) {
        return e.getActivity();
    }

    public static void refreshMainActivity(final AppCompatActivity activity) {
        // Throws ClassCastException if the activity is not a MainActivity.
        MainActivity mainActivity = (MainActivity)activity;
        mainActivity.showSelectedPrinterFragment();
        mainActivity.closeDrawer();
    }
}
