/*
 * Writes messages to standard output when constructed verbose and drops them otherwise; print adds
 * no line break, while println does.
 */
package com.zebra.sdk.printer.internal;

/**
 * Progress messages to standard output, only when verbose.
 */
public class VerbosePrinter {
   private final boolean verbose;

   public VerbosePrinter(boolean verbose)
   {
      this.verbose = verbose;
   }

   public void print(String message)
   {
      if (verbose)
      {
         System.out.print(message);
      }
   }

   public void println(String message)
   {
      if (verbose)
      {
         System.out.println(message);
      }
   }
}
