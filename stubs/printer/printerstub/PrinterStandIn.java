/*
 * Serves a PrinterLogic over two loopback TCP sockets, one for printing and one for status, with
 * one acceptor thread per socket and one daemon thread and its own Input per connection. The main
 * method reads options in pairs and also starts a discovery responder.
 */
package printerstub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
 * Stand-in for a real network label printer: a {@link PrinterLogic} listening on a loopback address
 * (127.0.0.1 unless told otherwise) on a printing port and a status port, one thread per connection.
 * {@code PrinterStandIn [--host 127.0.0.x] [--printing-port N] [--status-port N] [--settings file] [--set name=value]... [--state flag,flag]}
 * (port 0 takes a free port). The app's own server holds 127.0.0.1:9100, so a printer on the usual
 * printing port 9100 takes another loopback address, such as 127.0.0.2.
 */
public class PrinterStandIn implements AutoCloseable {
  public final PrinterLogic printer;
  private final ServerSocket printing;
  private final ServerSocket status;

  public PrinterStandIn(PrinterLogic printer, int printingPort, int statusPort) throws IOException {
    this(printer, "127.0.0.1", printingPort, statusPort);
  }

  public PrinterStandIn(PrinterLogic printer, String host, int printingPort, int statusPort) throws IOException {
    this.printer = printer;
    InetAddress loopback = InetAddress.getByName(host);
    printing = new ServerSocket(printingPort, 50, loopback);
    status = new ServerSocket(statusPort, 50, loopback);
    // ip.port reports the port actually bound, so a port of 0 shows the free port that was chosen.
    printer.settings.put("ip.port", Integer.toString(printing.getLocalPort()));
    listen(printing, true);
    listen(status, false);
  }

  public int printingPort() {
    return printing.getLocalPort();
  }

  public int statusPort() {
    return status.getLocalPort();
  }

  private void listen(ServerSocket server, boolean printingChannel) {
    Thread acceptor = new Thread(() -> {
      try {
        while (true) {
          Socket client = server.accept();
          Thread connection = new Thread(() -> serve(client, printer.new Input(printingChannel)));
          connection.setDaemon(true);
          connection.start();
        }
      } catch (IOException e) {
        // closed
      }
    });
    acceptor.start();
  }

  private static void serve(Socket client, PrinterLogic.Input input) {
    try (Socket socket = client; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
      byte[] buffer = new byte[4096];
      for (int count; (count = in.read(buffer)) > 0; ) {
        byte[] reply = input.receive(buffer, count);
        if (reply.length > 0) {
          out.write(reply);
          out.flush();
        }
      }
    } catch (IOException e) {
      // the host went away
    }
  }

  @Override
  public void close() throws IOException {
    printing.close();
    status.close();
  }

  public static void main(String[] args) throws IOException {
    Properties given = new Properties();
    String host = "127.0.0.1";
    int printingPort = 9200;
    int statusPort = 9201;
    for (int i = 0; i + 1 < args.length; i += 2) {
      String value = args[i + 1];
      switch (args[i]) {
        case "--host": host = value; break;
        case "--printing-port": printingPort = Integer.parseInt(value); break;
        case "--status-port": statusPort = Integer.parseInt(value); break;
        case "--settings": given.putAll(PrinterLogic.load(value)); break;
        case "--state": given.setProperty("state", value); break;
        case "--set": given.setProperty(value.substring(0, value.indexOf('=')), value.substring(value.indexOf('=') + 1)); break;
        default: throw new IllegalArgumentException("Unknown option " + args[i]);
      }
    }
    PrinterStandIn standIn = new PrinterStandIn(new PrinterLogic(given), host, printingPort, statusPort);
    new DiscoveryResponder(standIn.printer, DiscoveryResponder.DEFAULT_PORT, host);
    System.out.println("Printer stand-in on " + host + ": printing port " + standIn.printingPort() + ", status port "
        + standIn.statusPort() + ", discovery port " + DiscoveryResponder.DEFAULT_PORT);
  }
}
