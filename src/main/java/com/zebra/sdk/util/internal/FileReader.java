/*
 * Reads a whole file into memory through an 8 KB buffer, with the output growing as needed.
 */
package com.zebra.sdk.util.internal;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Whole files as bytes.
 */
public class FileReader {
   private FileReader()
   {
   }

   public static byte[] toByteArray(String path) throws IOException
   {
      // try-with-resources closes the stream on success and on a read error. An empty file gives
      // an empty array.
      try (InputStream in = new FileInputStream(path))
      {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[8192];
         for (int count; (count = in.read(buffer)) != -1;)
         {
            out.write(buffer, 0, count);
         }
         return out.toByteArray();
      }
   }
}
