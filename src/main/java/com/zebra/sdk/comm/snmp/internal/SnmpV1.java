package com.zebra.sdk.comm.snmp.internal;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import uk.co.westhawk.snmp.stack.AsnObjectId;
import uk.co.westhawk.snmp.stack.Pdu;
import uk.co.westhawk.snmp.stack.PduException;
import uk.co.westhawk.snmp.stack.SnmpContext;
import uk.co.westhawk.snmp.stack.varbind;

/**
 * This class is the base class for all the SNMP leaf classes.
 */
public abstract class SnmpV1 implements Observer {
  /**
   * Fallback retry intervals in milliseconds. formTimeOut returns this array itself, not a copy.
   */
  final static public int[] default_retry_interval = { 500, 1000, 2000, 5000, 5000 };
  private boolean pduInFlight;

  /**
   * Standard SNMP agent port. It is static and not final, so a change affects every context
   * created afterwards.
   */
  public static int port = 161;
  private Pdu pdu;
  private SnmpContext context;
  private String socketType = "Standard";
  private String host;
  private varbind var;
  protected int maxRetries;

  public SnmpV1(String ipAddress) throws IOException {
    // Defaults: community "public" and 5 retries.
    this(ipAddress, "public", 5);
  }

  /**
   * A public constructor.
   * 
   * @param ipAddress
   *          The IP address of the device.
   * @param readWriteCommunity
   *          SNMP community string - it may be called read/write or read/only.
   * @param maxRetries
   *          The maximum number of retries allowed.
   */
  public SnmpV1(String ipAddress, String readWriteCommunity, int maxRetries) throws IOException {
    this.host = ipAddress;
    this.maxRetries = maxRetries;
    // Opening the context here means any constructor can throw IOException.
    setupSnmpContext(readWriteCommunity);
  }

  /**
   * Creates a timeout array.
   * @param timeout
   *          in seconds.
   * @param maxAttempts
   *          the maximum number of attempts to try.
   * @return a timeout array with increasing intervals in milliseconds. If the input is not valid then an array with
   *         {500, 1000, 2000, 5000, 5000} is returned.
   */
  public static int[] formTimeOut(int timeout, int maxAttempts) {
    int[] timeOut = null;
    if ((maxAttempts <= 0) || (timeout <= 0)) {
      timeOut = default_retry_interval;
    } else {
      timeOut = new int[maxAttempts];
      for(int i = 0; i < timeOut.length; i++) {
        // Example: timeout 5 and maxAttempts 4 give 1250 ms per step, so the intervals are {1250,
        // 2500, 3750, 5000}. Integer division truncates: timeout 1 and 3 attempts give {333, 666,
        // 999}. timeout * 1000 overflows int above about 2147483 seconds.
        int intervalTimeInMilliseconds = (timeout * 1000) / maxAttempts;
        timeOut[i] = intervalTimeInMilliseconds * (i+1);
      }
    }
    return timeOut;
  }
  
  /**
   * A utility method to check to see if an OID is in the correct form etc.
   * 
   * @param oid
   *          An OID.
   * @return true if the OID is in the correct form.
   * @throws IllegalArgumentException
   *           if the OID is null or not in the correct form.
   */
  public static boolean isWellFormedOid(String oid) {
    if (oid == null) {
      throw new IllegalArgumentException("Null oid");
    }
    try {
      // The library's OID parser does the format check. Any exception it throws becomes
      // IllegalArgumentException, so this method never returns false.
      new AsnObjectId(oid);
      return true;
    } catch (Exception e) {
      throw new IllegalArgumentException("Bad oid: [" + oid + "]");
    }
  }

  /**
   * Destroys the context created to talk SNMP to a device.
   * 
   * @see com.zebra.sdk.comm.snmp.internal.SnmpV1#getContext()
   */
  public void destroy() {
    getContext().destroy();
  }

  /**
   * Gets a context for the SNMP session.
   * 
   * @return a context.
   */
  public SnmpContext getContext() {
    return this.context;
  }

  /**
   * Returns a protocol data unit (PDU) for either a SNMP GET or a SET.
   * 
   * @return a PDU.
   */
  public Pdu getPdu() {
    return this.pdu;
  }

  /**
   * Get the return OID.
   * 
   * @return an OID about a printer.
   */
  public Object getReturnOid() throws OidNotFoundException {

    // var is set only by update, so it stays null until a reply arrives and after an error reply.
    if (this.var == null) {
      throw new OidNotFoundException();
    }

    AsnObjectId oid = this.var.getOid();
    return oid.getValue();
  }

  /**
   * Retrieves the value associated with a SNMP object.
   * 
   * @return an object.
   */
  public Object getReturnValue() throws OidNotFoundException {
    if (this.var == null) {
      throw new OidNotFoundException();
    }

    return this.var.getValue();
  }

  /**
   * Sends a request to a device, unless a request is already in flight. Errors while sending are printed, not thrown.
   */
  public void sendRequest() {
    // Repeated calls do nothing until init clears the flag for a new PDU.
    if (!pduInFlight) {
      pduInFlight = true;
      // The observer is registered before sending so that even a fast reply reaches update.
      pdu.addObserver(this);

      try {
        pdu.send();
      } catch (IOException e) {
        // Send failures are printed and not rethrown, so the caller is not told about them
        // directly.
        e.printStackTrace();
      } catch (PduException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Set the context for a SNMP session.
   * 
   * @param context
   *          A context value.
   */
  public void setContext(SnmpContext context) {
    this.context = context;
  }

  /**
   * Sets the protocol data unit (PDU) for either a SNMP GET or SET.
   * 
   * @param pdu
   *          A PDU.
   */
  public void setPdu(Pdu pdu) {
    this.pdu = pdu;
  }

  /**
   * Sets that a PDU is "in flight." This is a networking term that means some type of request has been made.
   * 
   * @param inFlight
   *          A status of a PDU.
   */
  public void setPduInFlight(boolean inFlight) {
    this.pduInFlight = inFlight;
  }

  /**
   * Sets up a SNMP context for the host of this instance.
   * 
   * @param community
   *          SNMP community string - it may be called read/write or read/only.
   */
  protected void setupSnmpContext(String community) throws IOException {
    this.context = new SnmpContext(this.host, port, socketType);
    this.context.setCommunity(community);
  }

  /**
   * This method is part of the Java Observer interface. It gets the result status of the GET from the object that the SNMP GET was tried
   * against.
   * 
   * @param observable
   *          An object.
   * @param arg
   *          An argument.
   */
  @Override
  public void update(Observable observable, Object arg) {
    // The status of the error will be 0, if everything was OK.
    if (((Pdu) observable).getErrorStatus() == 0) {
      // arg is the reply varbind. A nonzero error status clears it, so getReturnValue and
      // getReturnOid throw OidNotFoundException.
      this.var = (varbind) arg;
    } else {
      this.var = null;
    }
  }
}
