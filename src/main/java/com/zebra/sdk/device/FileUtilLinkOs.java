/*
 * Declares file operations on a printer: storing and deleting files, fetching stored objects as
 * bytes or into a stream, either directly or over FTP, and reading storage information.
 */
package com.zebra.sdk.device;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.StorageInfo;

import java.io.OutputStream;
import java.util.List;

public interface FileUtilLinkOs {
  
  void deleteFile(String fileName) throws ConnectionException;
  
  void storeFileOnPrinter(String fileName) throws ConnectionException, ZebraIllegalArgumentException;

  void storeFileOnPrinter(byte[] data, String fileName) throws ConnectionException, ZebraIllegalArgumentException;
  
  void storeFileOnPrinter(String currentPath, String shortFileName) throws ConnectionException, ZebraIllegalArgumentException;

  byte[] getPrinterDownloadableObjectFromPrinter(String fileName) throws ZebraIllegalArgumentException;
  
  byte[] getObjectFromPrinter(String shortFileName) throws ZebraIllegalArgumentException;
  
  /**
   * Writes the object into the caller's stream instead of returning a byte array.
   */
  void getObjectFromPrinter(OutputStream output, String shortFileName) throws ZebraIllegalArgumentException;
  
  /**
   * The FTP variants also take a local path and, unlike the direct fetches, declare
   * ConnectionException.
   */
  void getObjectFromPrinterViaFtp(OutputStream output, String shortFileName, String localPath) throws ConnectionException, ZebraIllegalArgumentException;
  
  byte[] getObjectFromPrinterViaFtp(String shortFileName, String localPath) throws ConnectionException, ZebraIllegalArgumentException;
  
  List<StorageInfo> getStorageInfo() throws ConnectionException;
}
