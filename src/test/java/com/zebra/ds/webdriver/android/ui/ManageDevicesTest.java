package com.zebra.ds.webdriver.android.ui;

import static com.zebra.ds.webdriver.android.ScreenTestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.android.AppSetup;
import com.zebra.ds.webdriver.android.MainActivity;
import com.zebra.ds.webdriver.android.PrinterStore;
import com.zebra.ds.webdriver.android.ScreenTestSupport;
import com.zebra.ds.webdriver.lib.DeviceI;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ManageDevicesTest {
    private final ScreenTestSupport support = new ScreenTestSupport();
    private ActivityController<MainActivity> main;
    private ActivityController<ManageDevicesActivity> controller;
    private ManageDevicesActivity activity;

    @Before
    public void setUp() {
        ScreenTestSupport.reset();
        // opened from the main screen's drawer, which stays underneath
        main = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        controller = Robolectric.buildActivity(ManageDevicesActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        main.destroy();
        support.stopStandIn();
    }

    /** Fills the add form (Bluetooth when port is null) and saves it. */
    private void add(String address, String port, String name) {
        activity.findViewById(R.id.addDeviceActionButton).performClick();
        ShadowLooper.idleMainLooper();
        fill(address, port, name);
    }

    private void fill(String address, String port, String name) {
        if (port == null) {
            ((Spinner) activity.findViewById(R.id.connectionSpinner)).setSelection(1);
            ShadowLooper.idleMainLooper();
        } else {
            ((EditText) activity.findViewById(R.id.devicePortInput)).setText(port);
        }
        ((EditText) activity.findViewById(R.id.deviceIPInput)).setText(address);
        ((EditText) activity.findViewById(R.id.deviceNameInput)).setText(name);
        activity.findViewById(R.id.addPrinterSelect).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void clickDevice(int position) {
        ListView list = activity.findViewById(R.id.addedDevicesListview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private String row(int position) {
        return (String) ((ListView) activity.findViewById(R.id.addedDevicesListview)).getItemAtPosition(position);
    }

    @Test
    public void addEditAndDeleteNetworkAndBluetoothPrinters() {
        add("127.0.0.5", "6101", "Dock");
        press(DialogInterface.BUTTON_NEGATIVE);
        add("ac3fa4102030", null, "");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Dock (network: 127.0.0.5:6101)", row(0));
        assertEquals("AC:3F:A4:10:20:30 (bluetooth: AC:3F:A4:10:20:30)", row(1));

        clickDevice(0);
        pressYes();
        assertEquals("127.0.0.5", ((EditText) activity.findViewById(R.id.deviceIPInput)).getText().toString());
        fill("127.0.0.6", "6102", "Dock 2");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Dock 2 (network: 127.0.0.6:6102)", row(1));

        clickDevice(0);
        press(DialogInterface.BUTTON_NEGATIVE);
        DeviceI[] left = AppSetup.createDriver().getAddedDevices();
        assertEquals(1, left.length);
        assertEquals("127.0.0.6:6102", left[0].getId());
    }

    @Test
    public void anEmptyPortEndsInTheFailureNotice() {
        add("127.0.0.5", "", "Dock");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("notice_dialog"));
        assertEquals(0, AppSetup.createDriver().getAddedDevices().length);

        // an edit that fails keeps the printer it edits
        activity.getSupportFragmentManager().popBackStackImmediate();
        add("127.0.0.5", "6101", "Dock");
        press(DialogInterface.BUTTON_NEGATIVE);
        clickDevice(0);
        pressYes();
        fill("127.0.0.6", "", "Dock 2");
        assertEquals("127.0.0.5:6101", AppSetup.createDriver().getAddedDevices()[0].getId());
    }

    @Test
    public void anUnreadableSavedDeviceLeavesTheListEmpty() throws Exception {
        Files.write(MainActivity.getSettingsFile(activity).toPath(), "{\"added_devices\":[\"not a device\"]}".getBytes());
        AppSetup.createDriver().load();
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(ManageDevicesActivity.class).setup();
        activity = controller.get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.addedDevicesListview)).getCount());
    }

    @Test
    public void yesToSetAsDefaultSelectsThePrinter() throws Exception {
        support.startStandIn();
        add("127.0.0.1", Integer.toString(support.standIn.printingPort()), "Stand-in");
        pressYes();
        assertEquals("127.0.0.1:" + support.standIn.printingPort(), AppSetup.createDriver().getDefaultDevice("printer").getId());
        waitFor(activity::isFinishing);
        assertEquals("Stand-in", PrinterStore.getSystemName());
        assertEquals("STANDIN0001", PrinterStore.getSerialNumber());
        main.start().resume();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof PrinterSelectedFragment);
        main.pause().stop();
    }
}
