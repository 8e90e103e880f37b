/*
 * Tests TcpConnection and MultichannelTcpConnection against a PrinterStandIn, which is started
 * before and closed after each test and reports its ports through printingPort and statusPort.
 * printer.printer is the PrinterLogic that records printed formats, which the tests check after
 * closing the connection.
 */
package com.zebra.sdk.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zebra.sdk.comm.internal.ConnectionBuilderInternal;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import printerstub.PrinterLogic;
import printerstub.PrinterStandIn;

public class TcpConnectionTest {
  private PrinterStandIn printer;

  @Before
  public void startPrinter() throws Exception {
    printer = new PrinterStandIn(new PrinterLogic(new Properties()), 0, 0);
  }

  @After
  public void stopPrinter() throws Exception {
    printer.close();
  }

  @Test
  public void writesLabelThenReadsReply() throws Exception {
    TcpConnection connection = new TcpConnection("127.0.0.1", printer.printingPort());
    // The 26-byte label is longer than the 8 set here, and the printer must still record it whole
    // as one format.
    connection.setMaxDataToWrite(8);
    connection.open();
    connection.write("^XA^FO20,20^FDBox 42^FS^XZ".getBytes());
    // connection.read returns the getvar reply with its quotes, unlike SGD.GET in the other tests.
    connection.write("! U1 getvar \"device.unique_id\"\r\n".getBytes());
    assertEquals("\"STANDIN0001\"", new String(connection.read()));
    connection.close();
    assertEquals("^XA^FO20,20^FDBox 42^FS^XZ", printer.printer.printed.get(0));
  }

  @Test
  public void multichannelRefusesWriteWhileOnlyStatusChannelIsOpen() throws Exception {
    MultichannelTcpConnection connection =
        new MultichannelTcpConnection("127.0.0.1", printer.printingPort(), printer.statusPort());
    // Only the status channel is open, so write must throw ConnectionException and nothing may be
    // printed.
    connection.openStatusChannel();
    assertThrows(ConnectionException.class, () -> connection.write("^XA^XZ".getBytes()));
    connection.close();
    assertTrue(printer.printer.printed.isEmpty());
  }

  @Test
  public void writeOnClosedConnectionFails() {
    TcpConnection connection = new TcpConnection("127.0.0.1", printer.printingPort());
    assertThrows(ConnectionException.class, () -> connection.write("^XA^XZ".getBytes()));
  }

  @Test
  public void buildsTcpConnectionFromDescription() throws Exception {
    Connection connection = ConnectionBuilderInternal.build("TCP:127.0.0.1:" + printer.printingPort());
    connection.open();
    assertTrue(connection.isConnected());
    connection.close();
    // A bare address builds a TCP connection on port 9100. A BT description in an unknown form
    // must throw ConnectionException.
    assertEquals("127.0.0.1:9100", ConnectionBuilderInternal.build("127.0.0.1").getSimpleConnectionName());
    assertThrows(ConnectionException.class, () -> ConnectionBuilderInternal.build("BT:no:such:form"));
  }
}
