/*
 * Holds the output of one conversion. The data, dimensions and format label are set at
 * construction, while an action and replacement data can be set later by whoever handles the
 * result. The no-argument constructor leaves data, label and action null and both dimensions zero.
 */
package com.zebra.ds.webdriver.core.driver.request;

import com.zebra.ds.webdriver.lib.conversion.FormatConversionResultI;

public class FormatConversionResult implements FormatConversionResultI {
  ResultAction action;
  byte[] data;
  int width;
  int height;
  String label;

  public FormatConversionResult() {}

  /**
   * formatLabel is what getFormatName returns.
   */
  public FormatConversionResult(byte[] data, int width, int height, String formatLabel)
  {
    this.data = data;
    this.width = width;
    this.height = height;
    this.label = formatLabel;
  }

  @Override
  public ResultAction getAction() {
    return action;
  }

  @Override
  public void setAction(ResultAction action)
  {
    this.action = action;
  }

  @Override
  public void setData(byte[] data)
  {
    this.data = data;
  }

  @Override
  public String getFormatName()
  {
    return label;
  }

  @Override
  public byte[] getData() {
    return data;
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public int getWidth() {
    return width;
  }
}
