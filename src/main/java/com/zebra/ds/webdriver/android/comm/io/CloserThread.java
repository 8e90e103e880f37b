/*
 * Runnable that delays closing a ClosingConnection. Every 2 seconds it checks whether a close is
 * still pending and under 10 seconds old. When the wait ends, it closes the wrapped connection
 * only if no open() has cancelled the request.
 */
package com.zebra.ds.webdriver.android.comm.io;

import android.util.Log;

class CloserThread implements Runnable {
    final ClosingConnection connection;

    CloserThread(ClosingConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        Log.i("Closer", "Starting closer thread " + connection.delegate.hashCode());
        // closedAt is refreshed by every close(), so repeated closes push the deadline back.
        // open() clears closeRequested and ends the wait early.
        while (connection.closeRequested && System.currentTimeMillis() < connection.closedAt + 10000) {
            try {
                Thread.sleep(2000);
            }
            catch (InterruptedException ie) {
            }
        }

        if (connection.closeRequested) {
            connection.closeUnderlying();
        }

        // Cleared so that the next close() starts a new closer thread.
        connection.closerThread = null;
        Log.i("Closer", "Leaving closer thread " + connection.delegate.hashCode());
    }
}
