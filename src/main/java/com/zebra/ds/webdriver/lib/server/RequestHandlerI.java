package com.zebra.ds.webdriver.lib.server;

/**
 * This interface is used to implement the request processing. It is forwarded to the underlying handler for processing.
 */
public interface RequestHandlerI {

    /**
     * This method processes the request in whatever way needed and provides information on additional protocol dependent
     * information that can be extracted from the producer of the request.
     * @param requestContext    Additional context information
     * @param protocol          Protocol which was used to access/call this handler method.
     * @return                  the Result of the processing which might not only be just a simple value. However the underlying
     *                          part will know on how to deal with it.
     */
    ResultI handle(RequestContext requestContext, Protocols protocol);
}
