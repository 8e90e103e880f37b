package com.zebra.ds.webdriver.lib.server;

import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.DeviceProviderI;
import com.zebra.ds.webdriver.lib.IOStream;

class DefaultDeviceProvider2 implements DeviceProviderI {

    final ServerI owner;

    DefaultDeviceProvider2(ServerI owner) {
        this.owner = owner;

    }
    @Override
    public DeviceI[] getAvailableDevices() {
        return new DeviceI[0];
    }

    @Override
    public IOStream getIOStream(DeviceI targetDevice) {
        return null;
    }
}
