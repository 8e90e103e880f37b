package com.zebra.ds.webdriver.core.driver;

import com.zebra.ds.webdriver.core.driver.request.DeviceRequest;
import com.zebra.ds.webdriver.core.driver.responses.HttpResponses;

import e.b.a.a.c_2;
import e.b.a.a.c.d_2;

/**
 * Handles a device read request; failures become an error response for the request's origin.
 */
final class DeviceRequestHandler implements WebDriverServer.RouteHandler {
  @Override public d_2 handle(c_2 session) {
    // The origin is read before the try so the error response can carry it.
    String origin = (String) session.a().get("origin");
    try {
      return RequestHandlers.handleRead(new DeviceRequest(session));
    } catch (Exception e) {
      WebDriverServer.log.error(e.getMessage(), e);
      return HttpResponses.createInternalErrorResponse(e.getMessage(), origin);
    }
  }
}
