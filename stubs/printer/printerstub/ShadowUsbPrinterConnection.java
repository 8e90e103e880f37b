/*
 * Makes UsbDeviceConnection answer as a printer: class request 0xA1/0 gives a length-prefixed
 * device id, and bulk OUT feeds one Input whose replies bulk IN drains.
 */
package printerstub;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * Stand-in for a USB printer: a Robolectric shadow of UsbDeviceConnection. The printer-class
 * GET_DEVICE_ID control request gives {@link #deviceId} (two length bytes, then the IEEE 1284
 * text); bulk OUT transfers go to {@link #printer}, whose answers wait for bulk IN transfers. The
 * answers are ready at once, so an IN transfer with none waiting fails at once, as a timed-out
 * one would.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbPrinterConnection extends ShadowUsbDeviceConnection {
  public static PrinterLogic printer;
  public static String deviceId;
  private final ByteArrayOutputStream answers = new ByteArrayOutputStream();
  private final PrinterLogic.Input input = printer.new Input(true);

  @Implementation
  protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
    if (requestType != 0xA1 || request != 0) {
      return -1;
    }
    byte[] id = deviceId.getBytes(StandardCharsets.US_ASCII);
    int total = id.length + 2;
    byte[] reply = new byte[total];
    reply[0] = (byte) (total >> 8);
    reply[1] = (byte) total;
    System.arraycopy(id, 0, reply, 2, id.length);
    int count = Math.min(total, length);
    System.arraycopy(reply, 0, buffer, 0, count);
    return count;
  }

  @Implementation
  protected synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
    if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
      answers.writeBytes(input.receive(Arrays.copyOfRange(buffer, offset, offset + length), length));
      return length;
    }
    byte[] waiting = answers.toByteArray();
    if (waiting.length == 0) {
      // Returns -1 at once, whatever the timeout, where Android would wait up to the timeout.
      return -1;
    }
    int count = Math.min(length, waiting.length);
    System.arraycopy(waiting, 0, buffer, offset, count);
    answers.reset();
    answers.write(waiting, count, waiting.length - count);
    return count;
  }
}
