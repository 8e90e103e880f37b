/*
 * Lombok makes getters for every field but setters only for the two community names, so retries
 * and timeouts keep their defaults.
 */
package com.zebra.sdk.comm.snmp.internal;

import lombok.Getter;
import lombok.Setter;

/**
 * Community names, retry count and timeouts (in seconds) for SNMP requests to a printer.
 */
@Getter
public class SnmpPreferences {
  @Setter
  private String communityNameGet = "public";
  @Setter
  private String communityNameSet = "public";
  private int maxRetries = 3;
  private int timeoutGet = 2;
  private int timeoutSet = 2;
}
