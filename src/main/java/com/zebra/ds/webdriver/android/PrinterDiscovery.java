/*
 * Starts up to two printer searches in turn, network broadcast then Bluetooth, each with its own
 * EventPoster that turns the SDK's DiscoveryHandler callbacks into EventBus events. Every event
 * goes through post, which moves to the main looper when called off it. Each poster carries a type
 * name that its DiscoveryFinishedEvent repeats, so a listener can count one finish per search.
 */
package com.zebra.ds.webdriver.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zebra.ds.webdriver.android.event.DiscoveredPrinterEvent;
import com.zebra.ds.webdriver.android.event.DiscoveryFinishedEvent;
import com.zebra.ds.webdriver.core.driver.SettingsManager;
import com.zebra.sdk.printer.discovery.BluetoothDiscoverer;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.printer.discovery.NetworkDiscoverer;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs the printer searches the settings switch on. Each printer found is posted as a
 * DiscoveredPrinterEvent and the end of each search as a DiscoveryFinishedEvent, always on the
 * main thread; a search that is off, or fails to start, is reported finished at once.
 */
public class PrinterDiscovery {
    private static final String LOG_TAG = "PrinterDiscovery";

    public static void discoverPrinters(Context context) {
        SettingsManager settings = SettingsManager.getInstance();

        EventPoster network = new EventPoster("NETWORK_DISCOVERY");
        try {
            if (settings.isSearchBroadcast()) {
                NetworkDiscoverer.localBroadcast(network);
            } else {
                // A search that is switched off still posts its finish, so a listener waiting for
                // both types is never left waiting.
                network.discoveryFinished();
            }
        } catch (DiscoveryException e) {
            // The error only goes to the log; the finish posted after it is what ends this search
            // for listeners.
            network.discoveryError(e.getMessage());
            network.discoveryFinished();
        }

        EventPoster bluetooth = new EventPoster("BLUETOOTH_DISCOVERY");
        try {
            if (settings.isSearchBluetooth()) {
                BluetoothDiscoverer.findPrinters(context, bluetooth);
            } else {
                bluetooth.discoveryFinished();
            }
        } catch (DiscoveryException e) {
            bluetooth.discoveryError(e.getMessage());
            bluetooth.discoveryFinished();
        }
    }

    private static void post(final Object event) {
        // On the main thread the event is delivered before post returns; from any other thread it
        // is queued and delivered later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            EventBus.getDefault().post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(event));
        }
    }

    /** Turns one search's results into events. */
    static class EventPoster implements DiscoveryHandler {
        private final String type;

        EventPoster(String type) {
            this.type = type;
        }

        @Override
        public void foundPrinter(DiscoveredPrinter printer) {
            post(new DiscoveredPrinterEvent(printer));
        }

        @Override
        public void discoveryFinished() {
            post(new DiscoveryFinishedEvent(type));
        }

        @Override
        public void discoveryError(String message) {
            Log.e(LOG_TAG, type + ": " + message);
        }
    }
}
