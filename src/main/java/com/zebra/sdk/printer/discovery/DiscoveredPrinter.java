/*
 * Base for discovered printers: identity is the address alone, so equals and hashCode agree and
 * duplicates collapse in hash sets, while subclasses fill discoveryDataMap and make connections.
 */
package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.Connection;

import java.util.HashMap;
import java.util.Map;

/**
 * A printer found by discovery: its address and what it told about itself.
 */
public abstract class DiscoveredPrinter {
  public final String address;
  protected final Map<String, String> discoveryDataMap = new HashMap<>();

  protected DiscoveredPrinter(String address) {
    this.address = address;
  }

  public Map<String, String> getDiscoveryDataMap() {
    // Returns the live map rather than a copy, so changes a caller makes show up here.
    return discoveryDataMap;
  }

  /** A new, closed connection to this printer. */
  public abstract Connection getConnection();

  @Override
  public boolean equals(Object other) {
    // Printers of different subclasses with the same address are equal.
    return other instanceof DiscoveredPrinter && address.equals(((DiscoveredPrinter) other).address);
  }

  @Override
  public int hashCode() {
    return address.hashCode();
  }
}
