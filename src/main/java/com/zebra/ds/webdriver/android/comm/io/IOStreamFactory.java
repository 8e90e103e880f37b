/*
 * Picks the IOStream implementation by source: SocketIOStream for a raw Socket, ConnectionIOStream
 * for an SDK Connection.
 */
package com.zebra.ds.webdriver.android.comm.io;

import com.zebra.ds.webdriver.lib.IOStream;
import com.zebra.sdk.comm.Connection;

import java.net.Socket;

public class IOStreamFactory {
    public static IOStream forSocket(Socket socket) {
        return new SocketIOStream(socket);
    }

    public static IOStream forConnection(Connection conn) {
        return new ConnectionIOStream(conn);
    }
}
