/*
 * Serves a conversion route: it builds a BaseRequest from the HTTP session, passes it to
 * RequestHandlers.handleConvert and returns that response. Any failure is logged and turned into
 * an internal error response addressed to the caller's origin.
 */
package com.zebra.ds.webdriver.core.driver;

import fi.iki.elonen.NanoHTTPD;
import com.zebra.ds.webdriver.core.driver.request.BaseRequest;
import com.zebra.ds.webdriver.core.driver.responses.HttpResponses;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Handles a conversion request built from the session.
 */
final class ConvertRequestHandler implements WebDriverServer.RouteHandler {
  @Override public Response handle(IHTTPSession session) {
    // The origin is read outside the try so the catch can use it.
    String origin = session.getHeaders().get("origin");
    try {
      // Because the BaseRequest is built inside the try, a session that cannot be read also yields
      // the error response.
      return RequestHandlers.handleConvert(new BaseRequest(session));
    } catch (Exception e) {
      WebDriverServer.log.error(e.getMessage(), e);
      // Any exception becomes an internal error response with its message.
      return HttpResponses.createInternalErrorResponse(e.getMessage(), origin);
    }
  }
}
