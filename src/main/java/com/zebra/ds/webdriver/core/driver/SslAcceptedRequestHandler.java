/*
 * Answers its route with a fixed plain-text message saying the SSL certificate was accepted and
 * the client should retry, built by HttpResponses.createResponse from the session.
 */
package com.zebra.ds.webdriver.core.driver;

import fi.iki.elonen.NanoHTTPD;
import com.zebra.ds.webdriver.core.driver.responses.HttpResponses;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

final class SslAcceptedRequestHandler implements WebDriverServer.RouteHandler {

  @Override
  public Response handle(IHTTPSession session) {
    return HttpResponses.createResponse(session, "SSL Certificate Has been accepted. Retry connection.", "text/plain");
  }
}
