package com.zebra.sdk.comm;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.zebra.sdk.comm.internal.ZebraSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Establishes a socket connection over usb.
 */
class ZebraUsbSocket implements ZebraSocket {
    private UsbDevice device;
    private UsbManager usbManager;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint outEndpoint;
    private UsbEndpoint inEndpoint;
    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * Constructor that assigns the passed in values for the device and manager
     * it should utilize.
     *
     * @param manager The Android USB Manager.
     * @param device The Android USB Device the connection will utilize.
     */
    public ZebraUsbSocket(UsbManager manager, UsbDevice device) {
        this.device = device;
        this.usbManager = manager;

    }

    /**
     * Closes the USB connection and then releases the claimed interface.
     */
    public void close(){
        connection.close();
        connection.releaseInterface(usbInterface);
    }

    /**
     * Attempts to open a socket to the USB device utilizing endpoints.
     *
     * @throws IOException
     *             Thrown if the connection cannot be established.
     */
    public void connect() throws IOException{
        // Only the device's first interface is used.
        usbInterface = device.getInterface(0);

        // Only bulk endpoints are taken, one OUT and one IN. If several match, the last of each
        // direction wins.
        for(int i = 0; i < usbInterface.getEndpointCount(); i++){
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if(endpoint.getDirection() == UsbConstants.USB_DIR_OUT && endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK){
                outEndpoint = endpoint;
            }else if(endpoint.getDirection() == UsbConstants.USB_DIR_IN && endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK){
                inEndpoint = endpoint;
            }
        }

        connection = usbManager.openDevice(device);
        // Without the user's permission for the device there is no connection to claim with.
        if (connection == null) {
            throw new IOException("Failed to open USB device");
        }
        // With force set to true, any kernel driver bound to the interface is detached so the
        // claim can succeed.
        if (!connection.claimInterface(usbInterface, true)){
            throw new IOException("Failed to claim USB interface");
        }
        // The streams are created only after the interface has been claimed.
        outputStream = new UsbOutputStream(connection, outEndpoint);
        inputStream = new UsbInputStream(connection, inEndpoint);
    }

    protected String getDeviceIdString() throws ConnectionException {
        byte[] buffer = new byte[256];
        int bytesRead = -1;
        String deviceIdString = null;

        // Device ID request; the first two bytes of the response hold its length
        bytesRead = connection.controlTransfer(0xA1, 0, 0, 0, buffer, buffer.length, 2000);
        if (bytesRead > 0) {
            // Skips the two length bytes. For example, 50 bytes read give a 48-character string
            // built with the default charset.
            deviceIdString = new String(buffer, 2, (bytesRead - 2));
        } else {
            throw new ConnectionException("Unable to retrieve Device ID");
        }

        return deviceIdString;
    }
    
    @Override
    public InputStream getInputStream(){
        return this.inputStream;
    }

    /**
     * Gets the output stream.
     */
    public OutputStream getOutputStream(){
        return this.outputStream;
    }

    /**
     * Changes the timeout for reading.
     * @param readTimeout the read timeout.
     */
    @Override
    public void setReadTimeout(int readTimeout) {
        // The cast relies on connect() always creating a UsbInputStream.
        ((UsbInputStream) this.inputStream).setReadTimeout(readTimeout);
    }

}
