/*
 * Checked exception, with or without a message, for an SNMP request that got no value for its OID.
 */
package com.zebra.sdk.comm.snmp.internal;

/**
 * The device did not return a value for the requested OID.
 */
public class OidNotFoundException extends Exception {

  public OidNotFoundException() {
  }

  public OidNotFoundException(String message) {
    super(message);
  }
}
