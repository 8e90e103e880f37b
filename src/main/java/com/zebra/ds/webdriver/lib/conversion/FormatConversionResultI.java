/*
 * Result of a conversion: the output bytes, their format and size, and what to do next with them.
 */
package com.zebra.ds.webdriver.lib.conversion;

/**
 * This interface defines the necessary information of the data and the format as well as the resolution.
 */
public interface FormatConversionResultI {

    /**
     * What the apply logic should do with the transformation result.
     */
    enum ResultAction {
        /**
         * The action is settable, so later steps can change it after the conversion.
         */
        NOTHING, SEND_TO_DEVICE, RETURN_TO_CALLER
    }

    byte[] getData();

    void setData(byte[] data);

    ResultAction getAction();

    void setAction(ResultAction resultAction);

    int getHeight();

    int getWidth();

    String getFormatName();

}
