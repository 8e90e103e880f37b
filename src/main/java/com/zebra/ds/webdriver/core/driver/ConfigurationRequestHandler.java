package com.zebra.ds.webdriver.core.driver;

import fi.iki.elonen.NanoHTTPD;
import com.zebra.ds.webdriver.core.driver.request.BaseRequest;
import com.zebra.ds.webdriver.core.driver.responses.HttpResponses;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Handles a request for the configuration received from the application.
 */
final class ConfigurationRequestHandler implements WebDriverServer.RouteHandler {

  @Override
  public Response handle(IHTTPSession session) {
    String origin = session.getHeaders().get("origin");
    // A missing configuration is answered before any request is built.
    if (WebDriverServer.configuration == null) {
      return HttpResponses.createInternalErrorResponse("No Configuration received from application", origin);
    }
    try {
      return RequestHandlers.handleApplicationConfig(new BaseRequest(session), WebDriverServer.configuration);
    } catch (Exception e) {
      WebDriverServer.log.error(e.getMessage(), e);
      // Unlike the missing-configuration case, this error goes through newFixedLengthResponse(text) and carries no
      // origin.
      return NanoHTTPD.newFixedLengthResponse(e.getMessage());
    }
  }
}
