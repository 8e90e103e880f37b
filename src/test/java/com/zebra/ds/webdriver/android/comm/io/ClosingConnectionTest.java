/*
 * Checks that ClosingConnection leaves its TcpConnection delegate connected when closed and only
 * drops it after a delay on closerThread. A reopen before the delay runs keeps the same delegate
 * in use. The test writes through the reopened connection, then closes it again and polls for up
 * to 15 s until the delegate is disconnected.
 */
package com.zebra.ds.webdriver.android.comm.io;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zebra.sdk.comm.TcpConnection;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import printerstub.PrinterLogic;
import printerstub.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class ClosingConnectionTest {
  @Test
  public void keepsDelegateOpenAcrossReopenAndClosesAfterDelay() throws Exception {
    try (PrinterStandIn printer = new PrinterStandIn(new PrinterLogic(new Properties()), 0, 0)) {
      // Connects to the PrinterStandIn's printing port on loopback.
      TcpConnection delegate = new TcpConnection("127.0.0.1", printer.printingPort());
      ClosingConnection connection = new ClosingConnection(delegate);
      connection.open();
      connection.close();
      connection.open();
      connection.write("^XA^FDkept^XZ".getBytes());
      // Waits until closerThread is cleared; the delegate still being connected then shows the
      // reopen kept it.
      while (connection.closerThread != null) {
        Thread.sleep(200);
      }
      assertTrue(delegate.isConnected());

      connection.close();
      // Right after close the delegate is still connected; only the delayed close drops it.
      assertTrue(delegate.isConnected());
      long end = System.currentTimeMillis() + 15000;
      while (delegate.isConnected() && System.currentTimeMillis() < end) {
        Thread.sleep(200);
      }
      assertFalse(delegate.isConnected());
    }
  }
}
