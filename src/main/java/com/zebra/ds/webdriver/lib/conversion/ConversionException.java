/*
 * Checked exception for conversion errors that carry only a message.
 */
package com.zebra.ds.webdriver.lib.conversion;

public class ConversionException extends Exception {

    public ConversionException(String message) {
        super(message);
    }
}
