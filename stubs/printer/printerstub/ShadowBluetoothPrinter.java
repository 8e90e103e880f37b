/*
 * Makes every Robolectric BluetoothDevice answer as a printer: each RFCOMM socket gets a polling
 * daemon thread that feeds the static printer and ends once the socket, having connected,
 * disconnects.
 */
package printerstub;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in for a Bluetooth printer: a Robolectric shadow of BluetoothDevice whose RFCOMM sockets
 * (secure or insecure, one per call) are served by the printer's logic. A thread per socket takes
 * what the app writes (the socket shadow's output sink), hands it to {@link #printer} and puts the
 * answer into the socket's input feeder, until the socket is closed. The status channel's service
 * answers but prints nothing. The services asked for are kept in {@link #services}, e.g.
 * "insecure 00001101-0000-1000-8000-00805f9b34fb".
 */
@Implements(BluetoothDevice.class)
public class ShadowBluetoothPrinter extends ShadowBluetoothDevice {
  public static final UUID STATUS_SERVICE = UUID.fromString("AEB33570-0B7B-11E3-8FFD-0800200C9A66");
  public static PrinterLogic printer;
  public static final List<String> services = new CopyOnWriteArrayList<>();

  @Implementation
  protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
    return serve(uuid, "secure ");
  }

  @Implementation
  protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
    return serve(uuid, "insecure ");
  }

  private static BluetoothSocket serve(UUID uuid, String kind) {
    services.add(kind + uuid);
    BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
    ShadowBluetoothSocket link = Shadow.extract(socket);
    // The static printer field must be set before a socket is made.
    PrinterLogic.Input input = printer.new Input(!uuid.equals(STATUS_SERVICE));
    Thread pump = new Thread(() -> pump(socket, link.getOutputStreamSink(), link.getInputStreamFeeder(), input));
    pump.setDaemon(true);
    pump.start();
    return socket;
  }

  private static void pump(BluetoothSocket socket, InputStream fromApp, OutputStream toApp, PrinterLogic.Input input) {
    byte[] buffer = new byte[4096];
    boolean wasConnected = false;
    try {
      while (!wasConnected || socket.isConnected()) {
        wasConnected |= socket.isConnected();
        if (fromApp.available() == 0) {
          Thread.sleep(5);
          continue;
        }
        toApp.write(input.receive(buffer, fromApp.read(buffer)));
        toApp.flush();
      }
    } catch (Exception e) {
      // the link is gone
    }
  }
}
