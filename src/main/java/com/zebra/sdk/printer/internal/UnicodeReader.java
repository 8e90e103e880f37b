/*
 * Detects a byte-order mark and reads the rest of the stream in the encoding it implies. The
 * constructor peeks at up to three bytes, pushes back all but the mark, and wraps the stream in an
 * InputStreamReader that read and close delegate to.
 */
package com.zebra.sdk.printer.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * Reads text in the encoding its byte-order mark names (UTF-8, UTF-16BE, UTF-16LE), without the
 * mark; text with no mark is read in the default encoding.
 */
public class UnicodeReader extends Reader {
   private final Reader reader;

   public UnicodeReader(InputStream in, String defaultEncoding) throws IOException
   {
      PushbackInputStream pushback = new PushbackInputStream(in, 3);
      byte[] head = new byte[3];
      int headLength = 0;
      // read may return fewer bytes than asked for, so this loops until three bytes or end of
      // stream. An empty stream gives headLength 0 and the default encoding.
      for (int count; headLength < head.length && (count = pushback.read(head, headLength, head.length - headLength)) != -1;)
      {
         headLength += count;
      }
      String encoding = defaultEncoding;
      int markLength = 0;
      if (headLength == 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF)
      {
         encoding = "UTF-8";
         markLength = 3;
      }
      else if (headLength >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF)
      {
         encoding = "UTF-16BE";
         markLength = 2;
      }
      else if (headLength >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE)
      {
         encoding = "UTF-16LE";
         markLength = 2;
      }
      // Bytes after the mark go back for the reader: for FF FE 41, the two mark bytes are dropped
      // and 41 is unread. A pushback size of three covers the largest case, when there is no mark.
      pushback.unread(head, markLength, headLength - markLength);
      reader = new InputStreamReader(pushback, encoding);
   }

   @Override
   public int read(char[] buffer, int offset, int length) throws IOException
   {
      return reader.read(buffer, offset, length);
   }

   @Override
   public void close() throws IOException
   {
      reader.close();
   }
}
