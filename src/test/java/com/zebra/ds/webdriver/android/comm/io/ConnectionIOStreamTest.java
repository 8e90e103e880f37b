/*
 * Checks that ConnectionIOStream's input stream returns bytes that were already buffered on the
 * TcpConnection before read was called. It also checks that the read honours the offset it is
 * given.
 */
package com.zebra.ds.webdriver.android.comm.io;

import static org.junit.Assert.assertEquals;

import com.zebra.sdk.comm.TcpConnection;

import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;

import printerstub.PrinterLogic;
import printerstub.PrinterStandIn;

public class ConnectionIOStreamTest {
  @Test
  public void readsBytesThatArrivedBeforeTheRead() throws Exception {
    try (PrinterStandIn printer = new PrinterStandIn(new PrinterLogic(new Properties()), 0, 0)) {
      TcpConnection connection = new TcpConnection("127.0.0.1", printer.printingPort());
      connection.open();
      ConnectionIOStream stream = new ConnectionIOStream(connection);
      stream.getOutputStream().write("! U1 getvar \"appl.name\"\r\n".getBytes());
      // Waits until the printer's reply is on the connection, so the read that follows only
      // collects bytes already there.
      connection.waitForData(5000);
      InputStream in = stream.getInputStream();
      byte[] buffer = new byte[64];
      // Reading at offset 1 checks that the offset is honoured; count counts bytes from buffer[1].
      int count = in.read(buffer, 1, 63);
      assertEquals("\"V84.20.18Z\"", new String(buffer, 1, count));
      stream.close();
    }
  }
}
