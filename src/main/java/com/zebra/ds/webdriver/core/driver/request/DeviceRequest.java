package com.zebra.ds.webdriver.core.driver.request;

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

  public DeviceRequest(e.b.a.a.c_2 request) throws e.b.a.a.e_2.a_2, IOException {
    super(request);
    readDevice();
  }

  private void readDevice() {
    log.debug("Read called for device");
    log.debug(super.getJson().toString());
    e.a.e_2 json = super.getJson();

    e.a.e_2 deviceObject = json.g("device");
    device = new DeviceInfo(deviceObject);

    log.debug("Read parsed device into");
    log.debug(device.toString());
    log.debug("Found unique id " + device.getId());
  }
}
