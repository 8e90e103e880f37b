/*
 * Serves a device read route: wraps the HTTP session in a DeviceRequest and returns whatever
 * RequestHandlers.handleRead produces.
 */
package com.zebra.ds.webdriver.core.driver;

import fi.iki.elonen.NanoHTTPD;
import com.zebra.ds.webdriver.core.driver.request.DeviceRequest;
import com.zebra.ds.webdriver.core.driver.responses.HttpResponses;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Handles a device read request; failures become an error response for the request's origin.
 */
final class DeviceRequestHandler implements WebDriverServer.RouteHandler {
  @Override public Response handle(IHTTPSession session) {
    // Read before the try so the error response can still carry the request's origin when building
    // the request or the read fails.
    String origin = session.getHeaders().get("origin");
    try {
      return RequestHandlers.handleRead(new DeviceRequest(session));
    } catch (Exception e) {
      WebDriverServer.log.error(e.getMessage(), e);
      return HttpResponses.createInternalErrorResponse(e.getMessage(), origin);
    }
  }
}
