/*
 * Called with all bytes collected so far each time more arrive; returning true stops the read at
 * once.
 */
package com.zebra.sdk.comm;

/**
 * Tells when a reply read so far is complete.
 */
public interface ResponseValidator {
  boolean isResponseComplete(byte[] data);
}
