/*
 * Checks that PrinterDiscovery.discoverPrinters posts one DiscoveredPrinterEvent per printer it
 * finds and one DiscoveryFinishedEvent per search kind, and that it delivers them on the main
 * thread. Each test registers itself on the default EventBus. Its two subscriber methods fill the
 * lists that the assertions read. Each test picks its searches through SettingsManager, backed by
 * a fresh temporary settings file. While waiting, the tests idle the Robolectric main looper so
 * that work queued to the main thread gets to run.
 */
package com.zebra.ds.webdriver.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.zebra.ds.webdriver.android.event.DiscoveredPrinterEvent;
import com.zebra.ds.webdriver.android.event.DiscoveryFinishedEvent;
import com.zebra.ds.webdriver.core.driver.SettingsManager;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import printerstub.DiscoveryResponder;
import printerstub.PrinterLogic;

@RunWith(RobolectricTestRunner.class)
public class PrinterDiscoveryTest {
    /**
     * Printers in the order their events arrived; the tests check both the count and the type of
     * the first one.
     */
    private final List<DiscoveredPrinter> printers = new ArrayList<>();
    /**
     * Discovery type strings from finished events, in arrival order, so the tests can check which
     * search ended first.
     */
    private final List<String> finished = new ArrayList<>();
    /**
     * Sticky flag: once any event has arrived off the main looper it stays true for the rest of
     * the test.
     */
    private boolean offMainThread;
    private Application context;

    @Subscribe public void onPrinter(DiscoveredPrinterEvent event) {
        // The |= keeps an earlier off-main-thread delivery from being hidden by a later
        // main-thread one.
        offMainThread |= Looper.myLooper() != Looper.getMainLooper();
        printers.add(event.getDiscoveredPrinter());
    }

    @Subscribe public void onFinished(DiscoveryFinishedEvent event) {
        offMainThread |= Looper.myLooper() != Looper.getMainLooper();
        finished.add(event.getDiscoveryType());
    }

    /**
     * Registering must happen before discoverPrinters, because a search that is switched off
     * reports finished at once. A subscriber registered later would miss that event.
     */
    @Before public void start() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SettingsManager.setSettingsFile(File.createTempFile("settings", ".json"));
        EventBus.getDefault().register(this);
    }

    /**
     * Unregistering stops the default bus from delivering events to a test instance that has
     * already finished.
     */
    @After public void stop() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both flags are written before discoverPrinters runs, which reads them to decide which
     * searches to start.
     */
    private static void search(boolean network, boolean bluetooth) {
        SettingsManager.getInstance().setSearchBroadcast(network);
        SettingsManager.getInstance().setSearchBluetooth(bluetooth);
    }

    @Test
    public void theNetworkSearchPostsTheStandInAndFinishes() throws Exception {
        search(true, false);
        // The DiscoveryResponder answers the network search. Try-with-resources closes it after
        // the wait, which frees DEFAULT_PORT for later tests.
        try (DiscoveryResponder responder = new DiscoveryResponder(new PrinterLogic(new Properties()), DiscoveryResponder.DEFAULT_PORT)) {
            PrinterDiscovery.discoverPrinters(context);
            // the Bluetooth search is off, so it is over at once
            assertEquals(List.of("BLUETOOTH_DISCOVERY"), finished);

            // Polls for up to 10 s until both finished events are in. Each pass sleeps 20 ms and
            // then idles the main looper so that events posted from the search thread are
            // delivered.
            long end = System.currentTimeMillis() + 10000;
            while (finished.size() < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals(List.of("BLUETOOTH_DISCOVERY", "NETWORK_DISCOVERY"), finished);
        // Every event was handled on the main looper, even though the network search ran on
        // another thread.
        assertFalse(offMainThread);
        assertEquals(1, printers.size());
        assertTrue(printers.get(0) instanceof DiscoveredPrinterNetwork);
        // The responder answers on loopback, so the printer's address is the loopback one.
        assertEquals("127.0.0.1", printers.get(0).address);
        assertEquals("STANDIN0001", printers.get(0).getDiscoveryDataMap().get("SERIAL_NUMBER"));
    }

    /**
     * Builds a shadow BluetoothDevice with a name and a BluetoothClass read from a Parcel that
     * holds only the given int. Rewinding to position 0 makes createFromParcel read back the value
     * just written. The Parcel is recycled once the class has been built.
     */
    static BluetoothDevice device(String address, String name, int deviceClass) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(deviceClass);
        parcel.setDataPosition(0);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        return device;
    }

    /**
     * Sends the same ACTION_FOUND broadcast the adapter would send. Receivers act on it only when
     * the main looper is idled.
     */
    private void found(BluetoothDevice device) {
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    @Test
    public void aPrinterTheAdapterFindsIsPostedWithItsName() {
        search(false, true);
        // The scan and connect permissions plus an enabled adapter let the Bluetooth search start.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        PrinterDiscovery.discoverPrinters(context);
        // The network search is switched off, so it has already reported finished before any
        // device turns up.
        assertEquals(List.of("NETWORK_DISCOVERY"), finished);

        // Three finds: a printer, a non-printer and the same printer again. Only one event is
        // expected, so the phone is filtered out by its class and the repeated address is posted
        // once.
        found(device("AC:3F:A4:C3:D8:1C", "XXZKJ1723", 0x040680)); // imaging, printer
        found(device("11:22:33:44:55:66", "Phone", 0x5a020c));     // a phone
        found(device("AC:3F:A4:C3:D8:1C", "XXZKJ1723", 0x040680)); // found again
        // ACTION_DISCOVERY_FINISHED ends the Bluetooth search. Idling then delivers all four
        // queued broadcasts in the order they were sent.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("NETWORK_DISCOVERY", "BLUETOOTH_DISCOVERY"), finished);
        assertEquals(1, printers.size());
        DiscoveredPrinterBluetooth printer = (DiscoveredPrinterBluetooth) printers.get(0);
        assertEquals("AC:3F:A4:C3:D8:1C", printer.address);
        assertEquals("XXZKJ1723", printer.friendlyName);
    }
}
