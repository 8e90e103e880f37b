package com.zebra.sdk.comm;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.zebra.sdk.comm.internal.ConnectionI;
import com.zebra.sdk.comm.internal.UsbConnectionReestablisher;
import com.zebra.sdk.comm.internal.UsbUtils;
import com.zebra.sdk.util.internal.ReflectionUtil;
import com.zebra.sdk.util.internal.StringUtilities;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implementation of the {@link Connection} interface for USB connection.
 */
public class UsbConnection extends AbstractConnection implements ConnectionI {

    /**
     * Maximum amount of data written at once to card printers over USB.
     */
    private static final int MAX_CARD_USB_WRITE_SIZE = 16384;
    
    /**
     * The device that this connection represents.
     */
    private UsbDevice device = null;

    /**
     * The manager that will be used to negotiate with the device.
     */
    private UsbManager manager = null;

    /**
     * An optional requestor to ask the user for permission to access the USB device.
     */
    private UsbPermissionRequestor requestor = null;
    
    /**
     * Serial Number
     */
    private String serialNumber = "";

    /**
     * Device's attributes
     */
    private Map<String, String> connectionAttributes; 
    
    /**
     * Constructor for UsbConnection that immediately loads the device's attributes.
     *
     * @param manager The manager that will be used to negotiate with the connection.
     * @param device The device the connection will represent.
     */
    public UsbConnection(UsbManager manager, UsbDevice device) {
        // Defaults: wait up to 5000 ms for a response and 500 ms for more data.
        this(manager, device, 5000, 500);
    }

    /**
     * Constructor for UsbConnection that immediately loads the device's attributes.
     *
     * @param manager The manager that will be used to negotiate with the device.
     * @param device The device to use in the connection.
     * @param maxTimeoutForRead The maximum time (in milliseconds) to wait to receive a response
     * over the connection.
     * @param timeToWaitForMoreData The time to wait (in milliseconds) for more data in between
     * receiving responses over the connection.
     */
    public UsbConnection(UsbManager manager, UsbDevice device, int maxTimeoutForRead, int timeToWaitForMoreData){
    	
    	super();
        this.manager = manager;
        this.device = device;
        this.zebraConnector = new UsbZebraConnectorImpl(this.manager, this.device);
        this.maxTimeoutForRead = maxTimeoutForRead;
        this.timeToWaitForMoreData = timeToWaitForMoreData;

        // loadDeviceMap opens and closes the device. Its ConnectionException is swallowed so
        // construction never fails on it. If the device ID load throws, connectionAttributes stays
        // null and serialNumber stays "".
        try {
            loadDeviceMap();
        } catch (ConnectionException e) {}
    }

    /**
     * Returns "" for card printers, and also when the query fails or gets an empty reply. It opens
     * the connection itself and always closes it again, even after an error.
     */
    private String getSerialNumberFromDevice() {
        String serialNumber = "";
        // Get USB Serial number from the device if it is other than CARD
        if (!UsbUtils.isCardPrinter(connectionAttributes)) {
            try {
                open();
                // getvar query for the unique id, terminated by CR LF.
                String command = "! U1 getvar \"device.unique_id\"\r\n";
                write(command.getBytes());
                String response = new String(read());
                if (response.isEmpty() == false){
                    serialNumber = StringUtilities.stripQuotes(response);
                }
            } catch (ConnectionException error) {
                //Ignored; an empty serial number is returned if it couldn't be retrieved
            } finally {
                try {
                    close();
                } catch (ConnectionException error1) {
                    //Ignored; a failure to close doesn't affect the result
                }
            }
        }
        return serialNumber;
    }

    /**
     * Load the Usb device information map, including the device name,
     * manufacturer, model number and serial number.
     *
     * @throws ConnectionException
     *             if communication failure occurs.
     */
    private Map<String, String> loadDeviceIdMap(String symbolicName) throws ConnectionException {
        // LinkedHashMap keeps insertion order: symbolic name attributes first, then pid and vid,
        // then the device ID attributes.
        Map<String, String> map = new LinkedHashMap<String, String>();

        UsbUtils.addSymbolicNameAttributesToMap(symbolicName, map);
        // IDs are stored as decimal strings, e.g. product id 0x0100 becomes "256".
        map.put("pid", Integer.toString(this.device.getProductId()));
        map.put("vid", Integer.toString(this.device.getVendorId()));

        try {
            // The device ID request needs an open, claimed connection. The finally block closes it
            // even when that request throws, and the exception still propagates.
            open();
            // The cast holds because this connection's connector only creates ZebraUsbSocket
            // instances.
            UsbUtils.addDeviceIdAttributesToMap(map, ((ZebraUsbSocket) this.commLink).getDeviceIdString());
            // For ZMotif printers, the SERIAL_NUMBER from the device ID is replaced in place by
            // its decoded form.
            if ( UsbUtils.isZMotifPrinter(map) ) {
                String serialNumber = UsbUtils
                        .decodeZmotifSerialNumber(map.get("SERIAL_NUMBER"));
                map.put("SERIAL_NUMBER", serialNumber);
            }
        } finally {
            close();
        }
        return map;
    }
    
    /**
     * Loads all the device's attributes to a map
     * @throws ConnectionException if communication fails.
     */
    private void loadDeviceMap() throws ConnectionException {
        // The attributes must be loaded first, because loadSerialNumber reads them and may reopen
        // the device for non-card printers.
        connectionAttributes = loadDeviceIdMap(getDeviceName());
        loadSerialNumber();
    }
    /**
    * Load the Usb device serial number
    */
    private void loadSerialNumber() 
    {                 
        // The serial number comes from the first source that gives one: the device ID's
        // SERIAL_NUMBER, then a getvar query, then MODEL. If MODEL is also absent, null is stored.
        serialNumber = connectionAttributes.get("SERIAL_NUMBER");
        if( null == serialNumber || serialNumber.isEmpty() ) 
        {
            //Get serial number from the device if system device doesn't give it or give empty serial number
            serialNumber = getSerialNumberFromDevice();
            if (serialNumber.isEmpty())
            {
                //Fall back to the model name
                serialNumber = connectionAttributes.get("MODEL");
            }
            // The chosen value is written back so getConnectionAttributes and getSerialNumber
            // agree.
            connectionAttributes.put("SERIAL_NUMBER", serialNumber);              
        }
    }
    
    /**
     * Provides all the device's attributes
     * @return Map containing the device attributes
     */
    public Map<String, String> getConnectionAttributes()
    {
        // Returns the live map held by this connection, or null if loading failed in the
        // constructor.
        return this.connectionAttributes;
    }

    /**
     * Gets the {@link ConnectionReestablisher} that can be used to
     * reestablish this type of connection in the face of communication errors.
     *
     * @param retryInterval the retry interval in milliseconds
     * @return the connection reestablisher.
     */
    @Override
    public ConnectionReestablisher getConnectionReestablisher(long retryInterval) {
        // Card printers get a reestablisher loaded through ReflectionUtil. All other printers get
        // UsbConnectionReestablisher.
        if (UsbUtils.isCardPrinter(connectionAttributes)) {
            return ReflectionUtil.loadUsbCardConnectionReestablisher(this, retryInterval);
        } else {
            return new UsbConnectionReestablisher(this, retryInterval);
        }
    }

    /**
     * Gets the name of the USB device connected to by this instance.
     * 
     * @return the name of the USB device connected to by this instance.
     */
    public String getDeviceName() {
        return device.getDeviceName();
    }

    /**
     * Gets the device usb manager this instance is using to communicate.
     * 
     * @return the device usb manager this instance is using to communicate.
     */
    public UsbManager getManager() {
        return manager;
    }

    /**
     * @return a Connection's manufacturer
     */
    @Override
    public String getManufacturer() {
        // Returns "" when the attributes were not loaded or are empty. It can still return null if
        // the map has no "MFG" key.
        if (connectionAttributes != null && connectionAttributes.size() > 0) {
            return connectionAttributes.get("MFG");
        } else {
            return "";
        }
    }

    /**
     * Gets the requestor for this instance. Can be <code>null</code>.
     * 
     * @return the requestor for this instance.
     */
    public UsbPermissionRequestor getRequestor() {
        return requestor;
    }

    /**
     * Returns the serial number.
     * 
     * @return the serial number.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Retrieve the connection's name.
     *
     * @return The simple name of the connection.
     */
    @Override
    public String getSimpleConnectionName() {
        return getDeviceName();
    }

    /**
     * Returns the string representation of the Usb connection.
     *
     * @return The string representation of the usb connection.
     */
    @Override
    public String toString() {
        return "USB:" + getDeviceName();
    }

    /**
     * For maxRead above 1, one stream read fills a buffer of exactly maxRead bytes. The returned
     * array always has that length, and bytes not received stay zero. A maxRead of 1 or less is
     * passed to the base class.
     */
    @Override
    public byte[] read(int maxRead) throws ConnectionException {

        byte[] readBuffer;

        if (maxRead > 1) {

            readBuffer = new byte[maxRead];

            try {
                this.commLink.getInputStream().read(readBuffer);
            } catch (IOException e) {
                // The original IOException is kept as the cause.
                throw new ConnectionException(e.getLocalizedMessage(), e);
            }

        } else {

            readBuffer = super.read(maxRead);
        }

        return readBuffer;
    }

    /**
     * Assigns a device usb permission requestor to this instance.
     * 
     * @param requestor
     *            the permission requestor to assign.
     */
    public void setRequestor(UsbPermissionRequestor requestor) {
        this.requestor = requestor;
    }

    @Override
    public void write(byte[] data, int offset, int count) throws ConnectionException {
        // For card printers the write limit is set to 16384 bytes before every write, so each
        // chunk stays within that size.
        if (UsbUtils.isCardPrinter(this.connectionAttributes)) {
            setMaxDataToWrite(MAX_CARD_USB_WRITE_SIZE);
        }
        super.write(data, offset, count);
    }
}
