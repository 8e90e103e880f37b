/*
 * Minimal server contract where only the name is required. By default a server has no routes. Its
 * device provider is a new EmptyDeviceProvider, built for this server each time it is asked for.
 */
package com.zebra.ds.webdriver.lib.server;

import com.zebra.ds.webdriver.lib.DeviceProviderI;

/**
 * This interface defines the basic structure needed for a micro / webdriver rest web server.
 * It defines the components through after routes to reach them.
 */
public interface ServerI {

    default RouteI[] getRoutes() {
        return new RouteI[0];
    }
    default  DeviceProviderI getDeviceProvider() {
         return new EmptyDeviceProvider(this);
    }

    String getName();
}
