package com.zebra.ds.webdriver.core.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.github.openjson.JSONObject;
import com.zebra.ds.webdriver.core.driver.config.ApplicationConfigurationI;
import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.DeviceProviderI;
import com.zebra.ds.webdriver.lib.IOStream;
import com.zebra.ds.webdriver.lib.conversion.ConverterI;
import com.zebra.ds.webdriver.lib.server.ResultI;
import com.zebra.ds.webdriver.lib.server.RouteI;
import com.zebra.ds.webdriver.lib.server.ServerI;

import device.provider.DriverContext;
import device.provider.ProviderRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The driver core through WebDriverServer's own routes, on 127.0.0.1:9100. */
@RunWith(RobolectricTestRunner.class)
public class DriverCoreTest {

  static final String ORIGIN = "http://shop.example";

  /** A device provider whose one device echoes what was written to it. */
  public static class EchoProvider implements DeviceProviderI {
    final ByteArrayOutputStream written = new ByteArrayOutputStream();

    @Override public DeviceI[] getAvailableDevices() {
      return new DeviceI[] {device()};
    }

    @Override public IOStream getIOStream(DeviceI device) {
      return new IOStream() {
        @Override public void close() {}
        @Override public InputStream getInputStream() {
          return new ByteArrayInputStream(("echo:" + written).getBytes());
        }
        @Override public OutputStream getOutputStream() {
          return written;
        }
        @Override public boolean isOpen() {
          return true;
        }
      };
    }

    static DeviceInfo device() {
      return new DeviceInfo("Echo", "echo-1", "printer", "network", EchoProvider.class.getName());
    }
  }

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  File settings;
  EchoProvider provider = new EchoProvider();

  @Before public void start() throws Exception {
    settings = tmp.newFile("settings.json");
    SettingsManager.setSettingsFile(settings);
    SettingsManager.instance = null;
    SettingsManager.getInstance().addHost(ORIGIN);
    RouteI route = new RouteI() {
      @Override public com.zebra.ds.webdriver.lib.server.RequestHandlerI getHandler() {
        return (context, protocol) -> new ResultI() {
          @Override public String getBody() { return "plugin says hi"; }
          @Override public String getContentType() { return "text/x-plugin"; }
          @Override public int getStatusCode() { return 202; }
        };
      }
      @Override public String getPath() { return "hello"; }
    };
    ServerI plugin = new ServerI() {
      @Override public com.zebra.ds.webdriver.lib.server.RouteI[] getRoutes() { return new RouteI[] {route}; }
      @Override public String getName() { return "demo"; }
    };
    WebDriverServer.initialize(new DriverContext() {
      @Override public File getSelfSignedCertificate() { return null; }
      @Override public List<ServerI> getPlugins() { return Collections.singletonList(plugin); }
      @Override public AcceptHostCallback getAcceptHostCallback() { return null; }
      @Override public ApplicationConfigurationI getApplicationConfiguration() {
        return new ApplicationConfigurationI() {
          @Override public int getApiLevel() { return 4; }
          @Override public String getPlatform() { return "android"; }
          @Override public int getBuildNumber() { return 17; }
          @Override public String getVersion() { return "1.2.3"; }
        };
      }
      @Override public List<DeviceProviderI> getDeviceProviders() { return Arrays.asList((DeviceProviderI) provider); }
      @Override public List<ConverterI> getFormatConverters() { return Collections.emptyList(); }
      @Override public DeviceProviderI getDefaultDeviceProvider() { return provider; }
    });
    WebDriverServer.startServers();
  }

  @After public void stop() {
    WebDriverServer.stopServers();
  }

  static String[] call(String method, String path, String body) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9100" + path).openConnection();
    connection.setRequestMethod(method);
    connection.setRequestProperty("Origin", ORIGIN);
    if (body != null) {
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "text/plain");
      connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
    }
    InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
    byte[] data = in == null ? new byte[0] : in.readAllBytes();
    return new String[] {String.valueOf(connection.getResponseCode()), new String(data, StandardCharsets.UTF_8), connection.getContentType()};
  }

  @Test public void convertReturnsSameFormatDataAndRefusesMissingFromFormat() throws Exception {
    String[] ok = call("POST", "/convert",
        "{\"data\":\"^XA^FDhi^FS^XZ\",\"fromFormat\":\"zpl\",\"toFormat\":\"zpl\",\"options\":{\"action\":\"return\"}}");
    assertEquals("200", ok[0]);
    assertEquals("^XA^FDhi^FS^XZ", new JSONObject(ok[1]).getString("data"));

    String[] refused = call("POST", "/convert", "{\"data\":\"^XA^XZ\",\"toFormat\":\"zpl\"}");
    assertEquals("500", refused[0]);
    assertEquals("Failed to specify from_format", refused[1]);
  }

  @Test public void pdfConversionNeedsAValidLicenceKey() throws Exception {
    String[] noKey = call("POST", "/convert", "{\"data\":\"%PDF\",\"fromFormat\":\"pdf\",\"toFormat\":\"pdf\"}");
    assertTrue(noKey[1], noKey[1].contains("requires a licensing key"));

    String[] badKey = call("POST", "/convert",
        "{\"data\":\"%PDF\",\"fromFormat\":\"pdf\",\"toFormat\":\"pdf\",\"options\":{\"keys\":{\"pdf\":\"" + "A".repeat(100) + "\"}}}");
    assertTrue(badKey[1], badKey[1].contains("Failed to authorize"));
  }

  @Test public void configDescribesTheApplication() throws Exception {
    JSONObject app = new JSONObject(call("GET", "/config", null)[1]).getJSONObject("application");
    assertEquals("1.2.3", app.getString("version"));
    assertEquals(4, app.getInt("api_level"));
    assertEquals("android", app.getString("platform"));
    assertEquals(17, app.getInt("build_number"));
    assertTrue(app.has("supportedConversions"));
  }

  @Test public void pluginRouteAnswersWithItsHandlersResult() throws Exception {
    String[] response = call("GET", "/plugin/demo/hello", null);
    assertEquals("202", response[0]);
    assertEquals("plugin says hi", response[1]);
    assertTrue(response[2].startsWith("text/x-plugin"));
  }

  @Test public void blockedOriginIsRefused() throws Exception {
    SettingsManager.getInstance().addBlockedHost(ORIGIN);
    assertEquals("401", call("GET", "/config", null)[0]);
  }

  @Test public void deviceStreamsOnlyServeDiscoveredDevices() throws Exception {
    DeviceInfo device = EchoProvider.device();
    try {
      DeviceStreams.write(device, "x".getBytes());
      fail();
    } catch (IOException e) {
      assertEquals("Unauthorized device detected", e.getMessage());
    }
    SettingsManager.getInstance().addDiscoveredDevice(device);
    assertEquals("echo:^XA^XZ", DeviceStreams.writeThenRead(device, "^XA^XZ".getBytes()));
    assertArrayEquals("^XA^XZ".getBytes(), provider.written.toByteArray());
    assertTrue(ProviderRegistry.getProvider(EchoProvider.class.getName()) == provider);
  }

  @Test public void hostsAreNormalisedKeptInTheFileAndRemovable() throws Exception {
    SettingsManager manager = SettingsManager.getInstance();
    manager.addHost("https://a.example");
    manager.addBlockedHost("http://b.example");
    manager.addAddedDevice(EchoProvider.device());
    manager.setDefaultDevice(EchoProvider.device());
    manager.setSearchBluetooth(false);
    manager.setEulaAccepted("ACCEPTED");

    SettingsManager.instance = null;
    SettingsManager loaded = SettingsManager.getInstance();
    assertTrue(loaded.hasHost("a.example"));
    assertTrue(loaded.isBlockedHost("b.example"));
    assertEquals("echo-1", loaded.getAddedDevices()[0].getId());
    assertEquals("Echo", loaded.getDefaultDevice("printer").getName());
    assertFalse(loaded.isSearchBluetooth());
    assertEquals("ACCEPTED", loaded.getEulaAccepted());
    assertFalse(loaded.firstRun);

    loaded.removeHost("http://a.example");
    loaded.removeBlockedHost("b.example");
    assertFalse(loaded.hasHost("a.example"));
    assertFalse(loaded.isBlockedHost("b.example"));
  }
}
