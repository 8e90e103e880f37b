/*
 * Describes a printer reachable over TCP. Its address and port go into the discovery data as text,
 * and getConnection builds a TcpConnection to that same pair.
 */
package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.TcpConnection;

/**
 * A printer reached over TCP at address and port.
 */
public class DiscoveredPrinterNetwork extends DiscoveredPrinter {
    private final int port;

    public DiscoveredPrinterNetwork(String address, int port) {
        super(address);
        this.port = port;
        discoveryDataMap.put("ADDRESS", address);
        discoveryDataMap.put("PORT_NUMBER", Integer.toString(port));
    }

    @Override
    public Connection getConnection() {
        return new TcpConnection(address, port);
    }
}
