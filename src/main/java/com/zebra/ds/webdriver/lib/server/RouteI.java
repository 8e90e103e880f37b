package com.zebra.ds.webdriver.lib.server;

/**
 * This interface defines how a route or the processing for the route needs to be defined.
 */
public interface RouteI {

    /**
     * Get the Handler for this route. This will give the core engine the potential to forward the request
     */
    RequestHandlerI getHandler();

    /**
     * Return the path for this route which is not only a simple element.
     * It can be a search pattern or a regular expression that will be applied (for protocols that support such a
     * functionality over their routes.
     *
     * @return route expression
     */
    String getPath();
}
