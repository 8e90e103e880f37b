/*
 * A separate checked exception for failed conversions; it does not extend ConversionException.
 */
package com.zebra.ds.webdriver.lib.conversion;

public class ConversionFailureException extends Exception {

    public ConversionFailureException(String message) {
        super(message);
    }
}
