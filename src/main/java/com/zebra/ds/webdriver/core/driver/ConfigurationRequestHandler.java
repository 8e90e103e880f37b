package com.zebra.ds.webdriver.core.driver;

import com.zebra.ds.webdriver.core.driver.request.BaseRequest;
import com.zebra.ds.webdriver.core.driver.responses.HttpResponses;

import e.b.a.a.c_2;
import e.b.a.a.c.d_2;

/**
 * Handles a request for the configuration received from the application.
 */
final class ConfigurationRequestHandler implements WebDriverServer.RouteHandler {

  @Override
  public d_2 handle(c_2 session) {
    String origin = (String) session.a().get("origin");
    // A missing configuration is answered before any request is built.
    if (WebDriverServer.configuration == null) {
      return HttpResponses.createInternalErrorResponse("No Configuration received from application", origin);
    }
    try {
      return RequestHandlers.handleApplicationConfig(new BaseRequest(session), WebDriverServer.configuration);
    } catch (Exception e) {
      WebDriverServer.log.error(e.getMessage(), e);
      // Unlike the missing-configuration case, this error goes through d_2.c and carries no
      // origin.
      return d_2.c(e.getMessage());
    }
  }
}
