package com.zebra.ds.webdriver.android.event;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

/**
 * Event notifying that a printer has been discovered (from the
 * Zebra Discovery API)
 */
public class DiscoveredPrinterEvent {

    /**
     * The printer is kept as passed, without a copy, and null is not rejected here.
     */
    private final DiscoveredPrinter discoveredPrinter;

    public DiscoveredPrinterEvent(DiscoveredPrinter discoveredPrinter) {
        this.discoveredPrinter = discoveredPrinter;

    }

    /**
     * @return the discoveredPrinter
     */
    public DiscoveredPrinter getDiscoveredPrinter() {
        return discoveredPrinter;
    }

}
