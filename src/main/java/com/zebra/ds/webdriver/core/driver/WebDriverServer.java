/*
 * Runs a local NanoHTTPD server on port 9100 and, when a certificate file has been set, a second
 * TLS server on port 9101. Both servers send each request to a handler found by its exact URI.
 * initialize must run first: it fills the provider and converter registries from the DriverContext
 * and stores the certificate, configuration and host callback in static fields that startServers
 * later reads. startServers creates the servers, then registers the fixed routes and the plugin
 * routes on both through addRoute. Every request passes through serve, which rejects non-loopback
 * addresses, checks the origin host with HostListManager, answers CORS preflight, and then looks
 * up the route map.
 */
package com.zebra.ds.webdriver.core.driver;

import fi.iki.elonen.NanoHTTPD;
import com.zebra.ds.webdriver.core.driver.config.ApplicationConfigurationI;
import com.zebra.ds.webdriver.core.driver.responses.HttpResponses;
import com.zebra.ds.webdriver.lib.DeviceProviderI;
import com.zebra.ds.webdriver.lib.conversion.ConverterI;
import com.zebra.ds.webdriver.lib.server.RouteI;
import com.zebra.ds.webdriver.lib.server.ServerI;

import device.provider.ConversionRegistry;
import device.provider.DriverContext;
import device.provider.ProviderRegistry;
import device.provider.SameFormatConverter;
import device.support.app.common.util.server.ServerStarter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLServerSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebDriverServer extends NanoHTTPD {

  /**
   * Read only by startServers; while it is null, no https server is created.
   */
  static File certificateFile = null;

  /**
   * isRunning reports whether httpServer is non-null, and addRoute dereferences it, so routes can
   * only be added after startServers has run.
   */
  static WebDriverServer httpServer = null;
  static WebDriverServer httpsServer = null;

  static ApplicationConfigurationI configuration;

  final static Logger log = LoggerFactory.getLogger(WebDriverServer.class);
  /**
   * One instance is shared by both server instances, so a host accepted or blocked through one
   * port is treated the same on the other.
   */
  public static HostListManager hostAccess = new HostListManager();
  static DriverContext application;

  /**
   * initialize replaces this list with the one from the DriverContext, and registerPluginRoutes
   * reads it again.
   */
  static java.util.List<ServerI> plugins = new java.util.ArrayList<ServerI>();


  // Request Handlers
  
  interface RouteHandler 
  {
    public NanoHTTPD.Response handle( NanoHTTPD.IHTTPSession session );
  }
  
  /**
   * These handler instances are static and shared by both servers, so any state a handler keeps is
   * seen by requests on either port.
   */
  static RouteHandler availableHandler        = new DeviceListRequestHandler();
  static RouteHandler readHandler             = new DeviceRequestHandler();
  static RouteHandler writeHandler            = new WriteDataRequestHandler();
  static RouteHandler writeAndReadHandler     = new WriteAndReadRequestHandler();
  static RouteHandler defaultHandler          = new DefaultDeviceRequestHandler();
  static RouteHandler sslSupportHandler       = new SslAcceptedRequestHandler();
  static RouteHandler pingHandler             = new SslPromptRequestHandler();
  static RouteHandler configHandler           = new ConfigurationRequestHandler();
  static RouteHandler convertHandler          = new ConvertRequestHandler();

  /**
   * Each server instance has its own map keyed by exact URI. The servers are started before routes
   * are registered, so requests can arrive while addHandler is still writing; a concurrent map
   * allows that.
   */
  Map<String, RouteHandler> routes = new ConcurrentHashMap<String, RouteHandler>();

  // constructor, required. Listens on 127.0.0.1 only: the server is local to this device.
  public WebDriverServer(int port)
  {
    super( "127.0.0.1", port );
  }

  /**
   * Order matters: the default provider is set first, then the context's providers and converters
   * are registered, and the plugin providers come last. This must run before startServers, because
   * registerPluginRoutes returns without doing anything while application is null.
   */
  public static void initialize(DriverContext app)
  {
    application = app;

    ProviderRegistry.setDefaultProvider( application.getDefaultDeviceProvider() );
    for ( DeviceProviderI provider : app.getDeviceProviders() )
    {
      ProviderRegistry.registerProvider( provider );
    }

    for ( ConverterI converter: app.getFormatConverters() )
    {
      ConversionRegistry.registerConverter( converter );
    }

    // Always registered, and always after the context's own converters.
    ConversionRegistry.registerConverter( new SameFormatConverter() );

    // A null value leaves whatever was set earlier through the setter in place; it does not clear
    // it.
    if ( app.getSelfSignedCertificate() != null )
    {
      setCertificateFile( app.getSelfSignedCertificate() );
    }
    if ( app.getApplicationConfiguration() != null )
    {
      setConfiguration( app.getApplicationConfiguration() );
    }
    if ( app.getAcceptHostCallback() != null )
    {
      setAcceptHostCallback( app.getAcceptHostCallback() );
    }

    plugins = application.getPlugins();

    // A plugin whose getDeviceProvider returns null contributes only routes.
    for (ServerI plugin : plugins) {
      if (plugin.getDeviceProvider() != null) {
        ProviderRegistry.registerProvider(plugin.getDeviceProvider());
      }
    }
  }

  public static void setAcceptHostCallback(AcceptHostCallback callback) {
    hostAccess.setCallback(callback);
  }

  public static void setConfiguration(ApplicationConfigurationI configuration) {
    WebDriverServer.configuration = configuration;
  }

  public static void setCertificateFile( File certificateFile ) {
    WebDriverServer.certificateFile = certificateFile;
  }

  /**
   * Requires httpServer to exist already. A route added while only http is running never reaches
   * an https server created later.
   */
  public static void addRoute( String resource, RouteHandler handler )
  {
    // Routes go to the http server and, when running, to the https server too
    httpServer.addHandler(resource, handler);
    if (httpsServer != null)
      httpsServer.addHandler(resource, handler);
  }

  // Returns an error response when the host may not access, null when it may
  private static NanoHTTPD.Response checkHostAccess(String host) {
    // Blocked hosts are checked first, so a host that was refused is rejected at once and the
    // callback is not asked again.
    if ( hostAccess.isBlocked(host) ) {
      return HttpResponses.createUnauthorizedResponse("Permission denied by user.", host);
    }
    if ( !hostAccess.isAccepted( host ) )
    {
      try
      {
        // A refusal blocks the host for later requests. An exception returns a 500 without
        // blocking, so the next request from that host asks again.
        if ( !hostAccess.acceptHost(host) )
        {
          hostAccess.blockHost(host);
          return HttpResponses.createUnauthorizedResponse("Permission denied by user.", host);
        }
      } catch  (Exception e) {
        return HttpResponses.createInternalErrorResponse("Error occurred when adding host",host);
      }
    }

    return null;
  }

  /**
   * Returns null for anything other than OPTIONS, which tells serve to go on to the route map.
   */
  private static NanoHTTPD.Response handleOptions(NanoHTTPD.IHTTPSession session)
  {
    NanoHTTPD.Method method = session.getMethod();
    String host = session.getHeaders().get("origin");

    if ( method == NanoHTTPD.Method.OPTIONS )
    {
      NanoHTTPD.Response response = checkHostAccess(host);
      if ( response != null ) {
        log.error("Handler OPTIONS has error after checkAndRequestAccess");
        return response;
      }
      return HttpResponses.createCorsPreflightResponse();
    }
    return null;
  }

  public static boolean isRunning()
  {
    return (httpServer == null) ? false : true;
  }

  public static void startServers() throws IOException, KeyStoreException,
      NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException
  {
    log.debug("Starting standard http server on port 9100");
    // The ports are fixed. ServerStarter.start runs before any route exists, so early requests get
    // 404.
    httpServer = new WebDriverServer(9100);
    ServerStarter.start(httpServer);

    log.debug("Registering urls...");

    if (certificateFile != null)
    {
      log.debug("Certificate exists, setting up https server on port 9101");
      httpsServer = new WebDriverServer(9101);
      KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      // The keystore uses the platform default type, and the same password string unlocks both the
      // store and its key.
      keyStore.load(new FileInputStream( certificateFile ), "password".toCharArray());
      KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keyManagerFactory.init(keyStore, "password".toCharArray());
      SSLServerSocketFactory sslFactory = NanoHTTPD.makeSSLSocketFactory(keyStore, keyManagerFactory);
      httpsServer.makeSecure(sslFactory, null);
      ServerStarter.start(httpsServer);
    }
      // Routes are added only after both servers exist, so addRoute places each one on both.
      addRoute("/available", WebDriverServer.availableHandler );

      addRoute("/write", WebDriverServer.writeHandler );
      addRoute("/default", WebDriverServer.defaultHandler );
      addRoute("/read", WebDriverServer.readHandler );
      addRoute("/ssl_support", WebDriverServer.sslSupportHandler );
      addRoute("/config", WebDriverServer.configHandler );
      addRoute("/convert", WebDriverServer.convertHandler );
      addRoute("/write_and_read", WebDriverServer.writeAndReadHandler );

    // Plugin routes are registered last, as "/plugin/<name>/<path>". For example, plugin "x" with
    // path "status" gives "/plugin/x/status". Because addHandler replaces an existing entry, a
    // later registration for the same path wins.
    registerPluginRoutes(); // Register plugins if they have any
  }

  /**
   * Both fields are nulled so that isRunning returns false and a later startServers builds fresh
   * instances.
   */
  public static void stopServers()
  {
    log.debug("Stopping all servers");
    if (httpServer != null) {
      httpServer.stop();
      httpServer = null;
    }
    if (httpsServer != null) {
      httpsServer.stop();
      httpsServer = null;
    }
  }

  private static void registerPluginRoutes() {
    if (application == null)
      return;

    plugins = application.getPlugins();

    for (ServerI plugin: plugins) {
      if (plugin.getRoutes() != null) {
        for (RouteI route : plugin.getRoutes()) {
          addRoute("/plugin/" + plugin.getName() + "/" + route.getPath(), new PluginRequestHandler(route));
        }
      }
    }
  }

  /**
   * Order of checks: loopback address, then host access, then preflight, then the route lookup. A
   * request stops at the first check that yields a response.
   */
  @Override
  public NanoHTTPD.Response serve( NanoHTTPD.IHTTPSession session ) {
    String resource = session.getUri();
    String host = session.getHeaders().get("origin");

    String remoteAddress = session.getHeaders().get("remote-addr");
    if ( !remoteAddress.equals("127.0.0.1") )
    {
      log.error("Remote Address " + session.getHeaders().get("remote-addr") + " attempted access and was blocked");
      return HttpResponses.createUnauthorizedResponse("Remote access not allowed", "127.0.0.1");
    }

    // A missing origin, or the literal "null" that browsers send for opaque origins, is checked as
    // "localhost".
    if (host == null || host.equals("null")) {
      host = "localhost";
    }

    // Every route except /ssl_support needs host access first
    NanoHTTPD.Response response;
    // /ssl_support skips both the host check and preflight handling, so any loopback client
    // reaches its handler directly.
    if ( !"/ssl_support".equals(resource))
    {
      if ( (response = checkHostAccess(host)) != null) {
        log.error("Returned an error from checkAndRequestAccess");
        return response;
      }
      if ( (response = handleOptions(session)) != null)
      {
        log.info("Returning options response");
        return response;
      }
    }

    // The match is exact, so "/available/" does not match "/available" and gets the 404 below.
    if (routes.containsKey(resource)) {
      return routes.get(resource).handle(session);
    }

    log.error("URL " + resource + " was accessed but not found");
    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "Not Found");
  }

  /**
   * The last registration for a resource replaces any earlier handler.
   */
  public void addHandler( String resource, RouteHandler handler) {
    log.debug("Registering " + resource + " to handler");
    if (routes.containsKey(resource))
      routes.remove(resource);
    routes.put(resource, handler);
  }
}
