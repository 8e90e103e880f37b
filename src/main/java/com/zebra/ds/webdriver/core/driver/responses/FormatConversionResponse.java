/*
 * Copies a FormatConversionResultI into @JsonProperty fields when constructed. Each field is
 * serialized under its own name, so renaming a field changes the JSON key the client sees.
 */
package com.zebra.ds.webdriver.core.driver.responses;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zebra.ds.webdriver.lib.conversion.FormatConversionResultI;

/**
 * The result of a format conversion, serialized to JSON for the client.
 */
public class FormatConversionResponse extends JsonResponse {

    /**
     * The converted data as text.
     */
    @JsonProperty
    String data;
    /**
     * The width of the converted image.
     */
    @JsonProperty
    int width;
    /**
     * The height of the converted image.
     */
    @JsonProperty
    int height;
    /**
     * The name the result was stored under on the device, if any.
     */
    @JsonProperty
    String storedFileName;

    public FormatConversionResponse(FormatConversionResultI result) {
        // Null data stays null in the JSON. Otherwise the bytes are decoded with the platform
        // default charset.
        data = result.getData() == null ? null : new String(result.getData());
        width = result.getWidth();
        height = result.getHeight();
        storedFileName = result.getFormatName();
    }
}
