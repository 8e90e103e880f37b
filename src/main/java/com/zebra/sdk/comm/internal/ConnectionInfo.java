/*
 * Holds a connection description string exactly as passed in, for getMyData to return.
 */
package com.zebra.sdk.comm.internal;

/**
 * The description a connection is built from, e.g. "BT_MULTI:12:34:56:78:9A:BC".
 */
public class ConnectionInfo {
  private final String myData;

  public ConnectionInfo(String myData) {
    this.myData = myData;
  }

  public String getMyData() {
    return myData;
  }
}
