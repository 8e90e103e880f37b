/*
 * IOStream over a plain Socket with TCP keep-alive turned on. The stream getters throw IOException
 * if the socket is not connected, is closed, or is shut down in that direction. isOpen reports
 * closed once 200,000 ms pass without a stream being fetched.
 */
package com.zebra.ds.webdriver.android.comm.io;

import com.zebra.ds.webdriver.lib.IOStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketIOStream implements IOStream {
    static final Logger log = LoggerFactory.getLogger(SocketIOStream.class);

    Socket socket;
    long lastAccess = System.currentTimeMillis();

    public SocketIOStream(Socket socket) {
        super();
        this.socket = socket;
        try {
            // A failure here is only logged; the socket is still used.
            this.socket.setKeepAlive(true);
        } catch (SocketException e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Checked before handing out the stream, so callers get a clear IOException instead of a
        // stream on a dead socket.
        if (!socket.isConnected() || socket.isClosed() || socket.isInputShutdown()) {
            throw new IOException("Socket has been closed");
        }
        lastAccess = System.currentTimeMillis();
        return socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (!socket.isConnected() || socket.isClosed() || socket.isOutputShutdown()) {
            throw new IOException("Socket has been closed");
        }
        lastAccess = System.currentTimeMillis();
        return socket.getOutputStream();
    }

    @Override
    public boolean isOpen() {
        boolean isOpen = true;

        // 200,000 ms is 200 seconds; only the two stream getters reset lastAccess.
        boolean timedOut = (System.currentTimeMillis() - lastAccess) > 200000;
        if (timedOut) {
            log.debug("Socket timed out since last access");
        }
        
        if (socket.isClosed() || socket.isOutputShutdown() || socket.isInputShutdown() || timedOut) {
            isOpen = false;
        }

        return isOpen;
    }
}
