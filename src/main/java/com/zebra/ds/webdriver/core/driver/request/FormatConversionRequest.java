package com.zebra.ds.webdriver.core.driver.request;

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

  e.a.e_2 request;
  String url;
  byte[] data;
  ConversionSettings conversionOptions = new ConversionSettings();
  FormatConversion conversion;
  Map<String, String> keys = new HashMap<String, String>();
  Map<String, String> headers = new HashMap<String, String>();

  public FormatConversionRequest( e.a.e_2 json) throws IOException{
    parseRequest(json, null);
  }

  // Constructor that also takes raw data, read when the request has no 'data'

  public FormatConversionRequest( e.a.e_2 json, String rawData) throws IOException{
    parseRequest(json, rawData);
  }

  private void parseRequest( e.a.e_2 json, String rawData ) throws IOException{

    e.a.e_2 options = new e.a.e_2();
    String toFormat;
    String fromFormat;
    request = json;

    // Read in options and break out as separate variables
    if ( request.j("options") ) {
      options = request.g("options");
    }

    if ( request.j("url") ) {
      url = request.i("url");
    }

    if ( request.j("data") ) {
      data = request.i("data").getBytes();
    }
    else if ( rawData != null ) {
      data = NetworkUtils.readFileBytes( rawData );
    }

    //Default toFormat is zpl
    if ( request.j("toFormat") ) {
      toFormat = request.i("toFormat");
    }
    else {
      toFormat = "zpl";
    }

    //Default from Format is null
    if ( request.j("fromFormat") ) {
      fromFormat = request.i("fromFormat");
    }
    else {
      fromFormat = null;
    }

    if ( options.j("toFormat") ) {
      toFormat = options.i("toFormat");
    }

    if ( options.j("fromFormat") ) {
      fromFormat = options.i("fromFormat");
    }

    // Read in the keys values

    if ( options.j("keys") ) {
      e.a.e_2 keysArray = options.g("keys");
      Iterator<String> keyIterator = keysArray.a();

      while ( keyIterator.hasNext() ) {
        String key = keyIterator.next();
        String value = keysArray.i(key);
        keys.put( key, value );
      }
    }

    // fitTo takes precedence over scale
    if ( options.j("fitTo") ) {
      e.a.e_2 fitArray = options.g("fitTo");
      if ( fitArray.j("width") && fitArray.j("height") )
      {
        conversionOptions.setScaleMode( ConversionSettings.ScaleMode.FIT_TO_AREA );
        conversionOptions.setWidth(fitArray.e("width") );
        conversionOptions.setHeight(fitArray.e("height") );
      }
    }
    else if ( options.j("scale") ) {
      conversionOptions.setScaleMode( ConversionSettings.ScaleMode.SCALE );
      conversionOptions.setScale( (float) options.d("scale") );
    }
    // Same as fitTo
    else if (options.j("resize")) {
      e.a.e_2 fitArray = options.g("resize");
      if ( fitArray.j("width") && fitArray.j("height") )
      {
        conversionOptions.setScaleMode( ConversionSettings.ScaleMode.FIT_TO_AREA );
        conversionOptions.setWidth(fitArray.e("width") );
        conversionOptions.setHeight(fitArray.e("height") );
      }
    }

    if ( options.j("dataFormat") ) {
      String encoding = options.i("dataFormat");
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

    if ( options.j("dither") ) {
      conversionOptions.setPreserveAspect( options.c("dither") );
    }

    if ( options.j("invert") ) {
      conversionOptions.setInvert( options.c("invert") );
    }

    // Check what to do with the image ( store, print or return )
    if (options.j("action")) {
      String action = options.i("action");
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

    if (options.j("storageName")) {
      conversionOptions.setStorageName(options.i("storageName"));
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
