package printerstub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for a network printer's discovery answerer: on UDP 127.0.0.1 (port 4201 unless told
 * otherwise) it answers each "DISCOVER" request with KEY=VALUE lines taken from the
 * {@link PrinterLogic}'s settings at that moment, from the printer's own address, as a printer
 * answers a broadcast.
 */
public class DiscoveryResponder implements AutoCloseable {
  public static final int DEFAULT_PORT = 4201;
  /** Answer key, then the setting it comes from. */
  private static final String[][] FIELDS = {
      {"PORT_NUMBER", "ip.port"}, {"SYSTEM_NAME", "device.friendly_name"}, {"PRODUCT_NAME", "device.product_name"},
      {"SERIAL_NUMBER", "device.unique_id"}, {"FIRMWARE_VER", "appl.name"}};

  private final PrinterLogic printer;
  private final DatagramSocket socket;
  private final DatagramSocket answers;
  private final Thread answerer;

  public DiscoveryResponder(PrinterLogic printer, int port) throws IOException {
    this(printer, port, "127.0.0.1");
  }

  public DiscoveryResponder(PrinterLogic printer, int port, String host) throws IOException {
    this.printer = printer;
    socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
    answers = new DatagramSocket(new InetSocketAddress(host, 0));
    answerer = new Thread(this::answer, "DiscoveryResponder");
    answerer.setDaemon(true);
    answerer.start();
  }

  private void answer() {
    byte[] buffer = new byte[512];
    try {
      while (true) {
        DatagramPacket request = new DatagramPacket(buffer, buffer.length);
        socket.receive(request);
        if (!"DISCOVER".equals(new String(buffer, 0, request.getLength(), StandardCharsets.US_ASCII).trim())) {
          continue;
        }
        byte[] reply = describe().getBytes(StandardCharsets.UTF_8);
        answers.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
      }
    } catch (IOException e) {
      // closed
    }
  }

  private String describe() {
    // the stand-in's host is this machine, so its DNS name is localhost
    StringBuilder text = new StringBuilder("DNS_NAME=localhost\n");
    for (String[] field : FIELDS) {
      text.append(field[0]).append('=').append(printer.settings.getOrDefault(field[1], "")).append('\n');
    }
    String mac = printer.settings.getOrDefault("interface.network.active.mac_raw", "");
    return text.append("HARDWARE_ADDRESS=").append(mac.toUpperCase(Locale.US)).append('\n').toString();
  }

  @Override
  public void close() {
    socket.close();
    answers.close();
    try {
      // the port is free only once the thread blocked in receive has left it
      answerer.join(2000);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
