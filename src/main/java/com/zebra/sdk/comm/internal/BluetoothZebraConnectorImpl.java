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
 * factory for Zebra Bluetooth connections.
 */
public class BluetoothZebraConnectorImpl implements ZebraConnector {

	private String macAddress;
	private String channelId = "00001101-0000-1000-8000-00805F9B34FB";

	/**
	 * Constructor for the class.
	 * @param macAddress The MAC address for the Bluetooth device.
	 * @param channel The channel to connect to.
	 */
	public BluetoothZebraConnectorImpl(String macAddress, ConnectionChannel channel){

		this.macAddress = macAddress;
		// Only STATUS_CHANNEL changes the UUID; any other value, including null, keeps the
		// default.
		if(channel==ConnectionChannel.STATUS_CHANNEL){
			channelId = "AEB33570-0B7B-11E3-8FFD-0800200C9A66";
		}
	}

	/**
	 * Opens a socket to a Zebra device using the public Bluetooth API.
	 * 
	 * @return The opened socket.
	 * @throws ConnectionException if no socket could be established.
	 */
	@Override
	public ZebraSocket open() throws ConnectionException {

		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(this.macAddress);
			// Secure RFCOMM socket, which requires an authenticated link to the remote device.
			BluetoothSocket btLink = bluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString(channelId));

			ZebraSocket socket = new ZebraBluetoothSocket(btLink);

			socket.connect();

			return socket;

		} catch (IOException e) {
			// An IOException from socket creation or connect becomes a ConnectionException
			// carrying only its message.
			throw new ConnectionException(e.getMessage());
		}
	}

}
