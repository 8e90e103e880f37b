package com.zebra.sdk.comm.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class ZebraUrlParserTest {

    @Test
    public void readsTheVariablesOfATagUrl() {
        // a URI record's payload: the prefix byte 0x01 ("http://www.") comes before the text
        Map<String, String> vars = new ZebraUrlParser().getVariables(
                "\u0001example.com/nfc?mE=000000000000&mW=ac3fa41b3c4c&mB=ac3fa4c3d81c&c=ZD410-203dpi%20ZPL&s=XXZKJ172300042&v#top");

        assertEquals("ac3fa4c3d81c", vars.get("mB"));
        assertEquals("ZD410-203dpi ZPL", vars.get("c"));
        assertEquals("XXZKJ172300042", vars.get("s"));
        assertEquals("", vars.get("v"));
        assertEquals(6, vars.size());
    }

    @Test
    public void aUrlWithoutQueryHasNoVariables() {
        assertTrue(new ZebraUrlParser().getVariables("http://www.example.com/nfc").isEmpty());
    }
}
