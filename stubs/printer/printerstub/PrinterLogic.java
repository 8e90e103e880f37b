package printerstub;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a real network label printer (Link-OS, ZPL): the printer itself, bytes in and bytes
 * out, with no link of its own. It answers SGD ({@code ! U1 getvar/setvar/do}) from its settings
 * map, the host status query ~HS from its state flags, stores ^DF formats by name (given back by
 * ^HF or {@code do "file.type"}) and "prints" every other ^XA..^XZ label and CPCL label: keeps it
 * and writes it to stdout. The network, Bluetooth and USB stand-ins feed it through {@link Input}.
 */
public class PrinterLogic {
  /** The printer's state flags, as the host status reply reports them. */
  public enum Flag { PAPER_OUT, PAUSED, BUFFER_FULL, PARTIAL_FORMAT, HEAD_COLD, HEAD_TOO_HOT, HEAD_OPEN, RIBBON_OUT }

  private static final Pattern SGD = Pattern.compile("! U1 (getvar|setvar|do) \"([^\"]*)\"(?: \"([^\"]*)\")?\\s*");
  private static final Pattern DG = Pattern.compile("~DG([^,]+),(\\d+),(\\d+),");
  private static final Pattern CPCL_END = Pattern.compile("\\r?\\nPRINT[ \\t]*\\r?\\n");

  public final Map<String, String> settings = new ConcurrentHashMap<>();
  public final Set<Flag> state = Collections.synchronizedSet(EnumSet.noneOf(Flag.class));
  /** Stored formats by full name, e.g. "E:LABEL.ZPL". */
  public final Map<String, String> formats = new ConcurrentHashMap<>();
  public final List<String> printed = Collections.synchronizedList(new ArrayList<>());

  /** Factory settings, then the given ones; "state" is a comma separated list of flags, e.g. "paper_out,head_open". */
  public PrinterLogic(Properties given) {
    settings.put("device.friendly_name", "STANDIN");
    settings.put("device.unique_id", "STANDIN0001");
    settings.put("device.product_name", "ZTC ZD420-203dpi ZPL");
    settings.put("appl.name", "V84.20.18Z");
    settings.put("appl.link_os_version", "6.3");
    settings.put("device.languages", "hybrid_xml_zpl");
    settings.put("interface.network.active.mac_raw", "00074d000001");
    settings.put("ip.port", "9100");
    settings.put("apl.enable", "none");
    for (String name : given.stringPropertyNames()) {
      if (name.equals("state")) {
        for (String flag : given.getProperty(name).split(",")) {
          if (!flag.trim().isEmpty()) {
            state.add(Flag.valueOf(flag.trim().toUpperCase(Locale.US)));
          }
        }
      } else {
        settings.put(name, given.getProperty(name));
      }
    }
  }

  public static Properties load(String file) throws IOException {
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      properties.load(in);
    }
    return properties;
  }

  /** ~HS: three STX..ETX lines; the flags sit where the ZPL manual puts them. */
  public String hostStatus() {
    return "\u0002030," + bit(Flag.PAPER_OUT) + "," + bit(Flag.PAUSED) + ",1218,000," + bit(Flag.BUFFER_FULL) + ",0,"
        + bit(Flag.PARTIAL_FORMAT) + ",000,0," + bit(Flag.HEAD_COLD) + "," + bit(Flag.HEAD_TOO_HOT) + "\u0003\r\n"
        + "\u0002001,0," + bit(Flag.HEAD_OPEN) + "," + bit(Flag.RIBBON_OUT) + ",0,2,4,0,00000000,1,"
        + String.format(Locale.US, "%03d", formats.size()) + "\u0003\r\n"
        + "\u00021234,0\u0003\r\n";
  }

  private String bit(Flag flag) {
    return state.contains(flag) ? "1" : "0";
  }

  /** "label.zpl" stored without a drive goes to R:, without an extension gets .ZPL. */
  static String formatName(String name) {
    String full = name.trim().toUpperCase(Locale.US);
    full = full.contains(":") ? full : "R:" + full;
    return full.contains(".") ? full : full + ".ZPL";
  }

  private String sgd(String verb, String name, String value) {
    if (verb.equals("getvar")) {
      return "\"" + settings.getOrDefault(name, "?") + "\"";
    }
    if (verb.equals("do") && name.equals("file.type")) {
      return formats.getOrDefault(formatName(value == null ? "" : value), "");
    }
    settings.put(name, value == null ? "" : value);
    return "";
  }

  private String format(String label, boolean printingChannel) {
    Matcher stored = Pattern.compile("\\^DF([^\\^~]+)").matcher(label);
    Matcher upload = Pattern.compile("\\^HF([^\\^~]+)").matcher(label);
    if (stored.find()) {
      formats.put(formatName(stored.group(1)), label);
    } else if (upload.find()) {
      return formats.getOrDefault(formatName(upload.group(1)), "");
    } else if (printingChannel) {
      print(label);
    }
    return "";
  }

  private void print(String label) {
    printed.add(label);
    System.out.println("Printed label " + printed.size() + ":\n" + label);
  }

  /** The commands of one link, which may arrive in pieces. */
  public class Input {
    private final StringBuilder pending = new StringBuilder();
    private final boolean printingChannel;

    /** A status channel answers queries but prints nothing. */
    public Input(boolean printingChannel) {
      this.printingChannel = printingChannel;
    }

    /** Takes the bytes received; gives the reply to the complete commands among them. */
    public synchronized byte[] receive(byte[] data, int length) {
      pending.append(new String(data, 0, length, StandardCharsets.ISO_8859_1));
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      for (String answer; (answer = next()) != null; ) {
        byte[] bytes = answer.getBytes(StandardCharsets.ISO_8859_1);
        reply.write(bytes, 0, bytes.length);
      }
      return reply.toByteArray();
    }

    /** Handles the first complete command: its answer ("" if none), or null while none is complete. */
    private String next() {
      while (pending.length() > 0 && Character.isWhitespace(pending.charAt(0))) {
        pending.deleteCharAt(0);
      }
      String text = pending.toString();
      if (text.startsWith("~HS")) {
        pending.delete(0, 3);
        return hostStatus();
      }
      if (text.startsWith("~DG")) {
        return graphic(text);
      }
      if (text.startsWith("^XA")) {
        int end = text.indexOf("^XZ");
        return end < 0 ? null : format(take(end + 3), printingChannel);
      }
      if (text.startsWith("!")) {
        int lineEnd = text.indexOf('\n');
        if (lineEnd < 0) {
          return null;
        }
        Matcher sgd = SGD.matcher(text.substring(0, lineEnd + 1));
        if (sgd.matches()) {
          take(lineEnd + 1);
          return sgd(sgd.group(1), sgd.group(2), sgd.group(3));
        }
        Matcher end = CPCL_END.matcher(text);
        if (!text.matches("(?s)! \\d.*")) {
          take(lineEnd + 1);
        } else if (end.find()) {
          String label = take(end.end());
          if (printingChannel) {
            print(label);
          }
        } else {
          return null;
        }
        return "";
      }
      if (text.isEmpty() || "~HS".startsWith(text) || "~DG".startsWith(text) || "^XA".startsWith(text)) {
        return null;
      }
      Matcher start = Pattern.compile("[~^!]").matcher(text);
      take(start.find(1) ? start.start() : text.length());
      return "";
    }

    /** ~DGd:name,total,bytesPerRow,hex: kept under its name once all its hex digits are in. */
    private String graphic(String text) {
      Matcher dg = DG.matcher(text);
      if (!dg.lookingAt()) {
        return null;
      }
      int end = dg.end();
      for (int digits = 2 * Integer.parseInt(dg.group(2)); digits > 0; end++) {
        if (end == text.length()) {
          return null;
        }
        if (Character.digit(text.charAt(end), 16) >= 0) {
          digits--;
        }
      }
      formats.put(formatName(dg.group(1)), take(end));
      return "";
    }

    private String take(int count) {
      String head = pending.substring(0, count);
      pending.delete(0, count);
      return head;
    }
  }
}
