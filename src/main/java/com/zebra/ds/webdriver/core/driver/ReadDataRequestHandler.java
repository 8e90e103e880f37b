package com.zebra.ds.webdriver.core.driver;

import com.zebra.ds.webdriver.core.driver.responses.HttpResponses;

import e.b.a.a.c_2;
import e.b.a.a.c.d_2;

/**
 * Handles a request that reads data from a device.
 */
final class ReadDataRequestHandler implements WebDriverServer.RouteHandler {
  @Override public d_2 handle(c_2 session) {
    // The session is passed on as is, without building a request object here.
    String origin = (String) session.a().get("origin");
    try {
      return RequestHandlers.handleReadRequest(session);
    } catch (Exception e) {
      WebDriverServer.log.error(e.getMessage(), e);
      // Any exception becomes an internal error response for the origin.
      return HttpResponses.createInternalErrorResponse(e.getMessage(), origin);
    }
  }
}
