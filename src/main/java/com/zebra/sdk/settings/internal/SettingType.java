/*
 * Enumerates the kinds of value a printer setting can hold.
 */
package com.zebra.sdk.settings.internal;

/**
 * The kind of value a printer setting holds.
 */
public enum SettingType {
  STRING, BOOL, DOUBLE, INTEGER, ENUM, IPV4_ADDRESS
}
