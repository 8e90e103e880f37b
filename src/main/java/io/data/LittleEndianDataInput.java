/*
 * DataInput that decodes multi-byte numbers least significant byte first, the reverse of
 * DataInputStream. Single-byte reads, readFully, readLine, readUTF and skipBytes pass straight
 * through to a wrapped DataInputStream. Chars, shorts, ints and longs are read into a shared
 * 8-byte buffer with readFully and reassembled by shifts, and floats and doubles reinterpret those
 * int and long bits. Since that buffer is shared, calls on one instance must not overlap across
 * threads.
 */
package io.data;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LittleEndianDataInput implements DataInput {
  protected final InputStream input;
  protected final DataInputStream dataInput;
  /**
   * The scratch buffer is sized for the widest value read, a long.
   */
  protected final byte[] buffer;

  /** Creates a new {@code LittleEndianDataInput} wrapping the given {@code InputStream}. */
  public LittleEndianDataInput(InputStream input) {
    this.input = input;
    dataInput = new DataInputStream(input);
    buffer = new byte[8];
  }

  @Override
  public final boolean readBoolean() throws IOException {
    return dataInput.readBoolean();
  }

  @Override
  public final byte readByte() throws IOException {
    return dataInput.readByte();
  }

  @Override
  public final char readChar() throws IOException {
    dataInput.readFully(buffer, 0, 2);
    // Bytes 0x41 0x00 give 0x0041, the char 'A'.
    return (char) ((buffer[1] & 0xFF) << 8 | (buffer[0] & 0xFF));
  }

  @Override
  public final double readDouble() throws IOException {
    return Double.longBitsToDouble(readLong());
  }

  @Override
  public final float readFloat() throws IOException {
    return Float.intBitsToFloat(readInt());
  }

  @Override
  public final void readFully(byte[] b) throws IOException {
    dataInput.readFully(b, 0, b.length);
  }

  @Override
  public final void readFully(byte[] b, int off, int len) throws IOException {
    dataInput.readFully(b, off, len);
  }

  @Override
  public final int readInt() throws IOException {
    dataInput.readFully(buffer, 0, 4);
    // The top byte is left unmasked so that its sign becomes the int's sign. For example, bytes 01
    // 00 00 80 give 0x80000001, which is -2147483647.
    return (buffer[3] << 24)
           | (buffer[2] & 0xFF) << 16
           | (buffer[1] & 0xFF) << 8
           | (buffer[0] & 0xFF);
  }

  @Override
  public final String readLine() throws IOException {
    return dataInput.readLine();
  }

  @Override
  public final long readLong() throws IOException {
    dataInput.readFully(buffer, 0, 8);

    // As in readInt, the highest byte is unmasked and its sign extension is shifted out past bit
    // 63, so it sets the sign of the long.
    return ((long) buffer[7] << 56)
           | ((long) (buffer[6] & 0xFF) << 48)
           | ((long) (buffer[5] & 0xFF) << 40)
           | ((long) (buffer[4] & 0xFF) << 32)
           | ((long) (buffer[3] & 0xFF) << 24)
           | ((long) (buffer[2] & 0xFF) << 16)
           | ((long) (buffer[1] & 0xFF) << 8)
           | ((long) (buffer[0] & 0xFF));
  }

  @Override
  public final short readShort() throws IOException {
    dataInput.readFully(buffer, 0, 2);
    // Bytes FF FF give (short) 0xFFFF, which is -1, while readUnsignedShort returns 65535 for the
    // same bytes.
    return (short) ((buffer[1] & 0xFF) << 8 | (buffer[0] & 0xFF));
  }

  @Override
  public final String readUTF() throws IOException {
    // Delegated unchanged, so the string's length prefix is still read big-endian.
    return dataInput.readUTF();
  }

  @Override
  public final int readUnsignedByte() throws IOException {
    return dataInput.readUnsignedByte();
  }

  @Override
  public final int readUnsignedShort() throws IOException {
    dataInput.readFully(buffer, 0, 2);
    return (buffer[1] & 0xFF) << 8 | (buffer[0] & 0xFF);
  }

  @Override
  public final int skipBytes(int n) throws IOException {
    return dataInput.skipBytes(n);
  }
}
