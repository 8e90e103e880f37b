/*
 * Adapts an SDK Connection to the IOStream interface through java.io streams. Writes go straight
 * to connection.write. Each read sleeps one second, pulls whatever the connection has into a
 * ByteQueue, then hands out bytes from it, so anything beyond the caller's request waits in the
 * queue for the next read. isOpen also reports closed once no stream has been fetched for a long
 * time.
 */
package com.zebra.ds.webdriver.android.comm.io;

import android.util.Log;

import com.zebra.ds.webdriver.lib.IOStream;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.util.internal.Sleeper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConnectionIOStream implements IOStream {
    Connection connection;
    InputStream input;
    OutputStream output;
    /**
     * Refreshed only when a stream is fetched, not by individual reads or writes.
     */
    long lastAccess = System.currentTimeMillis();

    public ConnectionIOStream(Connection connection) {
        super();
        this.connection = connection;
        input = new ConnectionInputStream();
        output = new ConnectionOutputStream();
    }

    @Override
    public void close() {
        try {
            // A failed close is printed, not thrown.
            connection.close();
        } catch (ConnectionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public InputStream getInputStream() {
        lastAccess = System.currentTimeMillis();
        return input;
    }

    @Override
    public OutputStream getOutputStream() {
        lastAccess = System.currentTimeMillis();
        return output;
    }

    @Override
    public boolean isOpen() {
        boolean isOpen = true;

        // 2,000,000 ms is about 33 minutes since a stream was last fetched.
        boolean timedOut = (System.currentTimeMillis() - lastAccess) > 2000000;
        if (timedOut) {
            Log.d("ConnectionIOStream", "Socket timed out since last access");
        }
        
        if (!connection.isConnected() || timedOut) {
            isOpen = false;
        }
        return isOpen;
    }

    class ConnectionOutputStream extends OutputStream {
        @Override
        public void write(int oneByte) throws IOException {
            try {
                // Sent as a one-byte array; connection failures surface as IOException.
                connection.write(new byte[] { (byte)oneByte });
            } catch (ConnectionException e) {
                throw new IOException(e);
            }
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            try {
                connection.write(buffer);
            } catch (ConnectionException e) {
                throw new IOException(e);
            }            
        }

        @Override
        public void write(byte[] buffer, int offset, int count)
                throws IOException {
            // Copies just the requested slice, so the connection receives exactly count bytes.
            byte[] temp = new byte[count];
            System.arraycopy(buffer, offset, temp, 0, count);
            write(temp);
        }
    }
    
    class ConnectionInputStream extends InputStream {
        ByteQueue buffer = new ByteQueue();

        /**
         * Waits a fixed second before pulling data. A ConnectionException is only printed, so
         * bytes already queued can still be returned. Returns 0 to 255 via & 0xFF, or -1 when the
         * queue is empty.
         */
        @Override
        public int read() {
            Sleeper.sleep(1000);
            try {
                byte[] data = connection.read();
                buffer.appendBytes(data);
            } catch (ConnectionException e) {
                e.printStackTrace();
            }
            byte[] temp = buffer.take(1);
            if (temp.length > 0) {
                return temp[0] & 0xFF;
            }
            return -1;
        }

        /**
         * Returns the number of bytes copied, which is 0 rather than -1 when nothing is queued.
         */
        @Override
        public int read(byte[] buffer) throws IOException {
            Sleeper.sleep(1000);
            try {
                byte[] data = connection.read();
                this.buffer.appendBytes(data);
            } catch (ConnectionException e) {
                throw new IOException(e);
            }
            return this.buffer.readInto(buffer);
        }

        /**
         * Goes through a temporary array because readInto always fills from index 0. For example,
         * with byteCount 8 and 3 queued bytes, those 3 land at buffer[offset] onward and 3 is
         * returned.
         */
        @Override
        public int read(byte[] buffer, int offset, int byteCount)
                throws IOException {
            Sleeper.sleep(1000);
            try {
                byte[] data = connection.read();
                this.buffer.appendBytes(data);
            } catch (ConnectionException e) {
                throw new IOException(e);
            }
            byte[] temp = new byte[byteCount];
            int nRead = this.buffer.readInto(temp);
            System.arraycopy(temp, 0, buffer, offset, nRead);
            return nRead;
        }        
    }
    
    
}
