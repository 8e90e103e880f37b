/*
 * Growable first-in, first-out byte buffer. Appends enlarge the backing array by the shortfall
 * plus chunkSize (100) spare bytes. readInto and take copy bytes off the front and shift the rest
 * down to index 0. The array is reallocated smaller when more than twice chunkSize is unused.
 */
package com.zebra.ds.webdriver.android.comm.io;

public class ByteQueue {
    /**
     * Bytes 0 to size-1 are live data; the remainder is spare capacity.
     */
    byte[] buffer;
    int size = 0;
    int chunkSize = 100;

    public ByteQueue() {
        ensureCapacity();
    }

    private void trim() {
        // Reallocates to the live size plus one chunk; for example, 30 live bytes give a 130-byte
        // array.
        byte[] temp = new byte[size + chunkSize];
        System.arraycopy(buffer, 0, temp, 0, size);
        buffer = temp;
    }

    private void ensureCapacity() {
        if (buffer == null) {
            buffer = new byte[chunkSize];
        } else {
            byte[] temp = new byte[buffer.length + chunkSize];
            System.arraycopy(buffer, 0, temp, 0, buffer.length);
            buffer = temp;
        }
    }

    /**
     * Grows by the needed amount plus one spare chunk; for example, a 100-byte array receiving 250
     * bytes becomes 450 bytes.
     */
    private void growFor(int additional) {
        if (buffer == null) {
            buffer = new byte[additional + chunkSize];
        } else {
            byte[] temp = new byte[buffer.length + additional + chunkSize];
            System.arraycopy(buffer, 0, temp, 0, buffer.length);
            buffer = temp;
        }
    }

    public void appendChar(char ch) {
        appendString(Character.toString(ch));
    }

    public void appendInt(int value) {
        appendString(Integer.toString(value));
    }

    public void appendString(String data) {
        // Encoded with the platform default charset.
        appendBytes(data.getBytes());
    }

    public void appendBytes(byte[] data) {
        // Null input is ignored, and an empty array leaves the queue unchanged.
        if (data == null) return;

        if (buffer == null) {
            growFor(data.length);
            System.arraycopy(data, 0, buffer, 0, data.length);
            size = data.length;
        } else {
            // Grows only when the new bytes would not fit in the space after size.
            if ((size + data.length > buffer.length)) {
                growFor(data.length);
                System.arraycopy(data, 0, buffer, size, data.length);
            } else {
                System.arraycopy(data, 0, buffer, size, data.length);
            }
            size += data.length;
        }
    }

    public byte[] toByteArray() {
        byte[] temp = new byte[size];
        System.arraycopy(buffer, 0, temp, 0, size);
        return temp;
    }

    // Read data from queue into provided array.
    // If queue contains less than array length, queue is consumed
    public int readInto(byte[] dest) {
        // Copies min(dest.length, size) bytes and returns that count, which is 0 on an empty
        // queue. For example, size 10 and a 4-byte dest return 4 and leave 6 queued.
        int toCopy = dest.length;
        if (size < toCopy) toCopy = size;
        System.arraycopy(buffer, 0, dest, 0, toCopy);
        System.arraycopy(buffer, toCopy, buffer, 0, size - toCopy);
        size -= toCopy;

        // Shrink if we've got a lot of empty space available
        if (buffer.length - size > 2 * chunkSize) {
            trim();
        }
        return toCopy;
    }

    /**
     * Returns a new array of min(len, size) bytes, which is empty when the queue is empty.
     */
    public byte[] take(int len) {
        int toCopy = len;
        if (size < toCopy) toCopy = size;
        byte[] temp = new byte[toCopy];
        System.arraycopy(buffer, 0, temp, 0, toCopy);
        System.arraycopy(buffer, toCopy, buffer, 0, size - toCopy);
        size -= toCopy;

        // Shrink if we've got a lot of empty space available
        if (buffer.length - size > 2 * chunkSize) {
            trim();
        }
        return temp;
    }

    @Override
    public String toString() {
        // Decoded with the platform default charset; the queue is not consumed.
        return new String(toByteArray());
    }
}
