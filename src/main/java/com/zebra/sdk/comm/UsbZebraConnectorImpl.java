package com.zebra.sdk.comm;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.zebra.sdk.comm.internal.ZebraConnector;
import com.zebra.sdk.comm.internal.ZebraSocket;

import java.io.IOException;

/**
 * This class implements the ZebraConnector interface and acts as an abstracted
 * factory for Zebra USB connections.
 */
class UsbZebraConnectorImpl implements ZebraConnector {
	private UsbManager manager;
	private UsbDevice device;
	
	/**
	 * Constructor for the class.
	 * @param manager The Android USB Manager.
	 * @param device The Android USB Device the connection will utilize.
	 */
	public UsbZebraConnectorImpl(UsbManager manager, UsbDevice device){
		this.manager = manager;
		this.device = device;
	}
	
	/**
	 * Attempts to open a Zebra usb socket(an interface between the program and the printer).
	 *
	 * @return The opened socket assuming a successful connection.
	 * @throws ConnectionException Thrown if the connection cannot be opened.
	 */
	public ZebraSocket open() throws ConnectionException{
	    // Every open creates a new socket, so nothing is reused between opens.
	    ZebraSocket socket = new ZebraUsbSocket(this.manager, this.device);

		try {
			socket.connect();
		} catch (IOException e) {
			// The IOException's message and cause are dropped; callers only see this generic
			// message.
			throw new ConnectionException("Cannot open USB Connection");
		}

		return socket;
	}
}
