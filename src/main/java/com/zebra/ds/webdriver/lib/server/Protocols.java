/*
 * Groups the URL schemes a server can be reached through.
 */
package com.zebra.ds.webdriver.lib.server;

public interface Protocols {

    enum Scheme {
        HTTP,
        HTTPS
    }

}
