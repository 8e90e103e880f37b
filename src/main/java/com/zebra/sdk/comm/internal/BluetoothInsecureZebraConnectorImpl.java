package com.zebra.sdk.comm.internal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.zebra.sdk.comm.ConnectionChannel;
import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;
import java.util.UUID;

/**
 * This class implements the ZebraConnector interface and acts as an abstracted
 * factory for Zebra Bluetooth Insecure connections.
 * 
 */
public class BluetoothInsecureZebraConnectorImpl implements ZebraConnector {

	private String macAddress;
	/**
	 * Default service UUID, replaced only when the constructor is given STATUS_CHANNEL.
	 */
	private String channelId = "00001101-0000-1000-8000-00805F9B34FB";

	/**
	 * Constructor for the class.
	 * @param macAddress The MAC address for the Bluetooth device.
	 * @param channel The channel to connect to.
	 */
	public BluetoothInsecureZebraConnectorImpl(String macAddress, ConnectionChannel channel){

		this.macAddress = macAddress;
		// Any other channel, including null, keeps the default UUID.
		if(channel==ConnectionChannel.STATUS_CHANNEL){
			channelId = "AEB33570-0B7B-11E3-8FFD-0800200C9A66";
		}
	}
	
	/**
	 * The Bluetooth adapter way to get a socket to a Zebra device.
	 * @return The created socket on success.
	 * @throws ConnectionException If the socket cannot be opened.
	 */
	private ZebraSocket tryPublicApiWay() throws ConnectionException{
		
		// try to open a bluetooth connection the public api way

    	try {
    		
	    	BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    	BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(this.macAddress);
			// Insecure RFCOMM socket: unlike BluetoothZebraConnectorImpl, it does not require an
			// authenticated link.
			BluetoothSocket btLink = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString(channelId));
			
			ZebraSocket socket = new ZebraBluetoothSocket(btLink);

			socket.connect();
			
			return socket;
		
		} catch (IOException e) {
            // Only the message of the IOException is kept.
            throw new ConnectionException(e.getMessage());
        }   
	}
	
	/**
	 * Gets a socket to a Zebra device.
	 * 
	 * @return The opened socket.
	 * @throws ConnectionException if no socket could be established.
	 */
	public ZebraSocket open() throws ConnectionException {
        return tryPublicApiWay();
	}

}
