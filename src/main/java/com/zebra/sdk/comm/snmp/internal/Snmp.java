package com.zebra.sdk.comm.snmp.internal;

import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.internal.SettingType;

import java.io.IOException;

import uk.co.westhawk.snmp.stack.AsnInteger;
import uk.co.westhawk.snmp.stack.AsnOctets;
import uk.co.westhawk.snmp.stack.Pdu;

/**
 * A class that can send SNMP GET and SET requests.
 */
public class Snmp {
  /**
   * Holds the get and set community names; each request builds its own SnmpGet or SnmpSet from
   * these preferences.
   */
  private SnmpPreferences snmpPreferences = new SnmpPreferences();
  /**
   * Chooses how set encodes its value; get does not use it.
   */
  private SettingType type;

  /**
   * A public constructor.
   * 
   * @param communityNameGet
   * @param communityNameSet
   * @param type
   */
  public Snmp(String communityNameGet, String communityNameSet, SettingType type) {
    snmpPreferences.setCommunityNameGet(communityNameGet);
    snmpPreferences.setCommunityNameSet(communityNameSet);
    this.type = type;
  }

  /**
   * Send a SNMP GET request.
   * 
   * @param ipAddress
   * @param oid
   * @return a string representation of a SNMP object.
   * @exception OidNotFoundException if an OID wasn't found.
   * @exception SnmpTimeoutException if the GET times out.
   */
  public String get(String ipAddress, String oid) throws OidNotFoundException, SnmpTimeoutException {
    SnmpGet snmpGet = null;
    String value = null;

    try {
      // A new session is opened on every call, and the finally block closes it whether the request
      // succeeds or throws.
      snmpGet = new SnmpGet(ipAddress, snmpPreferences);
      snmpGet.init(oid);
      snmpGet.sendRequest();

      Pdu returnPdu = snmpGet.getPdu();
      // Blocks until the request finishes, so the timeout check below sees its final state.
      returnPdu.waitForSelf();

      if (returnPdu.isTimedOut()) {
        throw new SnmpTimeoutException();
      }

      // getReturnValue throws OidNotFoundException when the device answered with a nonzero error
      // status, because update then leaves the varbind null.
      value = snmpGet.getReturnValue().toString();
    } catch (IOException ex) {
        // An IOException from opening the session is reported as OidNotFoundException.
        throw new OidNotFoundException(ex.getLocalizedMessage());
    } finally {
      if (snmpGet != null)
        snmpGet.destroy();
    }
    return value;
  }

  /**
   * Send a SNMP SET request. If the value is a string, an AsnOctets object will be created. If the value is an enum or integer, an AsnInteger
   * object will be created.
   * 
   * @param printerIp
   * @param oid
   * @param newValue
   * @exception OidNotFoundException if an OID wasn't found.
   * @exception SnmpTimeoutException if the SET times out.
   * @exception ZebraIllegalArgumentException if the setting type is not a string, enum or integer.
   */
  public void set(String printerIp, String oid, String newValue)
      throws ZebraIllegalArgumentException, OidNotFoundException, SnmpTimeoutException {

    Object asnValue;
    SnmpSet snmpSet = null;
    try {
      snmpSet = new SnmpSet(printerIp, snmpPreferences);

      // Create an AsnOctets object or AsnInteger object, depending on the
      // type.
      if (type == SettingType.STRING) {
        asnValue = new AsnOctets(newValue);
      } else if (type == SettingType.ENUM || type == SettingType.INTEGER) {
        // Non-numeric text makes parseInt throw NumberFormatException, which is not caught here
        // and reaches the caller.
        asnValue = new AsnInteger(Integer.parseInt(newValue));
      } else {
        // Thrown after the session is opened; the finally block still closes it.
        throw new ZebraIllegalArgumentException("Invalid setting type");
      }

      snmpSet.init(oid, asnValue);
      snmpSet.sendRequest();

      Pdu returnPdu = snmpSet.getPdu();
      returnPdu.waitForSelf();

      boolean timedOut = returnPdu.isTimedOut();
      snmpSet.destroy();
      if (timedOut) {
        throw new SnmpTimeoutException();
      }
    } catch (IOException ex) {
      throw new OidNotFoundException(ex.getLocalizedMessage());
    } finally {
      if (snmpSet != null)
        snmpSet.destroy();
    }
  }
}
