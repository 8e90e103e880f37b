package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;

/**
 * A printer's state, read from its host status reply (~HS): three STX...ETX framed lines of
 * comma separated fields.
 */
public class PrinterStatus {
  public boolean isReadyToPrint;
  public boolean isHeadOpen;
  public boolean isHeadCold;
  public boolean isHeadTooHot;
  public boolean isPaperOut;
  public boolean isRibbonOut;
  public boolean isReceiveBufferFull;
  public boolean isPaused;
  public boolean isPartialFormatInProgress;

  /**
   * Line 1: interface, paper out, pause, label length, formats in buffer, buffer full, diagnostic
   * mode, partial format, unused, corrupt RAM, under temperature, over temperature.
   * Line 2: function settings, unused, head up, ribbon out, ...
   */
  PrinterStatus(String hostStatus) throws ConnectionException {
    String[] lines = hostStatus.replaceAll("[\\r\\n]", "").split("\u0003");
    if (lines.length < 2) {
      throw new ConnectionException("Malformed host status: " + hostStatus);
    }
    String[] first = lines[0].replace("\u0002", "").split(",");
    String[] second = lines[1].replace("\u0002", "").split(",");
    if (first.length < 12 || second.length < 4) {
      throw new ConnectionException("Malformed host status: " + hostStatus);
    }
    isPaperOut = flag(first[1]);
    isPaused = flag(first[2]);
    isReceiveBufferFull = flag(first[5]);
    isPartialFormatInProgress = flag(first[7]);
    isHeadCold = flag(first[10]);
    isHeadTooHot = flag(first[11]);
    isHeadOpen = flag(second[2]);
    isRibbonOut = flag(second[3]);
    isReadyToPrint = !(isPaperOut || isPaused || isReceiveBufferFull || isHeadCold || isHeadTooHot || isHeadOpen
        || isRibbonOut);
  }

  private static boolean flag(String field) {
    return field.trim().equals("1");
  }
}
