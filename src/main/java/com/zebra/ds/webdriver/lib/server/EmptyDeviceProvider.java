/*
 * A provider with no devices: it lists an empty array and returns null for any stream request, and
 * it keeps only the ServerI given at construction.
 */
package com.zebra.ds.webdriver.lib.server;

import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.DeviceProviderI;
import com.zebra.ds.webdriver.lib.IOStream;

class EmptyDeviceProvider implements DeviceProviderI {

    final ServerI owner;

    EmptyDeviceProvider(ServerI owner) {
        this.owner = owner;

    }
    @Override
    public DeviceI[] getAvailableDevices() {
        // A new zero-length array is returned on each call, never null, so callers can loop over
        // it without a null check.
        return new DeviceI[0];
    }

    @Override
    public IOStream getIOStream(DeviceI targetDevice) {
        return null;
    }
}
