package com.zebra.ds.webdriver.core.driver;

import com.zebra.ds.webdriver.core.driver.responses.HttpResponses;

import e.b.a.a.c_2;
import e.b.a.a.c.d_2;

/**
 * Always sends the same plain-text reply, whatever the request holds.
 */
final class SslAcceptedRequestHandler implements WebDriverServer.RouteHandler {

  @Override
  public d_2 handle(c_2 session) {
    return HttpResponses.createResponse(session, "SSL Certificate Has been accepted. Retry connection.", "text/plain");
  }
}
