/*
 * Runs Snmp get and set against an SnmpAgentStandIn using the communities public and private.
 * SnmpV1.port is static and shared by every Snmp call. @Before aims it at the agent, and @After
 * restores 161, the standard SNMP port, so no later test is left aimed at a closed agent.
 */
package com.zebra.sdk.comm.snmp.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.internal.SettingType;

import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import printerstub.SnmpAgentStandIn;

public class SnmpTest {
  private static final String HOST = "127.0.0.1";
  private SnmpAgentStandIn agent;

  @Before
  public void startAgent() throws Exception {
    agent = new SnmpAgentStandIn("public", "private");
    SnmpV1.port = agent.port();
  }

  @After
  public void stopAgent() throws Exception {
    agent.close();
    SnmpV1.port = 161;
  }

  @Test
  public void getReadsAnObjectsValue() throws Exception {
    assertEquals("Stand-in label printer",
        new Snmp("public", "private", null).get(HOST, SnmpAgentStandIn.SYS_DESCR));
  }

  @Test
  public void setChangesStringAndIntegerObjects() throws Exception {
    // set accepts the STRING and INTEGER types, and a fresh Snmp with no type reads both values
    // back as text.
    new Snmp("public", "private", SettingType.STRING).set(HOST, SnmpAgentStandIn.SYS_NAME, "dock-3");
    new Snmp("public", "private", SettingType.INTEGER).set(HOST, SnmpAgentStandIn.MEDIA_LENGTH, "800");

    Snmp snmp = new Snmp("public", "private", null);
    assertEquals("dock-3", snmp.get(HOST, SnmpAgentStandIn.SYS_NAME));
    assertEquals("800", snmp.get(HOST, SnmpAgentStandIn.MEDIA_LENGTH));
  }

  @Test(expected = ZebraIllegalArgumentException.class)
  public void setRefusesAnUnsupportedSettingType() throws Exception {
    new Snmp("public", "private", SettingType.BOOL).set(HOST, SnmpAgentStandIn.SYS_NAME, "true");
  }

  @Test(expected = SnmpTimeoutException.class)
  public void getTimesOutWhenTheAgentDoesNotAnswer() throws Exception {
    // A socket that is bound but never read keeps the agent silent, so get must end in
    // SnmpTimeoutException. Try-with-resources frees the socket before @After resets the port.
    try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName(HOST))) {
      SnmpV1.port = silent.getLocalPort();
      new Snmp("public", "private", null).get(HOST, SnmpAgentStandIn.SYS_DESCR);
    }
  }

  @Test(expected = OidNotFoundException.class)
  public void getOfAnObjectTheAgentDoesNotHold() throws Exception {
    new Snmp("public", "private", null).get(HOST, "1.3.6.1.2.1.1.9.0");
  }

  @Test
  public void formTimeOutSpreadsTheTimeoutOverTheAttempts() {
    // A total of 5 (5000 ms) over 4 attempts gives 5000 × k / 4 ms for k = 1 to 4: 1250, 2500,
    // 3750 and 5000. A total of 0 falls back to default_retry_interval.
    assertArrayEquals(new int[] { 1250, 2500, 3750, 5000 }, SnmpV1.formTimeOut(5, 4));
    assertArrayEquals(SnmpV1.default_retry_interval, SnmpV1.formTimeOut(0, 4));
  }
}
