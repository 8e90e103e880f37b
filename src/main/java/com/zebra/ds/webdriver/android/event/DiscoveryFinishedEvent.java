package com.zebra.ds.webdriver.android.event;

/**
 * Event notifying when discovery has finished (from the Zebra Discovery API)
 */
public class DiscoveryFinishedEvent {

    private String discoveryType;

    /**
     * DefaultDeviceProvider acts only on NETWORK_DISCOVERY and BLUETOOTH_DISCOVERY and ignores any
     * other type.
     */
    public DiscoveryFinishedEvent(String discoveryType) {

        this.discoveryType = discoveryType;
    }

    /**
     * @return String discoveryType
     */
    public String getDiscoveryType() {
        return discoveryType;
    }

}
