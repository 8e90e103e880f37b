/*
 * Builds NanoHTTPD responses that all carry CORS headers. The preflight reply allows any origin.
 * Every other builder echoes the caller's Origin header, or an origin the caller passes in, and
 * allows credentials. Success builders also add nosniff, and the error builders log the message
 * before wrapping it as plain text.
 */
package com.zebra.ds.webdriver.core.driver.responses;

import fi.iki.elonen.NanoHTTPD;
import com.zebra.ds.webdriver.lib.server.ResultI;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.Response.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Basic HTTP responses for the server.
 *
 */
public class HttpResponses {

    /**
     * Used only by the two error builders.
     */
    private final static Logger logger = LoggerFactory.getLogger(HttpResponses.class.getName());

    /**
     * Return empty response with status code OK and header that allows Web Apps to communicate (CORS).
     * This is required for simple REST methods such as PUT, DELETE and POST used in JavaScript networked Apps.
     *
     * @return empty response with the required headers.
     */
    public static Response createCorsPreflightResponse() {
        // The preflight body is the literal text null; the browser only reads the headers.
        Response response = NanoHTTPD.newFixedLengthResponse(Status.OK, "text/plain", "null");
        // A wildcard is usable here because this reply does not set Allow-Credentials.
        response.addHeader("Access-Control-Allow-Origin", "*");

        // allow GET, POST, PUT, HEAD, OPTION, DELETE and main headers
        response.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE, PUT, HEAD");
        response.addHeader("Access-Control-Allow-Headers", "origin, content-type, x-requested-with");
        return response;
    }

    /**
     * Status, content type and body all come from the handler's ResultI. The status code is mapped
     * to a NanoHTTPD Status through Status.lookup.
     */
    public static Response createResultResponse(IHTTPSession request, ResultI result) {
        // NanoHTTPD stores request header names in lower case, so the lookup key must be lower
        // case.
        String origin = request.getHeaders().get("origin");

        Response response = NanoHTTPD.newFixedLengthResponse(Status.lookup(result.getStatusCode()),
                result.getContentType(),
                result.getBody());

        response.addHeader("Access-Control-Allow-Credentials", "true");
        // CORS forbids the wildcard origin together with credentials, so the request's own origin
        // is echoed back instead.
        response.addHeader("Access-Control-Allow-Origin", origin);
        response.addHeader("X-Content-Type-Options", "nosniff");
        return response;

    }

    /**
     * Thin wrapper that fixes the content type to JSON.
     */
    public static Response createJsonResponse(IHTTPSession request, String jsonString) {
        return createResponse(request, jsonString, "application/json");
    }

    public static Response createResponse(IHTTPSession request, String body,
                                          String contentType) {
        // Starts from the plain text response, which already has status OK and the CORS and
        // nosniff headers.
        Response response = createTextResponse(request, body);
        // The content type is set as an extra header on top of the one chosen for the text
        // response.
        response.addHeader("Content-Type", contentType);
        return response;
    }

    /**
     * There is no session here, so the caller must supply the origin to echo.
     */
    public static Response createInternalErrorResponse(String error,
                                                        String origin) {
        logger.error("Creating error response for Error: " + error);
        Response response = NanoHTTPD.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", error);
        response.addHeader("Access-Control-Allow-Credentials", "true");
        response.addHeader("Access-Control-Allow-Origin", origin);
        return response;
    }


    /**
     * The one-argument NanoHTTPD factory gives status OK with its default MIME type.
     */
    public static Response createTextResponse(IHTTPSession request, String text) {
        Response response = NanoHTTPD.newFixedLengthResponse(text);
        response.addHeader("Access-Control-Allow-Credentials", "true");
        response.addHeader("Access-Control-Allow-Origin", request.getHeaders().get("origin"));
        response.addHeader("X-Content-Type-Options", "nosniff");

        return response;
    }

    /**
     * Same shape as the internal error builder, but with status 401.
     */
    public static Response createUnauthorizedResponse(String error,
                                                       String origin) {
        logger.error("Creating error response for Error: " + error);
        Response response = NanoHTTPD.newFixedLengthResponse(Status.UNAUTHORIZED, "text/plain", error);
        response.addHeader("Access-Control-Allow-Credentials", "true");
        response.addHeader("Access-Control-Allow-Origin", origin);
        return response;
    }
}
