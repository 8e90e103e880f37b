/*
 * Static and instance helpers that screen tests call around their steps. reset clears the app-wide
 * static state that survives between tests in one process. startStandIn and stopStandIn pair up
 * around a test that needs a printer. waitFor and press drive the Robolectric main looper, so the
 * UI reacts while the test thread waits. reset is meant to run before any screen is built, because
 * it points SettingsManager at the app's settings file.
 */
package com.zebra.ds.webdriver.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.zebra.ds.webdriver.android.ui.PrinterDrawerFragment;
import com.zebra.ds.webdriver.android.ui.PrinterListAdapter;
import com.zebra.ds.webdriver.core.driver.SettingsManager;

import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import printerstub.DiscoveryResponder;
import printerstub.PrinterLogic;
import printerstub.PrinterStandIn;

/** What the screen tests share: a clean app, waiting, dialog buttons and the printer stand-in. */
public class ScreenTestSupport {
    /**
     * Null until startStandIn runs and again after stopStandIn, so tests read it only between
     * those two calls.
     */
    public PrinterStandIn standIn;
    private DiscoveryResponder responder;

    /** No selected, recent or discovered printer; settings in this test's files folder; EULA accepted. */
    public static Application reset() {
        Application app = RuntimeEnvironment.getApplication();
        // Sends the app's broadcast discovery to loopback so the search reaches the
        // DiscoveryResponder started here.
        System.setProperty("discovery.broadcast.address", "127.0.0.1");
        PrinterStore.setSelectedPrinter(app, null);
        PrinterStore.getRecentPrinters().clear();
        // Static flags and lists outlive a single test, so each one is put back by hand.
        PrinterListAdapter.animating = false;
        // The adapter exists only once a drawer fragment has been built, so the first test in a
        // process skips this step.
        if (PrinterDrawerFragment.getPrinterAdapter() != null) {
            PrinterDrawerFragment.getPrinterAdapter().getGroup(0).clear();
        }
        MainActivity.setCloseDrawerWhenFound(false);
        SettingsManager.setSettingsFile(MainActivity.getSettingsFile(app));
        // Runs after the settings file is set, so the accepted EULA is written to this test's
        // settings rather than to an earlier file.
        AppSetup.createDriver().setEulaAccepted("ACCEPTED");
        return app;
    }

    /** The stand-in on loopback, answering discovery too; location granted so the app searches. */
    public void startStandIn() throws Exception {
        standIn = new PrinterStandIn(new PrinterLogic(new Properties()), 0, 0);
        // The responder shares standIn.printer, so discovery replies and printed jobs come from
        // the same PrinterLogic.
        responder = new DiscoveryResponder(standIn.printer, DiscoveryResponder.DEFAULT_PORT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The null checks let this run after a partial or skipped startStandIn. Clearing the fields
     * makes a second call do nothing.
     */
    public void stopStandIn() throws Exception {
        if (responder != null) {
            responder.close();
            responder = null;
        }
        if (standIn != null) {
            standIn.close();
            standIn = null;
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 passes of 20 ms, about 10 s. The looper is idled before each sleep so that
        // main-thread work the condition depends on can run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition still false after the last pass fails
        // the test.
        assertTrue(condition.getAsBoolean());
    }

    /** Presses a button of the dialog on top and lets the main thread act on it. */
    public static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void pressYes() {
        press(DialogInterface.BUTTON_POSITIVE);
    }
}
