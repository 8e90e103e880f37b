/*
 * Splits the query part of a URL into decoded name/value pairs, with no checks on the scheme or
 * host.
 */
package com.zebra.sdk.comm.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the query variables of a URL such as the one on a printer's NFC tag.
 */
public class ZebraUrlParser {

    /**
     * Everything after the first '?' (up to a '#') is split into name=value pairs, values decoded
     * as UTF-8; a name without '=' maps to "". Text before the '?', such as a tag's URI prefix
     * byte, is ignored.
     */
    public Map<String, String> getVariables(String url) {
        Map<String, String> variables = new HashMap<>();
        // Without a '?' the result is an empty map.
        int start = url.indexOf('?');
        if (start < 0) {
            return variables;
        }
        String query = url.substring(start + 1);
        int end = query.indexOf('#');
        if (end >= 0) {
            query = query.substring(0, end);
        }
        // "x?a=1&b&&c=x%20y#t" gives a=1, b="" and c="x y"; the empty piece between "&&" is
        // skipped.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first '=' splits, so "k=a=b" gives k="a=b"; a repeated name keeps its last
            // value.
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            variables.put(decode(name), decode(value));
        }
        return variables;
    }

    private static String decode(String text) {
        try {
            // URLDecoder also turns '+' into a space.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
