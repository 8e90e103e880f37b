package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.printer.PrinterReconnectionHandler;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import java.util.concurrent.TimeoutException;

/**
 * <p>{@link ConnectionReestablisher} implementation for
 * {@link BluetoothConnection}.</p>
 * 
 * <p>This implementation tries to perform the reconnection by
 * using the existing Bluetooth connection's MAC address.</p>
 * 
 */
public class BluetoothConnectionReestablisher extends ConnectionReestablisherBase implements ConnectionReestablisher {

    /**
     * Creates a new {@link BluetoothConnectionReestablisher}.
     * 
     * @param connection the {@link Connection} to be reestablished.
     * @param retryInterval the time interval to wait in between retries in milliseconds.
     */
    public BluetoothConnectionReestablisher(Connection connection, long retryInterval) {
        super(connection, retryInterval);
    }
    
    /**
     * <p>Reestablishes the {@link BluetoothConnection} to the Zebra printer
     * and notifies the specified {@link PrinterReconnectionHandler} of the
     * result.</p>
     * 
     * <p>This implementation tries to perform the reestablishment by opening
     * a new connection using the same connection MAC address.</p>
     * 
     * @throws ConnectionException if an error occurred while trying to open the connection.
     * @throws ZebraPrinterLanguageUnknownException if a printer instance could not be discovered.
     * @throws TimeoutException if the printer did not come online in time.
     */
    @Override
    public void reestablishConnection(final PrinterReconnectionHandler handler)
            throws ConnectionException, ZebraPrinterLanguageUnknownException, TimeoutException {
        // The connection passed to the constructor must be a BluetoothConnection, or this cast
        // throws ClassCastException.
        BluetoothConnection existingConnection = (BluetoothConnection) zebraPrinterConnection;
        String macAddress = existingConnection.getMACAddress();
        int maxTimeout = existingConnection.getMaxTimeoutForRead();
        int timeToWait = existingConnection.getTimeToWaitForMoreData();
        // A new connection is built with the same MAC address and both read timeouts, so it
        // behaves like the old one. The old object is not reused.
        BluetoothConnection newConnection = new BluetoothConnection(macAddress, maxTimeout, timeToWait);
        
        // Blocks until the printer answers over SGD and returns its firmware version. It throws
        // TimeoutException if the printer does not come online in time.
        String firmwareVersion = waitForPrinterToComeOnlineViaSgdAndGetFwVer(newConnection);
        
        // The handler gets a Link-OS printer built on the new connection, not the old one.
        handler.printerOnline(ZebraPrinterFactory.createLinkOsPrinter(
                ZebraPrinterFactory.getInstance(newConnection)), firmwareVersion);
    }
}
