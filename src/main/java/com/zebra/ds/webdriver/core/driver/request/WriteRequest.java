/*
 * Extends the device request by choosing what to write from the JSON body. It takes "data" first,
 * then "url", and only then reads the text of the uploaded blob file. Exactly one source is used,
 * so getWriteLabel and getUrl are never both non-null.
 */
package com.zebra.ds.webdriver.core.driver.request;

import com.github.openjson.JSONObject;
import fi.iki.elonen.NanoHTTPD;
import device.util.NetworkUtils;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WriteRequest extends DeviceRequest {
  private final static Logger log = LoggerFactory.getLogger(WriteRequest.class);
  String writeLabel = null;
  String url = null;

  public WriteRequest() {
    parseFields();
  }

  public WriteRequest(NanoHTTPD.IHTTPSession session) throws NanoHTTPD.ResponseException, IOException {
    super(session);
    parseFields();
  }

  private void parseFields() {
    JSONObject json = super.getJson();
    // This reassigns the field inherited from DeviceRequest, which readDevice has already set.
    device = super.getDevice();
    log.debug("Parsed json into");
    log.debug(device.toString());

    // Example: a body with both "data" and "url" keeps only the data as the label, and url stays
    // null.
    if ( json.has("data") ) {
      writeLabel = json.getString("data");
      log.debug("Parsed write label into");
      log.debug( writeLabel );
    }
    else if ( json.has("url") ) {
      url = json.getString("url");
    }
    else if ( this.blob != null ) {
      try {
        // If reading fails, the error is only logged and writeLabel stays null, so callers see
        // neither a label nor a URL.
        writeLabel = NetworkUtils.readFileText( this.blob );
      } catch (IOException e) {
        log.error(e.getMessage(), e);
      }
    }
  }

  public String getWriteLabel() {
    return writeLabel;
  }

  public String getUrl() {
    return url;
  }
}
