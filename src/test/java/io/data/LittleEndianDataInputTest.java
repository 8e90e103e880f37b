/*
 * Writes one value of each type in little-endian order with ByteBuffer, then checks that
 * LittleEndianDataInput reads them back in the same order.
 */
package io.data;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class LittleEndianDataInputTest {

  @Test
  public void readsLittleEndianNumbers() throws IOException {
    ByteBuffer b = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
    b.putInt(-2).putLong(0x0102030405060708L).putShort((short) -3).putChar('\u1234')
        .putShort((short) 0xFFFF).putFloat(1.5f).putDouble(-2.25).put((byte) 0x81);
    LittleEndianDataInput in = new LittleEndianDataInput(new ByteArrayInputStream(b.array()));

    assertEquals(-2, in.readInt());
    assertEquals(0x0102030405060708L, in.readLong());
    assertEquals(-3, in.readShort());
    assertEquals('\u1234', in.readChar());
    // The short 0xFFFF, which is -1 as signed, reads back unsigned as 65535; likewise the byte
    // 0x81 reads back as 129.
    assertEquals(65535, in.readUnsignedShort());
    assertEquals(1.5f, in.readFloat(), 0f);
    assertEquals(-2.25, in.readDouble(), 0d);
    assertEquals(0x81, in.readUnsignedByte());
  }
}
