/*
 * Describes a device by the text fields it reports about itself.
 */
package com.zebra.ds.webdriver.lib;

public interface DeviceI {

    String getConnection();

    String getId();

    String getManufacturer();

    String getName();

    String getProvider();

    String getType();

}
