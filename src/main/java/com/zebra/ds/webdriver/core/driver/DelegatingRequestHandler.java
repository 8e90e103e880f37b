package com.zebra.ds.webdriver.core.driver;

import e.b.a.a.c_2;
import e.b.a.a.c.d_2;

/**
 * Delegates the request to {@link RequestHandlers}.
 */
final class DelegatingRequestHandler implements WebDriverServer.RouteHandler {
  /**
   * Nothing is caught here; failures are left to RequestHandlers.handleRequest.
   */
  @Override public d_2 handle(c_2 session) {
    return          RequestHandlers.handleRequest(session);
  }
}
