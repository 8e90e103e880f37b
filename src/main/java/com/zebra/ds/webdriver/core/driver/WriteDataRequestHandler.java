/*
 * Serves the write route: builds a WriteRequest from the session and returns the result of
 * RequestHandlers.handleWrite.
 */
package com.zebra.ds.webdriver.core.driver;

import fi.iki.elonen.NanoHTTPD;
import com.zebra.ds.webdriver.core.driver.request.WriteRequest;
import com.zebra.ds.webdriver.core.driver.responses.HttpResponses;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Handles a request that writes data to a device.
 */
final class WriteDataRequestHandler implements WebDriverServer.RouteHandler {
  @Override public Response handle(IHTTPSession session) {
    // Captured outside the try so any failure, including building the WriteRequest, yields an
    // internal-error response prefixed with "Failed to write to device: " for the caller's origin.
    String origin = session.getHeaders().get("origin");
    try {
      return RequestHandlers.handleWrite(new WriteRequest(session));
    } catch (Exception e) {
      WebDriverServer.log.error(e.getMessage(), e);
      return HttpResponses.createInternalErrorResponse("Failed to write to device: " + e.getMessage(), origin);
    }
  }
}
