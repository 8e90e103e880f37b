package com.zebra.ds.webdriver.core.driver;

import com.zebra.ds.webdriver.core.driver.responses.HttpResponses;

import e.b.a.a.c_2;
import e.b.a.a.c.d_2;

final class SslPromptRequestHandler implements WebDriverServer.RouteHandler {

  @Override
  public d_2 handle(c_2 session) {
    // The frame address is fixed in this string. The body is HTML but is sent with type
    // "text/plain".
    return HttpResponses.createResponse(session, "<html><body>Please accept the certificat below." +
            "<iframe width=\"100%\" height=\"100%\" src=\"https://localhost:9101/ssl_support\">" +
            "</iframe></body></html>", "text/plain");
  }
}
