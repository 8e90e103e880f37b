/*
 * Drives the app's real WebDriverService over HTTP on loopback the way a web page would. It covers
 * origin approval through the overlay and through notifications, CORS preflight, /config,
 * /available, /default, /write, /read, /write_and_read and /convert. Each request runs on the
 * single page executor while the test thread idles the main looper. The service asks the user on
 * the main thread and answers the request only afterwards. The userAnswers callback stands in for
 * the user's tap on each pass. After every test the service is destroyed, the responder and the
 * printer are closed, and the executor is stopped.
 */
package com.zebra.ds.webdriver.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;
import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.android.provider.DefaultDeviceProvider;
import com.zebra.ds.webdriver.core.driver.DeviceInfo;
import com.zebra.ds.webdriver.core.driver.SettingsManager;
import com.zebra.ds.webdriver.core.driver.WebDriverServer;

import fi.iki.elonen.NanoHTTPD;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import printerstub.DiscoveryResponder;
import printerstub.PrinterLogic;
import printerstub.PrinterStandIn;

/**
 * The app's own WebDriverService, called on 127.0.0.1:9100 as a web page calls it; the printer
 * stand-in is the discovered printer on 127.0.0.2:9100.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDriverServiceTest {
  /**
   * Sent as the Origin header on every call, so this is the origin that gets saved or blocked.
   */
  static final String PAGE = "http://shop.example";
  static final String PRINTER = "127.0.0.2";

  PrinterStandIn printer;
  DiscoveryResponder responder;
  ServiceController<WebDriverService> service;
  /**
   * Single thread, so page requests run one after another off the test thread.
   */
  final ExecutorService page = Executors.newSingleThreadExecutor();
  final Context context = RuntimeEnvironment.getApplication();

  @Before public void start() throws Exception {
    Properties settings = new Properties();
    settings.setProperty("device.friendly_name", "Shelf printer");
    printer = new PrinterStandIn(new PrinterLogic(settings), PRINTER, 9100, 0);
    // The responder reports PRINTER as the printer's address, so discovery yields 127.0.0.2.
    responder = new DiscoveryResponder(printer.printer, DiscoveryResponder.DEFAULT_PORT, PRINTER);
  }

  @After public void stop() throws Exception {
    // Relies on every test having called startService, so service is never null here.
    service.destroy();
    responder.close();
    printer.close();
    page.shutdownNow();
  }

  void startService(boolean overlay) {
    // The overlay permission is read when the service is created, so it must be set before create
    // to choose between overlay and notification questions.
    ShadowSettings.setCanDrawOverlays(overlay);
    // the Bluetooth search runs on and on, so /available answers when the network search ends
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    // create runs only onCreate; no start command is delivered until tap sends one.
    service = Robolectric.buildService(WebDriverService.class).create();
  }

  void startServiceFor(String origin) {
    startService(true);
    // Adding the origin as an allowed host ahead of time means calls are answered without any
    // question.
    SettingsManager.getInstance().addHost(origin);
  }

  /** Runs the request on the page's thread while the app's main thread goes on, as on a device. */
  String[] call(String method, String path, String body, BooleanSupplier userAnswers) throws Exception {
    return pump(() -> {
      // The service is expected on port 9100 of 127.0.0.1.
      HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9100" + path).openConnection();
      c.setRequestMethod(method);
      c.setRequestProperty("Origin", PAGE);
      if (body != null) {
        c.setDoOutput(true);
        // A body starting with "--" is sent as multipart with the boundary b0undary, matching the
        // bodies that upload builds. ISO_8859_1 turns each char into exactly one byte, so binary
        // parts go through unchanged.
        c.setRequestProperty("Content-Type", body.startsWith("--") ? "multipart/form-data; boundary=b0undary" : "text/plain");
        c.getOutputStream().write(body.getBytes(StandardCharsets.ISO_8859_1));
      }
      // getInputStream throws for error statuses, so the error stream is read for codes of 400 and
      // above.
      InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
      // Returns the status, the body and the Allow-Methods header, which reads "null" when the
      // header is absent.
      return new String[] {String.valueOf(c.getResponseCode()), new String(in.readAllBytes(), StandardCharsets.ISO_8859_1),
          String.valueOf(c.getHeaderField("Access-Control-Allow-Methods"))};
    }, userAnswers);
  }

  String[] call(String method, String path, String body) throws Exception {
    // An answer callback that never answers, for calls whose origin is already allowed or blocked.
    return call(method, path, body, () -> false);
  }

  <T> T pump(Callable<T> work, BooleanSupplier userAnswers) throws Exception {
    // The callback's boolean result is ignored here; it matters only inside the answer lambdas.
    // result.get rethrows whatever the request threw.
    Future<T> result = page.submit(work);
    while (!result.isDone()) {
      // Without idling the main looper, the service's question would never appear and the request
      // thread would wait until the test times out.
      shadowOf(Looper.getMainLooper()).idle();
      userAnswers.getAsBoolean();
      Thread.sleep(10);
    }
    return result.get();
  }

  View overlay() {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // Takes the first view the WindowManager holds, which the tests treat as the service's
    // overlay.
    return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
  }

  Notification notification(String origin, int notificationId) {
    // Looks up the notification by the origin as its tag and by its id; the result is null until
    // it is posted.
    return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(origin, notificationId);
  }

  /** Taps the origin's notification action, which the system hands to the service as a start command. */
  boolean tap(String origin, int notificationId, int action) {
    Notification n = notification(origin, notificationId);
    // Returning false lets the caller try again on the next pump pass, once the notification
    // exists.
    if (n == null) {
      return false;
    }
    assertEquals("BROWSER_PRINT_CHANNEL", n.getChannelId());
    // Delivers the action's saved Intent to the service as a start command, the way the system
    // would on a tap.
    service.withIntent(shadowOf(n.actions[action].actionIntent).getSavedIntent()).startCommand(0, 1);
    return true;
  }

  String device(String uid) {
    // Round-trips DeviceInfo through toJson to get the device JSON that request bodies embed.
    return new JSONObject(new DeviceInfo("Shelf", uid, "printer", "network", DefaultDeviceProvider.class.getName()).toJson().toString()).toString();
  }

  @Test public void newOriginAllowedOnTheOverlayIsSaved() throws Exception {
    startService(true);
    String[] r = call("GET", "/config", null, () -> {
      View v = overlay();
      // Clicks allow only once the overlay is visible; before that the lambda returns false and
      // the next pass tries again.
      return v.getVisibility() == View.VISIBLE && v.findViewById(R.id.allow_button).performClick();
    });
    assertEquals("200", r[0]);
    assertTrue(SettingsManager.getInstance().hasHost(PAGE));
    // The second call supplies no answer, so a 200 with content shows the origin was saved.
    assertTrue(call("GET", "/ssl_support", null)[1].contains("SSL Certificate"));
  }

  @Test public void originBlockedFromTheNotificationGets401() throws Exception {
    startService(false);
    // granted after the start, when no overlay was built: the questions stay notifications
    ShadowSettings.setCanDrawOverlays(true);
    // The non-short-circuit | makes both taps run on every pass, whichever notification has been
    // posted by then.
    String[] r = call("GET", "/config", null, () -> tap(PAGE, 1, 1) | tap(PAGE, 2, 0));
    assertEquals("401", r[0]);
    assertTrue(SettingsManager.getInstance().isBlockedHost(PAGE));
    // A blocked origin is refused at once, with no question asked.
    assertEquals("401", call("GET", "/config", null)[0]);
  }

  @Test(timeout = 30000) public void twoOriginsAskedAtOnceAreEachAnswered() throws Exception {
    startService(false);
    String other = "http://other.example";
    // The other origin's request runs on its own thread and waits for an answer. The loop below
    // holds off until its notification exists, so both questions are pending together.
    Future<Integer> asked = Executors.newSingleThreadExecutor().submit(() -> {
      HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:9100/config").openConnection();
      c.setRequestProperty("Origin", other);
      return c.getResponseCode();
    });
    while (notification(other, 1) == null) {
      Thread.sleep(10);
    }
    // The && taps the other origin only after the page's notification was found and tapped.
    assertEquals("200", call("GET", "/config", null, () -> tap(PAGE, 1, 0) && tap(other, 1, 0))[0]);
    assertEquals(200, (int) asked.get());
  }

  /** NanoHTTPD reports every loopback peer as 127.0.0.1, so another peer is given as the session's address. */
  @Test public void requestFromAnotherAddressIsRefused() throws Exception {
    startServiceFor(PAGE);
    Map<String, String> headers = new HashMap<>();
    headers.put("remote-addr", "198.51.100.7");
    headers.put("origin", PAGE);
    // Every method except getHeaders returns "/config", which covers getUri. The session's
    // remote-addr header is what carries the foreign address.
    NanoHTTPD.IHTTPSession session = (NanoHTTPD.IHTTPSession) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {NanoHTTPD.IHTTPSession.class}, (p, m, a) -> m.getName().equals("getHeaders") ? headers : "/config");
    // The server is never started; serve is called directly with the proxied session.
    NanoHTTPD.Response response = new WebDriverServer(9100).serve(session);
    assertEquals(NanoHTTPD.Response.Status.UNAUTHORIZED, response.getStatus());
  }

  @Test public void preflightAndConfigAnswer() throws Exception {
    startServiceFor(PAGE);
    String[] options = call("OPTIONS", "/write", null);
    assertEquals("200", options[0]);
    // Index 2 is the Access-Control-Allow-Methods header from the preflight.
    assertTrue(options[2].contains("POST"));
    assertTrue(new JSONObject(call("GET", "/config", null)[1]).getJSONObject("application").has("supportedConversions"));
  }

  @Test public void availableDefaultWriteAndRead() throws Exception {
    startServiceFor(PAGE);
    SettingsManager.getInstance().addAddedDevice(new DeviceInfo("Added", "127.0.0.3:9100", "printer", "network",
        DefaultDeviceProvider.class.getName()));
    // The discovered printer comes first, followed by the added device with its port.
    JSONArray printers = new JSONObject(call("GET", "/available", null)[1]).getJSONArray("printer");
    assertEquals(PRINTER, printers.getJSONObject(0).getString("uid"));
    assertEquals("127.0.0.3:9100", printers.getJSONObject(1).getString("uid"));

    SettingsManager.getInstance().setDefaultDevice(new DeviceInfo(new JSONObject(device(PRINTER))));
    assertEquals(PRINTER, new JSONObject(call("GET", "/default?type=printer", null)[1]).getString("uid"));

    assertEquals("200", call("POST", "/write", "{\"device\":" + device(PRINTER) + ",\"data\":\"^XA^FDhello^FS^XZ\"}")[0]);
    // printed keeps every job in arrival order, so index 0 is this first write.
    assertEquals("^XA^FDhello^FS^XZ", printer.printer.printed.get(0));
    // an uploaded label file, its UTF-8 "\u00e9" split between the reads of 512 bytes
    byte[] label = ("^XA^FD" + "x".repeat(505) + "\u00e9^FS^XZ").getBytes(StandardCharsets.UTF_8);
    // 6 bytes of "^XA^FD" plus 505 x's put é's two UTF-8 bytes at offsets 511 and 512, on either
    // side of the 512-byte boundary.
    call("POST", "/write", "--b0undary\r\nContent-Disposition: form-data; name=\"json\"\r\n\r\n{\"device\":" + device(PRINTER)
        + "}\r\n--b0undary\r\nContent-Disposition: form-data; name=\"blob\"; filename=\"label.zpl\"\r\nContent-Type: text/plain\r\n\r\n"
        + new String(label, StandardCharsets.ISO_8859_1) + "\r\n--b0undary--\r\n");
    // The expected value is the label decoded and re-encoded in the default charset and viewed one
    // byte per char. When the default is UTF-8 that is the label itself.
    assertEquals(new String(new String(label, Charset.defaultCharset()).getBytes(), StandardCharsets.ISO_8859_1), printer.printer.printed.get(1));
    String[] refused = call("POST", "/write", "{\"device\":" + device("127.0.0.4") + ",\"data\":\"^XA^XZ\"}");
    assertEquals("500", refused[0]);
    assertTrue(refused[1].contains("Unauthorized device"));

    // Escaped twice: Java leaves \" and \r\n in the string as JSON escapes, so the data decodes to
    // the getvar line ending in CR LF.
    String getvar = "! U1 getvar \\\"device.friendly_name\\\"\\r\\n";
    assertEquals("\"Shelf printer\"", call("POST", "/write_and_read", "{\"device\":" + device(PRINTER) + ",\"data\":\"" + getvar + "\"}")[1]);
    // A plain write leaves the printer's reply unread, and the following /read returns it.
    call("POST", "/write", "{\"device\":" + device(PRINTER) + ",\"data\":\"" + getvar + "\"}");
    assertEquals("\"Shelf printer\"", call("POST", "/read", "{\"device\":" + device(PRINTER) + "}")[1]);
  }

  String upload(String options) throws Exception {
    BufferedImage img = new BufferedImage(8, 1, BufferedImage.TYPE_INT_RGB);
    // An 8x1 image with four black pixels (0) and then four white ones (-1).
    img.setRGB(0, 0, 8, 1, new int[] {0, 0, 0, 0, -1, -1, -1, -1}, 0, 8);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(img, "png", png);
    String json = "{\"device\":" + device(PRINTER) + ",\"fromFormat\":\"png\",\"toFormat\":\"zpl\",\"options\":" + options + "}";
    return "--b0undary\r\nContent-Disposition: form-data; name=\"json\"\r\n\r\n" + json
        + "\r\n--b0undary\r\nContent-Disposition: form-data; name=\"blob\"; filename=\"logo.png\"\r\nContent-Type: image/png\r\n\r\n"
        + new String(png.toByteArray(), StandardCharsets.ISO_8859_1) + "\r\n--b0undary--\r\n";
  }

  @Test public void convertReturnsPrintsAndStoresAnImage() throws Exception {
    startServiceFor(PAGE);
    // Registered as discovered, so converting with print or store may reach this printer.
    SettingsManager.getInstance().addDiscoveredDevice(new DeviceInfo(new JSONObject(device(PRINTER))));

    String zpl = new JSONObject(call("POST", "/convert", upload("{\"action\":\"return\"}"))[1]).getString("data");
    // Eight pixels make 1 byte per row. The four black pixels set the high bits, 11110000, which
    // is F0.
    assertTrue(zpl, zpl.contains("^GFA,1,1,1,\nF0\n"));

    assertEquals("200", call("POST", "/convert", upload("{\"action\":\"print\"}"))[0]);
    assertTrue(printer.printer.printed.get(0).contains("^GF"));

    JSONObject stored = new JSONObject(call("POST", "/convert", upload("{\"action\":\"store\",\"storageName\":\"e:logo\"}"))[1]);
    // The storage name e:logo comes back upper-cased with a .GRF ending.
    assertEquals("E:LOGO.GRF", stored.getString("storedFileName"));
    // Gives the printer time to record the download before formats is read.
    Thread.sleep(300);
    assertTrue(printer.printer.formats.get("E:LOGO.GRF").startsWith("~DGE:LOGO.GRF,1,1,"));

    // A PDF sent as plain JSON data, with no blob part.
    String[] pdf = call("POST", "/convert", "{\"data\":\"%PDF-1.4\",\"fromFormat\":\"pdf\",\"toFormat\":\"pdf\"}");
    assertTrue(pdf[1], pdf[1].contains("requires a licensing key"));
  }
}
