/*
 * Serves the default-device route by passing the raw session to RequestHandlers.handleDeviceInfo.
 * Any exception is logged and answered with an internal error response that carries the
 * exception's message and the request's origin header.
 */
package com.zebra.ds.webdriver.core.driver;

import fi.iki.elonen.NanoHTTPD;
import com.zebra.ds.webdriver.core.driver.responses.HttpResponses;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Handles a request for the default device of a type.
 */
final class DefaultDeviceRequestHandler implements WebDriverServer.RouteHandler {
  @Override public Response handle(IHTTPSession session) {
    // The session is passed on as is, without building a request object here.
    String origin = session.getHeaders().get("origin");
    try {
      return RequestHandlers.handleDeviceInfo(session);
    } catch (Exception e) {
      WebDriverServer.log.error(e.getMessage(), e);
      // Any exception becomes an internal error response for the origin.
      return HttpResponses.createInternalErrorResponse(e.getMessage(), origin);
    }
  }
}
