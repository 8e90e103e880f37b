/*
 * Returns a fixed page asking the user to accept the certificate, with a full-size frame that
 * loads the ssl_support address over HTTPS on localhost, built by HttpResponses.createResponse.
 */
package com.zebra.ds.webdriver.core.driver;

import fi.iki.elonen.NanoHTTPD;
import com.zebra.ds.webdriver.core.driver.responses.HttpResponses;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

final class SslPromptRequestHandler implements WebDriverServer.RouteHandler {

  @Override
  public Response handle(IHTTPSession session) {
    return HttpResponses.createResponse(session, "<html><body>Please accept the certificat below." +
            "<iframe width=\"100%\" height=\"100%\" src=\"https://localhost:9101/ssl_support\">" +
            "</iframe></body></html>", "text/plain");
  }
}
