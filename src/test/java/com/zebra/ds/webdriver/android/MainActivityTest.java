/*
 * Drives MainActivity and its screens under Robolectric: the EULA gate, printer search, selection
 * and dashboard, host lists, settings, the about dialog and NFC tags. Each test begins from
 * ScreenTestSupport.reset and builds the activity through start, so tearDown can wind its
 * lifecycle down. Results are read both from views and from a freshly created settings driver.
 * Network tests talk to the standIn printer that support starts, while Bluetooth tests route the
 * printer link through ShadowBluetoothPrinter.
 */
package com.zebra.ds.webdriver.android;

import static com.zebra.ds.webdriver.android.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.SwitchPreferenceCompat;

import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.android.print.GetPrinterStatusService;
import com.zebra.ds.webdriver.android.ui.NoPrinterSelectedFragment;
import com.zebra.ds.webdriver.android.ui.PrinterDrawerFragment;
import com.zebra.ds.webdriver.android.ui.PrinterListAdapter;
import com.zebra.ds.webdriver.android.ui.PrinterSelectedFragment;
import com.zebra.ds.webdriver.android.ui.SettingsFragment;
import com.zebra.ds.webdriver.core.driver.SettingsManager;
import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Map;
import java.util.Properties;

import printerstub.PrinterLogic;
import printerstub.ShadowBluetoothPrinter;

/**
 * Robolectric supplies the Android framework, so activities, fragments and services run on the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final ScreenTestSupport support = new ScreenTestSupport();
    private Application app;
    /**
     * Only start sets this. firstStartShowsTheEula builds its own activities and leaves it null,
     * so tearDown skips the lifecycle calls.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = ScreenTestSupport.reset();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Pause, stop and destroy run in that order, so every test ends with the activity
            // destroyed.
            controller.pause().stop().destroy();
        }
        support.stopStandIn();
    }

    private MainActivity start() {
        // setup runs create, start and resume and makes the activity visible, so its views can be
        // clicked.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private Fragment shown() {
        // The fragment in mainContent tells which screen is showing, for example the no-printer
        // screen or the dashboard.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.mainContent);
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /** Opens the drawer from the search prompt and waits for the stand-in to be listed. */
    private void discoverStandIn() throws Exception {
        support.startStandIn();
        start().findViewById(R.id.searchDiscoverablePrintersButton).performClick();
        // Group 0, child 0 is the first printer row, so a non-null child means the search has
        // listed a printer.
        waitFor(() -> PrinterDrawerFragment.getPrinterAdapter().getChild(0, 0) != null);
    }

    private String firstDrawerPrinterName() {
        ExpandableListView drawer = controller.get().findViewById(R.id.printerDrawer);
        // The row is built through the adapter with no recycled view, which gives the text the
        // drawer would draw.
        TextView name = PrinterDrawerFragment.getPrinterAdapter().getChildView(0, 0, true, null, drawer)
                .findViewById(R.id.printerListItemFriendlyName);
        return name.getText().toString();
    }

    private void tapFirstDrawerPrinter() {
        ExpandableListView drawer = controller.get().findViewById(R.id.printerDrawer);
        // Flat position 1 is the first child, because the group header takes position 0.
        drawer.performItemClick(PrinterDrawerFragment.getPrinterAdapter().getChildView(0, 0, true, null, drawer), 1, 0);
    }

    @Test
    public void firstStartShowsTheEula() {
        SettingsManager.getInstance().setEulaAccepted("");
        // Only create runs, which is enough for MainActivity to launch EulaActivity and finish
        // itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent eula = shadowOf(main).getNextStartedActivity();
        assertEquals(EulaActivity.class.getName(), eula.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Both EULA activities start from the intent MainActivity sent.
        EulaActivity declined = Robolectric.buildActivity(EulaActivity.class, eula).setup().get();
        declined.findViewById(R.id.eulaDecline).performClick();
        assertTrue(declined.isFinishing());
        assertEquals("", AppSetup.createDriver().getEulaAccepted());

        EulaActivity accepted = Robolectric.buildActivity(EulaActivity.class, eula).setup().get();
        accepted.findViewById(R.id.eulaAccept).performClick();
        assertEquals("ACCEPTED", AppSetup.createDriver().getEulaAccepted());
        // Accepting stores ACCEPTED, as a new driver reports, and hands control back to
        // MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(accepted).getNextStartedActivity().getComponent().getClassName());
        assertTrue(accepted.isFinishing());
    }

    @Test
    public void searchPromptOpensTheDrawer() {
        MainActivity main = start();
        assertTrue(shown() instanceof NoPrinterSelectedFragment);
        main.findViewById(R.id.searchDiscoverablePrintersButton).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // 50 steps of 20 ms give the slide one second of looper time.
        for (int frame = 0; frame < 50; frame++) {
            // Robolectric draws no frames: scroll the sliding drawer as drawing would
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void grantingLocationStartsTheSearch() {
        MainActivity main = start();
        main.findViewById(R.id.searchDiscoverablePrintersButton).performClick();
        // Idling lets the dialog raised by the click appear before its negative button is pressed.
        ShadowLooper.idleMainLooper();
        press(DialogInterface.BUTTON_NEGATIVE);
        // The request is expected with code 1, and the grant below is delivered by hand with that
        // same code, since no system prompt runs here.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The test takes the adapter's animating flag as the sign that the search started.
        assertTrue(PrinterListAdapter.animating);
    }

    @Test
    public void dashboardShowsTheSelectedPrinter() {
        // The printer's discovery data is written directly, and the printer is selected before
        // start so the activity opens on the dashboard.
        DiscoveredPrinterNetwork printer = new DiscoveredPrinterNetwork("127.0.0.1", 6101);
        Map<String, String> data = printer.getDiscoveryDataMap();
        data.put("SYSTEM_NAME", "SHIPPING-1");
        data.put("PRODUCT_NAME", "ZTC ZD620-203dpi ZPL");
        data.put("SERIAL_NUMBER", "XXZJJ123456");
        data.put("FIRMWARE_VER", "V93.21.15Z");
        PrinterStore.setSelectedPrinter(app, printer);
        start();
        assertTrue(shown() instanceof PrinterSelectedFragment);
        assertEquals("SHIPPING-1", text(R.id.dashboardFriendlyName));
        // The model line is derived from PRODUCT_NAME rather than copied, while name, serial, IP
        // and firmware appear as stored.
        assertEquals("Zebra ZD620", text(R.id.dashboardPrinterModelName));
        assertEquals("XXZJJ123456", text(R.id.dashboardPrinterSerialNumber));
        assertEquals("127.0.0.1", text(R.id.dashboardIpAddress));
        assertEquals("V93.21.15Z", text(R.id.dashboardFirmwareVersion));

        // a printer whose discovery gave no serial number takes its place
        DiscoveredPrinterNetwork other = new DiscoveredPrinterNetwork("127.0.0.3", 6101);
        PrinterStore.setSelectedPrinter(app, other);
        // assertSame checks that the instance passed in is the one stored, not an equal copy.
        assertSame(other, PrinterStore.getSelectedPrinter());
    }

    @Test
    public void tappingADiscoveredPrinterSelectsIt() throws Exception {
        discoverStandIn();
        assertEquals("STANDIN", firstDrawerPrinterName());

        tapFirstDrawerPrinter();
        waitFor(() -> shown() instanceof PrinterSelectedFragment);
        // Selection saves the printer as the driver's default printer device, with its id being
        // the address it was found at.
        assertEquals("127.0.0.1", AppSetup.createDriver().getDefaultDevice("printer").getId());
        assertEquals("STANDIN", text(R.id.dashboardFriendlyName));
        assertEquals("STANDIN0001", text(R.id.dashboardPrinterSerialNumber));
    }

    @Test
    public void silentPrinterEndsInTheErrorDialog() throws Exception {
        discoverStandIn();
        // Stopping the standIn after it is listed makes the connection attempt that selection
        // triggers fail.
        support.stopStandIn();
        tapFirstDrawerPrinter();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("error_dialog") != null);
        // The failed selection leaves the no-printer screen in place behind the error dialog.
        assertTrue(shown() instanceof NoPrinterSelectedFragment);
    }

    @Test
    public void statusAnswerRefreshesTheDashboard() throws Exception {
        discoverStandIn();
        tapFirstDrawerPrinter();
        waitFor(() -> shown() instanceof PrinterSelectedFragment);
        Intent status = null;
        // Robolectric records started services without running them, so the list is drained and
        // the last GetPrinterStatusService intent is kept.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (GetPrinterStatusService.class.getName().equals(started.getComponent().getClassName())) {
                status = started;
            }
        }
        // The name changes only after selection, so the dashboard can show it only if the status
        // service asks the printer again.
        support.standIn.printer.settings.put("device.friendly_name", "SHIPPING-2");
        // The service is created and given its command by hand with that intent, flags 0 and start
        // id 1.
        Robolectric.buildService(GetPrinterStatusService.class, status).create().startCommand(0, 1);
        waitFor(() -> text(R.id.dashboardFriendlyName).equals("SHIPPING-2"));
    }

    @Test
    public void originListsShowAndDeleteHosts() {
        SettingsManager settings = AppSetup.createDriver();
        settings.addHost("https://shop.example");
        settings.addHost("labels.example");
        settings.addBlockedHost("spam.example");
        // A printer is selected before start, so the activity opens on the dashboard.
        PrinterStore.setSelectedPrinter(app, new DiscoveredPrinterNetwork("127.0.0.1", 6101));
        MainActivity main = start();

        main.findViewById(R.id.accepted_hosts_button).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = main.findViewById(R.id.acceptedDomainListView);
        assertEquals(2, list.getCount());
        // Tapping the first row, the first host added, and confirming deletes it: two rows become
        // one, and the stored hosts keep only the other.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        pressYes();
        assertArrayEquals(new String[] {"labels.example"}, AppSetup.createDriver().getHosts());
        assertEquals(1, list.getCount());

        // Back leaves the accepted list before the blocked list opens in a view with the same id.
        main.getSupportFragmentManager().popBackStackImmediate();
        main.findViewById(R.id.blocked_hosts_button).performClick();
        ShadowLooper.idleMainLooper();
        list = main.findViewById(R.id.acceptedDomainListView);
        assertEquals("spam.example", list.getItemAtPosition(0));
    }

    @Test
    public void settingsSwitchesAndReset() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.menuSettings);
        ShadowLooper.idleMainLooper();
        SettingsFragment settings = (SettingsFragment) shown();
        // Each click flips one switch; all three read false afterwards, so each of them started
        // out on.
        for (String key : new String[] {"bluetooth_discovery", "network_discovery", "error_reporting"}) {
            ((SwitchPreferenceCompat) settings.findPreference(key)).performClick();
        }
        SettingsManager driver = AppSetup.createDriver();
        assertFalse(driver.isSearchBluetooth() || driver.isSearchBroadcast() || driver.isSendUsageData());

        // Reset, once confirmed, sets all three back to true in storage, and the switch on screen
        // follows.
        settings.findPreference("default_settings").performClick();
        pressYes();
        driver = AppSetup.createDriver();
        assertTrue(driver.isSearchBluetooth() && driver.isSearchBroadcast() && driver.isSendUsageData());
        assertTrue(((SwitchPreferenceCompat) settings.findPreference("bluetooth_discovery")).isChecked());
    }

    @Test
    public void aboutShowsVersionAndOpensLinks() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.menuAbout);
        ShadowLooper.idleMainLooper();
        Dialog about = ShadowDialog.getLatestDialog();
        // The version text is compared exactly as the about dialog shows it.
        assertEquals("1.3.0.158", ((TextView) about.findViewById(R.id.appVersion)).getText().toString());
        about.findViewById(R.id.privacyPolicy).performClick();
        // Each link starts an activity whose data is the URI from the matching string resource.
        assertEquals(Uri.parse(main.getString(R.string.privacy_policy_url)), shadowOf(main).getNextStartedActivity().getData());
        about.findViewById(R.id.openSourceLicenses).performClick();
        assertEquals(Uri.parse(main.getString(R.string.open_source_licenses_url)), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    @Config(shadows = ShadowBluetoothPrinter.class)
    public void drawerAndDashboardNameBluetoothPrinters() throws Exception {
        // ShadowBluetoothPrinter answers as the printer over Bluetooth, here with empty settings.
        ShadowBluetoothPrinter.printer = new PrinterLogic(new Properties());
        // Location and Bluetooth permissions are granted and the adapter enabled before the
        // search, so Bluetooth discovery can run.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        start().findViewById(R.id.searchDiscoverablePrintersButton).performClick();
        // ACTION_FOUND is the platform broadcast for a found device; the device carries the
        // address, name and class given to PrinterDiscoveryTest.device.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
                PrinterDiscoveryTest.device("AC:3F:A4:55:66:77", "MOBILE-9", 0x040680)));
        waitFor(() -> PrinterDrawerFragment.getPrinterAdapter().getChild(0, 0) != null);
        assertEquals("MOBILE-9", firstDrawerPrinterName());

        tapFirstDrawerPrinter();
        waitFor(() -> shown() instanceof PrinterSelectedFragment);
        // The drawer row and the dashboard both show the name the device was found with.
        assertEquals("MOBILE-9", text(R.id.dashboardFriendlyName));
    }

    private void readTag(String query) {
        // The printer details travel in the query of a URI record.
        NdefMessage tag = new NdefMessage(NdefRecord.createUri("http://www.example.com/nfc?" + query));
        // newIntent delivers the tag to the running activity, and idling lets the work it queues
        // run.
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {tag}));
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(shadows = ShadowBluetoothPrinter.class)
    public void eachNfcTagAddsAndSelectsItsBluetoothPrinter() throws Exception {
        ShadowBluetoothPrinter.printer = new PrinterLogic(new Properties());
        start();
        readTag("mB=ac3fa4102030&s=XXQLJ1234567");
        // Reading the tag alone adds a Bluetooth device whose id is the tag's mB value, before any
        // confirmation.
        DeviceI added = AppSetup.createDriver().getAddedDevices()[0];
        assertEquals("bluetooth", added.getConnection());
        assertEquals("ac3fa4102030", added.getId());

        // Answering Yes makes it the default printer, and the dashboard name then shows the tag's
        // s value.
        pressYes();
        assertEquals("ac3fa4102030", AppSetup.createDriver().getDefaultDevice("printer").getId());
        waitFor(() -> shown() instanceof PrinterSelectedFragment);
        assertEquals("XXQLJ1234567", text(R.id.dashboardFriendlyName));

        // a second tag, answered Yes while the first tag's printer is selected, moves the selection
        ShadowBluetoothPrinter.printer.settings.put("device.unique_id", "XXQLJ1112223");
        readTag("mB=ac3fa4889900&s=XXQLJ1112223");
        pressYes();
        // The wait needs both the new name and the connection status dialog to be gone, so the
        // address check runs only after connecting ends.
        waitFor(() -> text(R.id.dashboardFriendlyName).equals("XXQLJ1112223")
                && controller.get().getSupportFragmentManager().findFragmentByTag("connection_status_dialog") == null);
        // The selection now holds the second tag's mB value.
        assertEquals("ac3fa4889900", PrinterStore.getSelectedAddress());
    }
}
