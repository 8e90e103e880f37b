package com.zebra.ds.webdriver.core.driver;

import com.zebra.ds.webdriver.core.driver.request.BaseRequest;
import com.zebra.ds.webdriver.core.driver.responses.HttpResponses;

import e.b.a.a.c_2;
import e.b.a.a.c.d_2;

/**
 * Handles a conversion request built from the session.
 */
final class RequestDataHandler implements WebDriverServer.RouteHandler {
  @Override public d_2 handle(c_2 session) {
    // The origin is read outside the try so the catch can use it.
    String origin = (String) session.a().get("origin");
    try {
      return RequestHandlers.handleConvert(new BaseRequest(session));
    } catch (Exception e) {
      WebDriverServer.log.error(e.getMessage(), e);
      // Any exception becomes an internal error response with its message.
      return HttpResponses.createInternalErrorResponse(e.getMessage(), origin);
    }
  }
}
