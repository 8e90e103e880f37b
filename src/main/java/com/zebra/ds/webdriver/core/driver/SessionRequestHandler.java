package com.zebra.ds.webdriver.core.driver;

import com.zebra.ds.webdriver.core.driver.request.BaseRequest;
import com.zebra.ds.webdriver.core.driver.responses.HttpResponses;
import com.zebra.ds.webdriver.lib.server.RequestHandlerI;
import com.zebra.ds.webdriver.lib.server.RouteI;

import e.b.a.a.c_2;
import e.b.a.a.c.d_2;
import e.b.a.a.e_2.a_2;

import java.io.IOException;

/**
 * Passes the session's request to the {@link RequestHandlerI} of a {@link RouteI}
 * and wraps its result in a response.
 */
final class SessionRequestHandler implements WebDriverServer.RouteHandler {
  /**
   * The handler is taken once, at construction, so a later change on the route is not seen.
   */
  final RouteI device;
  RequestHandlerI deviceHandler;

  SessionRequestHandler(final RouteI deviceRoute) {
    this.device = deviceRoute;
    this.deviceHandler = device.getHandler();
  }

  @Override
  public d_2 handle(c_2 session) {
    // The request passed on is built from the session.
    try {
      BaseRequest base = new BaseRequest(session);
      return HttpResponses.createResultResponse(session, deviceHandler.handle(new c.c.a.b.a.a.a_2(), base));
    }
    catch (IOException | a_2 e) {
      WebDriverServer.log.error(e.getMessage(), e);
    }
    // Reached only after an IOException or a_2 is logged. The origin comes from the "origin" entry
    // of session.a().
    return HttpResponses.createInternalErrorResponse("Failed to create RequestData from session", (String) session.a().get("origin"));
  }
}
