/*
 * Checks in the background that a printer the user picked can be reached, then reports the result
 * on the event bus. onPreExecute picks the Bluetooth or network path and shows a connection
 * dialog. For Bluetooth, doInBackground probes the printer. For a network printer, it runs
 * discovery against the printer's IP and DNS name, polls the shared finished flag until the
 * discovery listener ends, then reads extra settings over TCP. onPostExecute posts a
 * SelectedPrinterEvent. connectedPrinter stays null unless a step succeeds, and that null is how
 * failure is signalled.
 */
package com.zebra.ds.webdriver.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.zebra.ds.webdriver.android.event.SelectedPrinterEvent;
import com.zebra.ds.webdriver.android.event.ShowConnectionDialogEvent;
import com.zebra.ds.webdriver.android.ui.ManageDevicesActivity;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelTcpConnection;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.NetworkDiscoverer;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SelectedPrinterTask extends AsyncTask<Void, Boolean, Void> {
	private final AppCompatActivity activity;
	/**
	 * The printer the user selected; hasSameSerial compares other printers against its serial
	 * number.
	 */
	DiscoveredPrinter printer = null;
    /**
     * Read after the wait loop and in onPostExecute. Non-null means the printer was reached.
     */
    DiscoveredPrinter connectedPrinter = null;
	private int attempts = 0;
    /**
     * Volatile because another thread sets it while doInBackground polls it.
     */
    volatile boolean finished = false;
	/**
	 * Set in onPreExecute, which runs before doInBackground, so the background branch sees the
	 * right value.
	 */
	private boolean bluetooth;

	public SelectedPrinterTask(AppCompatActivity activity, DiscoveredPrinter printer) {
		this.activity = activity;
		this.printer = printer;
	}

    /**
     * Queries "apl.enable" until the reply is non-empty, trying at most 10 times. After ten empty
     * replies the empty string is returned. Query exceptions propagate to the caller.
     */
    public static String readAplMode(Connection connection) throws ConnectionException {
        String value = "";
        int retryCount = 0;
        // The test runs before the increment, so the attempts log retryCount 1 through 10.
        while (value.length() == 0 && retryCount++ < 10) {
            value = com.zebra.sdk.printer.SGD.GET("apl.enable", connection);

            Log.d("SELECTED_PNTR_TASK", "getAplMode response: " + value + ", retryCount: " + retryCount);
        }
        return value;
    }

    /**
     * Stores the printer's APL mode under "APL_MODE" in its discovery map. Any exception is
     * logged, not thrown, and an opened connection is always closed.
     */
    public static void storeAplMode(final DiscoveredPrinter printer) {
        Connection connection = null;

        try {
            connection = new MultichannelTcpConnection(printer);
            connection.open();
            printer.getDiscoveryDataMap().put("APL_MODE", readAplMode(connection));
        }
        catch (Exception e) {
            Log.e("SELECTED_PNTR_TASK", e.getLocalizedMessage(), e);
        }
        finally {
            if (connection != null)
                try {
                    connection.close();
                }
                catch (ConnectionException e) {
                    Log.e("SELECTED_PNTR_TASK", "Close connection", e);
                }
        }
    }

    /**
     * The argument's SERIAL_NUMBER entry is dereferenced, so it must be present.
     */
    final boolean hasSameSerial(DiscoveredPrinter printer) {
        return printer.getDiscoveryDataMap().get("SERIAL_NUMBER")
                .equals(this.printer.getDiscoveryDataMap().get("SERIAL_NUMBER"));
    }

    /**
     * Reads several settings over TCP ports 9100 and 9200 into the printer's discovery map.
     * Returns true only if every query finished, and false after a logged ConnectionException.
     */
    private boolean fetchPrinterDetails(DiscoveredPrinter printer) {
        Connection connection = null;

        try {
            connection = new MultichannelTcpConnection(printer.address, 9100, 9200);
            connection.open();
            Map discoveryDataMap = printer.getDiscoveryDataMap();
            discoveryDataMap.put("APL_MODE", readAplMode(connection));
            discoveryDataMap.put("LINK_OS_MAJOR_VER", com.zebra.sdk.printer.SGD.GET("appl.link_os_version", connection));
            discoveryDataMap.put("PRODUCT_NAME", com.zebra.sdk.printer.SGD.GET("device.product_name", connection));
            // A system name already present from discovery is kept; the friendly name only fills
            // the gap.
            if (!discoveryDataMap.containsKey("SYSTEM_NAME"))
                discoveryDataMap.put("SYSTEM_NAME", com.zebra.sdk.printer.SGD.GET("device.friendly_name", connection));
            // Upper-cased with Locale.US so the stored address does not depend on the device
            // locale.
            discoveryDataMap.put("HARDWARE_ADDRESS", com.zebra.sdk.printer.SGD.GET("interface.network.active.mac_raw", connection).toUpperCase(Locale.US));
            discoveryDataMap.put("FIRMWARE_VER", com.zebra.sdk.printer.SGD.GET("appl.name", connection));
            discoveryDataMap.put("SERIAL_NUMBER", com.zebra.sdk.printer.SGD.GET("device.unique_id", connection));
            discoveryDataMap.put("PORT_NUMBER", com.zebra.sdk.printer.SGD.GET("ip.port", connection));
            return true;
        }
        catch (ConnectionException e) {
            Log.e("SELECTED_PNTR_TASK", e.getLocalizedMessage(), e);
        }
        finally {
            if (connection != null)
                try {
                    connection.close();
                }
                catch (ConnectionException e) {
                    Log.e("SELECTED_PNTR_TASK", "Close connection", e);
                }
        }
        return false;
    }

	/**
	 * Must not return until network discovery has ended, because connectedPrinter is only
	 * meaningful after that.
	 */
	@Override
	protected Void doInBackground(Void... arg0) {
		if (!bluetooth) {
			boolean wifiConnected = false;

            // Without permissions, discovery is skipped and finished is set at once, so the wait
            // loop below exits immediately.
            if (PermissionUtils.hasPermissions(activity)) {
                try {
                    List<String> addresses = new ArrayList<>();
                    addresses.add(printer.address);
                    // Both the IP address and the DNS name are handed to discovery, so the printer
                    // can be found by either one.
                    addresses.add(printer.getDiscoveryDataMap().get("DNS_NAME"));

                    // On success this method never sets finished itself, so the loop below relies
                    // on the listener that receives this task to set it.
                    NetworkDiscoverer.findPrinters(new PrinterDiscoveryListener(this), addresses);
                } catch (DiscoveryException de) {
                    Log.e("SELECTED_PNTR_TASK", "Connection error", de);
                    finished = true;
                }
            } else {
                finished = true;
            }

            // Wait until the network discovery has finished
            while (!finished) {
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException e) {
                }
            }
            // A printer found by discovery only needs its APL mode. Otherwise, when started from
            // ManageDevicesActivity, all details are read directly from the selected printer, and
            // success there makes it the connected printer.
            if (connectedPrinter != null) {
                storeAplMode(connectedPrinter);
            } else if ((activity instanceof ManageDevicesActivity)) {
                if (fetchPrinterDetails(printer))
                    wifiConnected = true;
            }
            if (wifiConnected) {
                connectedPrinter = printer;
            }
            return null;
		} 
		else { // Bluetooth
            // For Bluetooth, PrinterProbe.probePrinter alone decides success.
            if (PrinterProbe.probePrinter(printer)) {
                connectedPrinter = printer;
            }
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
        boolean supported = true;
        boolean success = connectedPrinter != null;
        // Falls back to the selected printer, so listeners can still tell which printer failed.
        DiscoveredPrinter printer = connectedPrinter != null ? connectedPrinter : this.printer;
        EventBus.getDefault().post(new SelectedPrinterEvent(activity, printer, success, supported));
        
        // Other components are told the printer status changed only after a successful connection.
        if (connectedPrinter != null) {
	        Intent intent = new Intent("com.zebra.ds.webdriver.android.PRINTER_STATUS_CHANGED");
	        activity.getApplicationContext().sendBroadcast(intent);
	        Log.i("SELECTED_PNTR_TASK", "Printer status request sent");
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Decided here rather than in doInBackground, so the dialog posted next knows which kind
		// of attempt is running.
		bluetooth = this.printer instanceof DiscoveredPrinterBluetooth;
        EventBus.getDefault().post(new ShowConnectionDialogEvent(activity, bluetooth));
	}
}
