/*
 * Both methods work on DeviceI values; EmptyDeviceProvider is an implementation that reports no
 * devices and returns null streams.
 */
package com.zebra.ds.webdriver.lib;

/**
 * A source of devices: lists the devices it can reach and opens a stream to one of them.
 */
public interface DeviceProviderI {

    DeviceI[] getAvailableDevices();

    IOStream getIOStream(DeviceI device);
}
