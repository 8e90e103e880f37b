/*
 * Callback contract for a printer search: foundPrinter for each printer, discoveryError for each
 * failure, and discoveryFinished once at the end.
 */
package com.zebra.sdk.printer.discovery;

/**
 * Receives the results of a printer search.
 */
public interface DiscoveryHandler {

    void foundPrinter(DiscoveredPrinter printer);

    /** Called once when the search has ended, whether or not printers were found. */
    void discoveryFinished();

    void discoveryError(String message);
}
