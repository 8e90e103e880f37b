/*
 * Marker type for context data passed to request handlers.
 */
package com.zebra.ds.webdriver.lib.server;

public interface RequestContext {
}
