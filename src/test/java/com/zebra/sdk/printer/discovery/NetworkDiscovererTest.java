/*
 * Runs NetworkDiscoverer.findPrinters on a list of addresses against a DiscoveryResponder on its
 * default port, collecting the results in a Recorder. search blocks on the Recorder's latch until
 * discoveryFinished is called, so found is read only after the search has ended.
 */
package com.zebra.sdk.printer.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import printerstub.DiscoveryResponder;
import printerstub.PrinterLogic;

public class NetworkDiscovererTest {

    /** Records what a search reports. */
    static class Recorder implements DiscoveryHandler {
        /**
         * CopyOnWriteArrayList, because foundPrinter may be called from a thread other than the
         * test's.
         */
        final List<DiscoveredPrinter> found = new CopyOnWriteArrayList<>();
        final CountDownLatch finished = new CountDownLatch(1);

        @Override public void foundPrinter(DiscoveredPrinter printer) { found.add(printer); }
        @Override public void discoveryFinished() { finished.countDown(); }
        /**
         * Errors are ignored. A failed search must still call discoveryFinished, or await fails
         * after 10 seconds.
         */
        @Override public void discoveryError(String message) { }

        Recorder await() throws InterruptedException {
            assertTrue("discovery did not finish", finished.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    private static Recorder search(String... addresses) throws Exception {
        Recorder recorder = new Recorder();
        NetworkDiscoverer.findPrinters(recorder, Arrays.asList(addresses));
        return recorder.await();
    }

    @Test
    public void directedDiscoveryFindsThePrinterAndFillsItsData() throws Exception {
        try (DiscoveryResponder responder = new DiscoveryResponder(new PrinterLogic(new Properties()), DiscoveryResponder.DEFAULT_PORT)) {
            // as SelectedPrinterTask asks: the address, then DNS_NAME, which this printer lacks
            Recorder recorder = search("127.0.0.1", null);

            assertEquals(1, recorder.found.size());
            DiscoveredPrinter printer = recorder.found.get(0);
            assertTrue(printer instanceof DiscoveredPrinterNetwork);
            assertEquals("127.0.0.1", printer.address);
            Map<String, String> data = printer.getDiscoveryDataMap();
            assertEquals("127.0.0.1", data.get("ADDRESS"));
            assertEquals("9100", data.get("PORT_NUMBER"));
            // DNS_NAME is localhost because DiscoveryResponder always answers with that name.
            assertEquals("localhost", data.get("DNS_NAME"));
            assertEquals("STANDIN", data.get("SYSTEM_NAME"));
            assertEquals("ZTC ZD420-203dpi ZPL", data.get("PRODUCT_NAME"));
            assertEquals("STANDIN0001", data.get("SERIAL_NUMBER"));
            assertEquals("V84.20.18Z", data.get("FIRMWARE_VER"));
            // The hardware address is the printer's interface.network.active.mac_raw setting in
            // upper case.
            assertEquals("00074D000001", data.get("HARDWARE_ADDRESS"));
        }
    }

    @Test
    public void aSilentAddressFinishesWithNoPrinter() throws Exception {
        // No responder is open, so nothing answers, and the search must still finish, with an
        // empty list.
        assertTrue(search("127.0.0.1").found.isEmpty());
    }

    @Test
    public void aPrinterThatAnswersTwiceIsReportedOnce() throws Exception {
        try (DiscoveryResponder responder = new DiscoveryResponder(new PrinterLogic(new Properties()), DiscoveryResponder.DEFAULT_PORT)) {
            // Listing the same address twice draws two answers from one printer, which must be
            // reported only once.
            assertEquals(1, search("127.0.0.1", "127.0.0.1").found.size());
        }
    }
}
