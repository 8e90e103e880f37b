package com.zebra.sdk.comm.snmp.internal;

import java.io.IOException;
import java.util.Observer;

import uk.co.westhawk.snmp.pdu.OneGetNextPdu;

/**
 * A class to execute a SNMP GET-NEXT command.
 */
public class SnmpGetNext extends SnmpV1 implements Observer {
  private int timeout;

  /**
   * A public constructor.
   * 
   * @param ipAddress
   *          An IP address.
   * @param snmpPreferences
   *          A SNMP preferences.
   * @see SnmpPreferences
   */
  public SnmpGetNext(String ipAddress, SnmpPreferences snmpPreferences) throws IOException {
    // GET-NEXT is a read, so it uses the get community and get timeout rather than the set ones.
    super(ipAddress, snmpPreferences.getCommunityNameGet(), snmpPreferences.getMaxRetries());
    this.timeout = snmpPreferences.getTimeoutGet();
  }

  /**
   * Initializes the SNMP GET-NEXT PDU.
   * 
   * @param oid
   *          An OID.
   */
  public void init(String oid) {
    if (!isWellFormedOid(oid)) {
      return;
    }
    setPduInFlight(false);
    // Asks for the object after oid, so getReturnOid can return an OID other than the one
    // requested.
    OneGetNextPdu getNextPdu = new OneGetNextPdu(this.getContext());
    // Spreads the get timeout over maxRetries attempts; see formTimeOut.
    int timeOutValues[] = formTimeOut(this.timeout, this.maxRetries);
    getNextPdu.setRetryIntervals(timeOutValues);
    getNextPdu.addOid(oid);
    this.setPdu(getNextPdu);
  }
}
