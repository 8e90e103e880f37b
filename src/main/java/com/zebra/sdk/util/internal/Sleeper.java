/*
 * Pauses the current thread, turning an interruption into a restored interrupt flag instead of an
 * exception.
 */
package com.zebra.sdk.util.internal;

/**
 * Sleeps without throwing; an interrupt ends the sleep early and stays set.
 */
public class Sleeper {
  private Sleeper() {
  }

  public static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
