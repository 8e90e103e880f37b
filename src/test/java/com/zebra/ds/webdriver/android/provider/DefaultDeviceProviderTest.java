/*
 * Checks that DefaultDeviceProvider.getAvailableDevices returns discovered network printers, then
 * added devices, then only those Bluetooth devices whose stream is open, with no device listed
 * twice. The call runs on its own thread, as from a server thread, while the test idles the main
 * looper that delivers discovery events. The Bluetooth search is kept running so that the network
 * search is the one that ends first. In the finally block, an ACTION_DISCOVERY_FINISHED broadcast
 * ends the Bluetooth search whatever the outcome.
 */
package com.zebra.ds.webdriver.android.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.zebra.ds.webdriver.core.driver.DeviceInfo;
import com.zebra.ds.webdriver.core.driver.SettingsManager;
import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.IOStream;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import printerstub.DiscoveryResponder;
import printerstub.PrinterLogic;

@RunWith(RobolectricTestRunner.class)
public class DefaultDeviceProviderTest {

    private static DeviceInfo device(String name, String id, String connection) {
        return new DeviceInfo(name, id, "printer", connection, DefaultDeviceProvider.class.getName());
    }

    /**
     * Only isOpen matters to the provider's check; the stream getters return null and close does
     * nothing.
     */
    private static IOStream stream(boolean open) {
        return new IOStream() {
            @Override public void close() { }
            @Override public InputStream getInputStream() { return null; }
            @Override public OutputStream getOutputStream() { return null; }
            @Override public boolean isOpen() { return open; }
        };
    }

    @Test
    public void availableDevicesAreTheDiscoveredAddedAndOpenBluetoothOnesOnce() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        SettingsManager.setSettingsFile(File.createTempFile("settings", ".json"));
        SettingsManager settings = SettingsManager.getInstance();
        // resetAndSave clears devices left in the settings by earlier tests.
        settings.resetAndSave();
        // the network search ends first; the Bluetooth one runs on until the adapter says it is done
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        DeviceInfo discovered = device("ZTC ZD420-203dpi ZPL", "127.0.0.1", "network");
        DeviceInfo added = device("Back office", "127.0.0.1:6101", "network");
        // The discovered device is also stored as added, and the DiscoveryResponder finds it too.
        // The expected result still lists it once.
        settings.addAddedDevice(discovered);
        settings.addAddedDevice(added);
        DefaultDeviceProvider provider = new DefaultDeviceProvider(context);
        DeviceInfo open = device("XXZKJ1723", "AC:3F:A4:C3:D8:1C", "bluetooth");
        DeviceInfo closed = device("XXZKJ1724", "AC:3F:A4:C3:D8:1D", "bluetooth");
        // btDevices and bluetoothIOStreamsMap are filled directly, so no Bluetooth link is opened.
        provider.btDevices.addAll(Arrays.asList(open, closed));
        provider.bluetoothIOStreamsMap.put(open.getId(), stream(true));
        // The closed stream keeps its device out of the result even though the device is in
        // btDevices.
        provider.bluetoothIOStreamsMap.put(closed.getId(), stream(false));

        FutureTask<DeviceI[]> call = new FutureTask<>(provider::getAvailableDevices);
        try (DiscoveryResponder responder = new DiscoveryResponder(new PrinterLogic(new Properties()), DiscoveryResponder.DEFAULT_PORT)) {
            // /available asks from a server thread; the discovery events arrive on the main thread
            new Thread(call).start();
            // Polls for up to 10 s, idling the main looper every 20 ms so that discovery events
            // reach the provider.
            long end = System.currentTimeMillis() + 10000;
            while (!call.isDone() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Ends the Bluetooth search even when the call failed, so it does not run on into
            // later tests.
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Expects the order discovered, added, then the open Bluetooth device; get waits at most 1
        // s in case the call never finished.
        assertEquals(List.of(discovered, added, open), Arrays.asList(call.get(1, TimeUnit.SECONDS)));
    }
}
