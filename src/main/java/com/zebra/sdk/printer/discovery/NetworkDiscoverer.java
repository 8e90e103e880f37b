/*
 * Searches for network printers by sending one UDP request per address from a single socket, then
 * listening on that socket until a fixed deadline. findPrinters opens the socket on the caller's
 * thread, so only a socket failure is thrown to the caller. Sending, receiving, parsing and every
 * handler callback run on a daemon thread, which owns the socket and closes it. Each answer
 * becomes a DiscoveredPrinterNetwork addressed at the answering host, and discoveryFinished
 * follows even a receive error.
 */
package com.zebra.sdk.printer.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds network printers over UDP: a DISCOVER request goes to port 4201 of each address, and each
 * printer answers with lines of KEY=VALUE (PORT_NUMBER, DNS_NAME, SYSTEM_NAME, PRODUCT_NAME,
 * SERIAL_NUMBER, FIRMWARE_VER, HARDWARE_ADDRESS). Answers are collected on a background thread for
 * WAIT_MS, then the handler's discoveryFinished is called.
 */
public class NetworkDiscoverer {
    public static final int DISCOVERY_PORT = 4201;
    public static final String REQUEST = "DISCOVER";
    /** System property naming the address the local search sends to. */
    public static final String BROADCAST_PROPERTY = "discovery.broadcast.address";
    static final int WAIT_MS = 2000;

    /** Searches the local network through the broadcast address. */
    public static void localBroadcast(DiscoveryHandler handler) throws DiscoveryException {
        findPrinters(handler, Collections.singletonList(System.getProperty(BROADCAST_PROPERTY, "255.255.255.255")));
    }

    /**
     * Asks each address (host name or IP; null and empty entries are skipped). A printer that
     * answers more than once, say under its IP and its DNS name, is reported once. Addresses that
     * cannot be resolved or reached go to discoveryError and the search goes on.
     *
     * @throws DiscoveryException when no UDP socket can be opened
     */
    public static void findPrinters(final DiscoveryHandler handler, final List<String> addresses) throws DiscoveryException {
        final DatagramSocket socket;
        try {
            // The socket is opened here rather than on the search thread, so a failure reaches the
            // caller as DiscoveryException instead of going through the handler.
            socket = new DatagramSocket();
            socket.setBroadcast(true);
        } catch (SocketException e) {
            throw new DiscoveryException("Cannot open the discovery socket: " + e.getMessage(), e);
        }
        Thread search = new Thread(() -> search(socket, handler, addresses), "NetworkDiscoverer");
        // The thread is a daemon, so an unfinished search does not keep the JVM alive.
        // findPrinters returns at once, and results arrive later on this thread.
        search.setDaemon(true);
        search.start();
    }

    private static void search(DatagramSocket socket, DiscoveryHandler handler, List<String> addresses) {
        byte[] request = REQUEST.getBytes(StandardCharsets.US_ASCII);
        for (String address : addresses) {
            if (address == null || address.isEmpty()) {
                continue;
            }
            try {
                socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(address), DISCOVERY_PORT));
            } catch (IOException e) {
                // UnknownHostException is an IOException, so a name that cannot be resolved is
                // reported here and the loop moves on to the next address.
                handler.discoveryError(address + ": " + e.getMessage());
            }
        }
        // Holds the sender IP text of each answer already reported; Set.add returning false below
        // suppresses a repeat foundPrinter.
        Set<String> found = new HashSet<>();
        byte[] buffer = new byte[4096];
        long end = System.currentTimeMillis() + WAIT_MS;
        try {
            // The remaining time is recomputed after each answer, so WAIT_MS bounds the whole
            // listen rather than each wait. With answers at 500 ms and 1200 ms, the timeouts set
            // are 2000, 1500 and 800 ms.
            for (long left = WAIT_MS; left > 0; left = end - System.currentTimeMillis()) {
                // A fresh packet is needed each time because receive shrinks a packet's length to
                // the answer it holds.
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                // left is positive here, so the timeout is never 0, which would mean waiting
                // forever.
                socket.setSoTimeout((int) left);
                try {
                    socket.receive(answer);
                } catch (SocketTimeoutException e) {
                    break;
                }
                DiscoveredPrinter printer = parse(answer);
                if (printer != null && found.add(printer.address)) {
                    handler.foundPrinter(printer);
                }
            }
        } catch (IOException e) {
            // Any other socket error ends listening early and is reported; discoveryFinished still
            // runs after the finally block.
            handler.discoveryError(e.getMessage());
        } finally {
            socket.close();
        }
        handler.discoveryFinished();
    }

    /** The printer behind an answer, at the address it answered from; null if it is no answer. */
    private static DiscoveredPrinter parse(DatagramPacket answer) {
        Map<String, String> data = new HashMap<>();
        // Only getLength bytes from getOffset belong to this answer, since the shared buffer may
        // still hold the tail of an older, longer one. new String copies them before the next
        // receive.
        String text = new String(answer.getData(), answer.getOffset(), answer.getLength(), StandardCharsets.UTF_8);
        // Splitting on \n leaves a trailing \r on CRLF lines. Trimming the value removes it, but
        // keys are kept exactly as written.
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            // eq > 0 skips lines without '=' and lines with an empty key. A repeated key keeps its
            // last value.
            if (eq > 0) {
                data.put(line.substring(0, eq), line.substring(eq + 1).trim());
            }
        }
        int port;
        try {
            // A missing PORT_NUMBER passes null, which parseInt also rejects with
            // NumberFormatException, so such answers yield null and are ignored.
            port = Integer.parseInt(data.get("PORT_NUMBER"));
        } catch (NumberFormatException e) {
            return null;
        }
        DiscoveredPrinter printer = new DiscoveredPrinterNetwork(answer.getAddress().getHostAddress(), port);
        // the address it answered from and the port as parsed win over the answer's text
        data.keySet().removeAll(printer.getDiscoveryDataMap().keySet());
        // Only keys the constructor did not set are copied: an ADDRESS line in the answer is
        // dropped, while DNS_NAME or SERIAL_NUMBER are kept.
        printer.getDiscoveryDataMap().putAll(data);
        return printer;
    }
}
