/*
 * Wraps a NanoHTTPD session. For POST requests it parses the body, using "postData" as the text
 * body, or the "json" parameter when only an uploaded blob is present. init then derives the
 * scheme from the origin header and parses the body into a JSONObject. Subclass constructors read
 * json straight after super returns, so it is filled before their own parsing runs.
 */
package com.zebra.ds.webdriver.core.driver.request;

import com.github.openjson.JSONException;
import com.github.openjson.JSONObject;
import fi.iki.elonen.NanoHTTPD;
import com.zebra.ds.webdriver.lib.server.Protocols;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class BaseRequest implements Protocols {

  String origin;
  Scheme scheme;
  JSONObject json;
  Map<String, String> headers = new HashMap<String, String>();
  NanoHTTPD.IHTTPSession request;
  String body;
  String blob;
  Map<String, List<String>> parameters;

  /**
   * Leaves request, body, json and scheme null; updateScheme is never called on this path.
   */
  BaseRequest() {}

  public BaseRequest(NanoHTTPD.IHTTPSession request) throws NanoHTTPD.ResponseException, IOException {
    this.request = request;
    if (request.getMethod().equals(NanoHTTPD.Method.POST)) {
      // NanoHTTPD puts a raw body under "postData" and, for a multipart upload, puts the path of
      // its temporary file under the field name. Here that field is "blob".
      request.parseBody( headers );
      body = headers.get("postData");
      blob = headers.get("blob");
      // Without 'postData', a blob request takes its body from the 'json' parameter
      if (body == null && blob != null) {
        if (request.getParms().get("json") != null) {
          body = request.getParms().get("json");
        }
      }
      parameters = request.getParameters();
    }
    // Non-POST requests reach init with a null body, so json stays null.
    init( request.getHeaders().get("origin"), body );
  }

  public static Scheme schemeOf( String inputUrl ) {
    try {
      if (inputUrl.substring(0, inputUrl.indexOf(":")).toLowerCase().equals("https"))
        return Scheme.HTTPS;
      return Scheme.HTTP;
    }
    catch (Exception e) {
      return Scheme.HTTP;
    }
  }

  private void init( String origin, String body ) {
    this.origin = origin;
    this.body = body;
    updateScheme( origin );
    // A body that is not valid JSON is only printed; json stays null.
    if ( body != null ) try {
      json = new JSONObject(this.body);
    } catch ( JSONException e ) {
      e.printStackTrace();
    }
  }

  public String getBlob() {
    return blob;
  }

  // If it is an ip, it will just return the ip
  public String getHost2() throws MalformedURLException
  {
    // Get the remote host, then do some checking on it
    String remoteHost = new URL( origin ).getHost();

    // If the host matches an ip, just return the ip (looks for digits.digits.digits.digits)
    Pattern pattern = Pattern.compile( "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)" );
    if ( pattern.matcher(remoteHost).find() == true )
    {
      return remoteHost;
    }

    // Otherwise, is just the first two domains (default admin.domain.com -> domain.com)
    int lastPeriod = remoteHost.lastIndexOf('.');
    // If there's no period, just return the host
    if (lastPeriod <= 0 ) {
      return remoteHost;
    }

    // There is a period, so first break at 2nd last period
    int secondLast = remoteHost.lastIndexOf('.', lastPeriod-1);
    // If there isn't a 2nd last just return
    if (secondLast == -1 ) {
      return remoteHost;
    }

    return remoteHost.substring(secondLast + 1);
  }

  void updateScheme( String url ) {
    scheme = schemeOf( url != null ? (url.toLowerCase().equals("null") ? "http://" : url) : "http://" );
  }

  public JSONObject getJson()
  {
    return json;
  }

  public String getBody() { return body; }

  public Scheme getScheme() { return scheme; }

  public NanoHTTPD.IHTTPSession getRequest() {
    return request;
  }
}
