package com.zebra.sdk.comm.snmp.internal;

/**
 * The device did not answer a SNMP request in time.
 */
public class SnmpTimeoutException extends Exception {
}
