/*
 * Serves the device-list route by returning whatever RequestHandlers.handleDeviceList makes of the
 * session, unchanged.
 */
package com.zebra.ds.webdriver.core.driver;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Delegates the request to {@link RequestHandlers}.
 */
final class DeviceListRequestHandler implements WebDriverServer.RouteHandler {
  /**
   * Nothing is caught here; failures are left to RequestHandlers.handleDeviceList.
   */
  @Override public Response handle(IHTTPSession session) {
    return          RequestHandlers.handleDeviceList(session);
  }
}
