package com.zebra.sdk.comm.snmp.internal;

import java.io.IOException;
import java.util.Observer;

import uk.co.westhawk.snmp.pdu.OneSetPdu;
import uk.co.westhawk.snmp.stack.AsnObject;
import uk.co.westhawk.snmp.stack.SetPdu;

public class SnmpSet extends SnmpV1 implements Observer {
  private int timeout;

  /**
   * A public constructor.
   * 
   * @param ipAddress
   *          The IP address of the device.
   */
  public SnmpSet(String ipAddress) throws IOException {
    // Uses the SnmpV1 defaults: community "public" and 5 retries. timeout stays 0, so formTimeOut
    // falls back to the default intervals.
    super(ipAddress);
  }

  /**
   * A public constructor.
   * 
   * @param ipAddress
   *          The IP address of the device.
   * @param snmpPreferences
   *          SnmpPreferences
   */
  public SnmpSet(String ipAddress, SnmpPreferences snmpPreferences) throws IOException {
    super(ipAddress, snmpPreferences.getCommunityNameSet(), snmpPreferences.getMaxRetries());
    this.timeout = snmpPreferences.getTimeoutSet();
  }

  /**
   * value must be an AsnObject, such as the AsnOctets or AsnInteger built by Snmp.set. Any other
   * type fails the cast with ClassCastException.
   */
  public void init(String oid, Object value) {

    if (!isWellFormedOid(oid)) {
      return;
    }

    setPduInFlight(false);
    SetPdu theSETPdu = new OneSetPdu(getContext());
    // Uses the set timeout from SnmpPreferences, not the get timeout.
    int timeOutValues[] = formTimeOut(timeout, maxRetries);
    theSETPdu.setRetryIntervals(timeOutValues);
    theSETPdu.addOid(oid, (AsnObject) value);
    setPdu(theSETPdu);
  }
}
