package com.zebra.ds.webdriver.core.driver.request;

import device.util.NetworkUtils;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WriteRequest extends DeviceRequest {
  private final static Logger log2 = LoggerFactory.getLogger(WriteRequest.class);
  String writeLabel = null;
  String url = null;

  public WriteRequest() {
    parseFields();
  }

  public WriteRequest(e.b.a.a.c_2 session) throws e.b.a.a.e_2.a_2, IOException {
    super(session);
    parseFields();
  }

  private void parseFields() {
    e.a.e_2 json = super.getJson();
    device = super.getDevice();
    log2.debug("Parsed json into");
    log2.debug(device.toString());

    if ( json.j("data") ) {
      writeLabel = json.i("data");
      log2.debug("Parsed write label into");
      log2.debug( writeLabel );
    }
    else if ( json.j("url") ) {
      url = json.i("url");
    }
    else if ( this.blob != null ) {
      try {
        writeLabel = NetworkUtils.readFileText( this.blob );
      } catch (IOException e) {
        log2.error(e.getMessage(), e);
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
