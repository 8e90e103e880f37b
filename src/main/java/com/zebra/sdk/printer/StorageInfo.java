package com.zebra.sdk.printer;

/**
 * Describes one storage drive of a printer.
 */
public class StorageInfo {
}
