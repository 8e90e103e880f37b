/*
 * Extends the base request by turning the "device" object in the parsed JSON body into a
 * DeviceInfo during construction. A request whose body lacks that key, or that has no JSON at all,
 * fails while it is being constructed instead of later in a handler.
 */
package com.zebra.ds.webdriver.core.driver.request;

import com.github.openjson.JSONObject;
import fi.iki.elonen.NanoHTTPD;
import com.zebra.ds.webdriver.core.driver.DeviceInfo;
import com.zebra.ds.webdriver.lib.DeviceI;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceRequest extends BaseRequest {

  private static final Logger log = LoggerFactory.getLogger(DeviceRequest.class);

  public DeviceI getDevice() {
    return device;
  }

  DeviceI device;

  public DeviceRequest() {
    readDevice();
  }

  public DeviceRequest(NanoHTTPD.IHTTPSession request) throws NanoHTTPD.ResponseException, IOException {
    super(request);
    readDevice();
  }

  private void readDevice() {
    log.debug("Read called for device");
    log.debug(super.getJson().toString());
    JSONObject json = super.getJson();

    // getJSONObject throws when "device" is missing or is not an object.
    JSONObject deviceObject = json.getJSONObject("device");
    device = new DeviceInfo(deviceObject);

    log.debug("Read parsed device into");
    log.debug(device.toString());
    log.debug("Found unique id " + device.getId());
  }
}
