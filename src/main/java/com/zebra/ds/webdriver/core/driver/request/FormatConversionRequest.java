/*
 * Turns a JSON conversion request into a source URL or data bytes, a ConversionSettings object, a
 * key map and a FormatConversion from one format to another. All parsing happens once in the
 * constructor; the getters only return what it built. Values under "options" override the
 * top-level toFormat and fromFormat. When no source format is given, it is detected from the URL.
 */
package com.zebra.ds.webdriver.core.driver.request;

import com.github.openjson.JSONObject;
import com.zebra.ds.webdriver.lib.conversion.ConversionSettings;
import com.zebra.ds.webdriver.lib.conversion.FormatConversion;
import com.zebra.ds.webdriver.lib.conversion.FormatConversionRequestI;

import device.util.NetworkUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormatConversionRequest implements FormatConversionRequestI {
  private static final Logger log = LoggerFactory.getLogger(FormatConversionRequest.class.getName() );

  JSONObject request;
  String url;
  byte[] data;
  /**
   * Starts with the defaults of ConversionSettings, and only options that are present change it.
   */
  ConversionSettings conversionOptions = new ConversionSettings();
  FormatConversion conversion;
  /**
   * Filled from options.keys; getKeys returns this same map, not a copy.
   */
  Map<String, String> keys = new HashMap<String, String>();
  Map<String, String> headers = new HashMap<String, String>();

  public FormatConversionRequest( JSONObject json) throws IOException{
    parseRequest(json, null);
  }

  // Constructor that also takes raw data, read when the request has no 'data'

  public FormatConversionRequest( JSONObject json, String rawData) throws IOException{
    parseRequest(json, rawData);
  }

  private void parseRequest( JSONObject json, String rawData ) throws IOException{

    JSONObject options = new JSONObject();
    String toFormat;
    String fromFormat;
    request = json;

    // Read in options and break out as separate variables
    if ( request.has("options") ) {
      options = request.getJSONObject("options");
    }

    if ( request.has("url") ) {
      url = request.getString("url");
    }

    // Inline "data" takes precedence over rawData. Its bytes use the platform default charset.
    if ( request.has("data") ) {
      data = request.getString("data").getBytes();
    }
    else if ( rawData != null ) {
      // rawData is passed unchanged to readFileBytes.
      data = NetworkUtils.readFileBytes( rawData );
    }

    //Default toFormat is zpl
    if ( request.has("toFormat") ) {
      toFormat = request.getString("toFormat");
    }
    else {
      toFormat = "zpl";
    }

    //Default from Format is null
    if ( request.has("fromFormat") ) {
      fromFormat = request.getString("fromFormat");
    }
    else {
      fromFormat = null;
    }

    if ( options.has("toFormat") ) {
      toFormat = options.getString("toFormat");
    }

    if ( options.has("fromFormat") ) {
      fromFormat = options.getString("fromFormat");
    }

    // Read in the keys values

    if ( options.has("keys") ) {
      JSONObject keysArray = options.getJSONObject("keys");
      Iterator<String> keyIterator = keysArray.keys();

      while ( keyIterator.hasNext() ) {
        String key = keyIterator.next();
        // Every key value is read with getString, so each is stored as text.
        String value = keysArray.getString(key);
        keys.put( key, value );
      }
    }

    // fitTo takes precedence over scale
    if ( options.has("fitTo") ) {
      JSONObject fitArray = options.getJSONObject("fitTo");
      if ( fitArray.has("width") && fitArray.has("height") )
      {
        conversionOptions.setScaleMode( ConversionSettings.ScaleMode.FIT_TO_AREA );
        conversionOptions.setWidth(fitArray.getInt("width") );
        conversionOptions.setHeight(fitArray.getInt("height") );
      }
    }
    else if ( options.has("scale") ) {
      conversionOptions.setScaleMode( ConversionSettings.ScaleMode.SCALE );
      conversionOptions.setScale( (float) options.getDouble("scale") );
    }
    // Same as fitTo
    else if (options.has("resize")) {
      JSONObject fitArray = options.getJSONObject("resize");
      if ( fitArray.has("width") && fitArray.has("height") )
      {
        conversionOptions.setScaleMode( ConversionSettings.ScaleMode.FIT_TO_AREA );
        conversionOptions.setWidth(fitArray.getInt("width") );
        conversionOptions.setHeight(fitArray.getInt("height") );
      }
    }

    if ( options.has("dataFormat") ) {
      String encoding = options.getString("dataFormat");
      // An unknown dataFormat falls to ASCII; an absent one leaves the default encoding.
      switch ( encoding ) {
        case "base64":
          conversionOptions.setEncoding( ConversionSettings.Encoding.BASE64 );
          break;
        case "binary":
          conversionOptions.setEncoding( ConversionSettings.Encoding.BINARY );
          break;
        default:
          conversionOptions.setEncoding( ConversionSettings.Encoding.ASCII );
          break;
      }
    }

    if ( options.has("dither") ) {
      conversionOptions.setDither( options.getBoolean("dither") );
    }

    if ( options.has("invert") ) {
      conversionOptions.setInvert( options.getBoolean("invert") );
    }

    // Check what to do with the image ( store, print or return )
    if (options.has("action")) {
      String action = options.getString("action");
      // "print" also turns on auto-rotate. Any other value leaves the output mode unchanged.
      switch ( action ) {
        case "store":
          conversionOptions.setOutputMode(ConversionSettings.OutputMode.STORE);
          break;
        case "print":
          conversionOptions.setOutputMode(ConversionSettings.OutputMode.PRINT);
          conversionOptions.setAutoRotate(true);
          break;
        case "return":
          conversionOptions.setOutputMode(ConversionSettings.OutputMode.RETURN);
          break;
      }
    }

    if (options.has("storageName")) {
      conversionOptions.setStorageName(options.getString("storageName"));
    }

    // If no from, determine the from format based on the url provided.

    if ( fromFormat == null && url != null ) {
      fromFormat = FormatConversion.detectFormat(url);
    }

    log.debug("Converting image from {} to {}", fromFormat, toFormat);
    conversion = new FormatConversion( fromFormat, toFormat );

  }

  @Override
  public ConversionSettings getSettings() {
    return conversionOptions;
  }

  @Override
  public FormatConversion getFormatConversion() {
    return conversion;
  }

  public byte[] getData() {
    return data;
  }

  public Map<String, String> getKeys() {
    return keys;
  }

  public String getUrl() { return url; }
}
