/*
 * A requested conversion together with the settings to apply to it.
 */
package com.zebra.ds.webdriver.lib.conversion;

public interface FormatConversionRequestI {

    FormatConversion getFormatConversion();
    ConversionSettings getSettings();
}
