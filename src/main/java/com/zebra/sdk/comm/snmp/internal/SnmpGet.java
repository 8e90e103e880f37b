/*
 * Builds a one-OID SNMP GET request from the GET community, retry count and GET timeout in
 * SnmpPreferences; init must run before the inherited sendRequest, getPdu and getReturnValue.
 */
package com.zebra.sdk.comm.snmp.internal;

import java.io.IOException;
import java.util.Observer;

import uk.co.westhawk.snmp.pdu.OneGetPdu;

public class SnmpGet extends SnmpV1 implements Observer {
  private int timeout;

  /**
   * A public constructor.
   * 
   * @param ipAddress
   *          An IP address.
   */
  public SnmpGet(String ipAddress, SnmpPreferences preferences) throws IOException {
    super(ipAddress, preferences.getCommunityNameGet(), preferences.getMaxRetries());
    this.timeout = preferences.getTimeoutGet();
  }

  /**
   * Initialize the SNMP GET operation.
   * @param oid
   *          An OID.
   */
  public void init(String oid) {
    if (!isWellFormedOid(oid)) {
      return;
    }
    // Clearing the flag lets sendRequest send this new PDU.
    this.setPduInFlight(false);
    OneGetPdu theGETPdu = new OneGetPdu(this.getContext());
    // A timeout of 5 with 5 retries gives intervals of {1000, 2000, 3000, 4000, 5000} ms.
    int timeOutValues[] = formTimeOut(this.timeout, this.maxRetries);
    theGETPdu.setRetryIntervals(timeOutValues);
    theGETPdu.addOid(oid);
    this.setPdu(theGETPdu);
  }
}
