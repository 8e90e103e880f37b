/*
 * Connection wrapper that defers closing. close() only records when the close was asked for and
 * starts a CloserThread. That thread closes the wrapped connection about 10 seconds later unless
 * open() has cancelled the request, so a connection that is closed and quickly reopened stays
 * connected. The volatile fields are shared with the closer thread. closeRequested and closedAt
 * drive its wait, closingInProgress makes open() wait out a real close, and closerThread is
 * non-null while a closer runs.
 */
package com.zebra.ds.webdriver.android.comm.io;

import android.util.Log;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.comm.ResponseValidator;

import java.io.InputStream;
import java.io.OutputStream;

public class ClosingConnection implements Connection {
    /**
     * Every operation except open and close goes straight to this connection.
     */
    Connection delegate = null;
    /**
     * True from close() until open() cancels the request or the real close begins.
     */
    volatile boolean closeRequested = false;
    /**
     * Time in milliseconds of the latest close() call; -1 before any close.
     */
    volatile long closedAt = -1;
    /**
     * True only while delegate.close() runs.
     */
    private volatile boolean closingInProgress = false;
    
    volatile Thread closerThread = null;

    public ClosingConnection(Connection delegate) {
        this.delegate = delegate;
    }

    /**
     * Clears closeRequested before closing and logs rather than throws a failed close.
     * closingInProgress is reset in finally, so open() never waits forever after a failed close.
     */
    public void closeUnderlying() {
        try {
            Log.i("Closer", "starting closeUnderlyingConnection " + delegate.hashCode());
            closingInProgress = true;
            closeRequested = false;
            delegate.close();
        } catch (ConnectionException ce) {
            Log.i("Closer", ce.getLocalizedMessage());
        } finally {
              closingInProgress = false;
              Log.i("Closer", "finishing closeUnderlyingConnection " + delegate.hashCode());
        }
    }

    @Override
    public int bytesAvailable() {
        return delegate.bytesAvailable();
    }

    @Override
    public void close() {
        Log.i("Closer", "Closing decorated connection " + delegate.hashCode());
        // Each call moves the deadline to 10 seconds after the latest close().
        closedAt = System.currentTimeMillis();
        closeRequested = true;
        // A closer already waiting sees the new closedAt, so a second thread is not started.
        if (closerThread == null) {
            closerThread = new Thread(new CloserThread(this));
            closerThread.start();
        } 
    }

    @Override
    public ConnectionReestablisher getConnectionReestablisher(long maxTimeToWaitForDataInMilliseconds) throws ConnectionException {
        return delegate.getConnectionReestablisher(maxTimeToWaitForDataInMilliseconds);
    }

    @Override
    public int getMaxTimeoutForRead() {
        return delegate.getMaxTimeoutForRead();
    }

    @Override
    public String getSimpleConnectionName() {
        return delegate.getSimpleConnectionName();
    }

    @Override
    public int getTimeToWaitForMoreData() {
        return delegate.getTimeToWaitForMoreData();
    }

    /**
     * Reports the delegate's state, which stays connected during the deferred-close window.
     */
    @Override
    public boolean isConnected() {
        return delegate.isConnected();
    }

    @Override
    public void open() throws ConnectionException {
        Log.i("Closer", "Opening decorated connection " + delegate.hashCode());
        
        // Waits in 500 ms steps while the delegate is really closing, so it is not reopened
        // mid-close. Interruptions are ignored.
        while (closingInProgress) {
            Log.i("Closer", "Waiting to open connection for previous closing to complete " + delegate.hashCode());
        
            try {
                Thread.sleep(500);
            } catch (InterruptedException ie) {
            }
        }
        
        // Cancels a pending deferred close, so the closer thread exits without closing the
        // delegate.
        closeRequested = false;
        delegate.open();
    }

    @Override
    public void read(OutputStream outputStream) {
        delegate.read(outputStream);
    }

    @Override
    public byte[] read() throws ConnectionException {
        return delegate.read();
    }

    @Override
    public int readChar() {
        return delegate.readChar();
    }

    @Override
    public void sendAndWaitForResponse(OutputStream dataOutputStream, InputStream commandResponse, int pollingIntervalMilliseconds, int pollingTimeoutMilliseconds, String pollingEndString) throws ConnectionException {
        delegate.sendAndWaitForResponse(dataOutputStream, commandResponse, pollingIntervalMilliseconds, pollingTimeoutMilliseconds, pollingEndString);
    }

    @Override
    public byte[] sendAndWaitForResponse(byte[] data, int pollingIntervalMilliseconds, int pollingTimeoutMilliseconds, String pollingEndString) throws ConnectionException {
        return delegate.sendAndWaitForResponse(data, pollingIntervalMilliseconds, pollingTimeoutMilliseconds, pollingEndString);
    }

    @Override
    public void sendAndWaitForValidResponse(OutputStream dataOutputStream, InputStream commandResponse, int pollingIntervalMilliseconds, int pollingTimeoutMilliseconds, ResponseValidator validator) throws ConnectionException {
        delegate.sendAndWaitForValidResponse(dataOutputStream, commandResponse, pollingIntervalMilliseconds, pollingTimeoutMilliseconds, validator);
    }

    @Override
    public byte[] sendAndWaitForValidResponse(byte[] data, int pollingIntervalMilliseconds, int pollingTimeoutMilliseconds, ResponseValidator validator) throws ConnectionException {
        return delegate.sendAndWaitForValidResponse(data, pollingIntervalMilliseconds, pollingTimeoutMilliseconds, validator);
    }

    @Override
    public void setMaxTimeoutForRead(int maxTimeOut) {
        delegate.setMaxTimeoutForRead(maxTimeOut);
    }

    @Override
    public void setTimeToWaitForMoreData(int timeToWaitForMoreDataInMilliseconds) {
        delegate.setTimeToWaitForMoreData(timeToWaitForMoreDataInMilliseconds);
    }

    @Override
    public void waitForData(int maxTimeToWaitForDataInMilliseconds) {
        delegate.waitForData(maxTimeToWaitForDataInMilliseconds);
    }

    @Override
    public void write(InputStream data) throws ConnectionException {
        delegate.write(data);
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        delegate.write(data);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws ConnectionException {
        delegate.write(data, offset, length);
    }
}
