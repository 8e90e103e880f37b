package com.zebra.ds.webdriver.android;

/**
 * Marks the activities a printer can be selected from (the main screen and manage devices).
 */
public interface PrinterSelectionScreen {
}
