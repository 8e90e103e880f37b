/*
 * Serves a route backed by a RouteI: the route's handler is called with a fresh EmptyPlugin and a
 * BaseRequest built from the session, and its result is wrapped by
 * HttpResponses.createResultResponse. Only IOException and ResponseException are caught; they are
 * logged and answered with a fixed internal error message. Any other exception propagates to the
 * caller.
 */
package com.zebra.ds.webdriver.core.driver;

import fi.iki.elonen.NanoHTTPD;
import com.zebra.ds.webdriver.core.driver.request.BaseRequest;
import device.plugin.EmptyPlugin;
import com.zebra.ds.webdriver.core.driver.responses.HttpResponses;
import com.zebra.ds.webdriver.lib.server.RequestHandlerI;
import com.zebra.ds.webdriver.lib.server.RouteI;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.ResponseException;

import java.io.IOException;

/**
 * Passes the session's request to the {@link RequestHandlerI} of a {@link RouteI}
 * and wraps its result in a response.
 */
final class PluginRequestHandler implements WebDriverServer.RouteHandler {
  /**
   * The handler is taken once, at construction, so a later change on the route is not seen.
   */
  final RouteI route;
  /**
   * handle calls this field on every request, never route.getHandler().
   */
  RequestHandlerI handler;

  PluginRequestHandler(final RouteI route) {
    this.route = route;
    this.handler = route.getHandler();
  }

  @Override
  public Response handle(IHTTPSession session) {
    // The request passed on is built from the session.
    try {
      // Each request gets its own EmptyPlugin instance.
      return HttpResponses.createResultResponse(session, handler.handle(new EmptyPlugin(), new BaseRequest(session)));
    }
    catch (IOException | ResponseException e) {
      // The same fixed message is returned whether BaseRequest or the handler threw, so the actual
      // cause appears only in this log entry.
      WebDriverServer.log.error(e.getMessage(), e);
    }
    // Reached only after an IOException or ResponseException is logged. The origin comes from the "origin" entry
    // of session.getHeaders().
    return HttpResponses.createInternalErrorResponse("Failed to create RequestData from session", session.getHeaders().get("origin"));
  }
}
