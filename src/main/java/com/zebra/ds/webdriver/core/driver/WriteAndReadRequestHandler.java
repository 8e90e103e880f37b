/*
 * Serves the write-then-read route: a WriteRequest built from the session goes to
 * RequestHandlers.handleWriteThenRead. Any exception is logged and turned into an internal error
 * response for the request's origin.
 */
package com.zebra.ds.webdriver.core.driver;

import fi.iki.elonen.NanoHTTPD;
import com.zebra.ds.webdriver.core.driver.request.WriteRequest;
import com.zebra.ds.webdriver.core.driver.responses.HttpResponses;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Handles a request that writes data to a device and then reads from it.
 */
final class WriteAndReadRequestHandler implements WebDriverServer.RouteHandler {
  @Override public Response handle(IHTTPSession session) {
    String origin = session.getHeaders().get("origin");
    try {
      // The write and the read happen in one call; a failure in either reaches this catch.
      return RequestHandlers.handleWriteThenRead(new WriteRequest(session));
    } catch (Exception e) {
      WebDriverServer.log.error(e.getMessage(), e);
      // The message uses the same prefix as a plain write failure.
      return HttpResponses.createInternalErrorResponse("Failed to write to device: " + e.getMessage(), origin);
    }
  }
}
