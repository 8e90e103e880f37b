/*
 * Fills PrinterSelectedFragment's detail views from values held by PrinterStore. It is posted
 * through runOnUiThread because it touches views. It loads the configured logo, then sets the
 * name, connection type and model, shows or hides the serial and IP rows, and sets the MAC address
 * and firmware version.
 */
package com.zebra.ds.webdriver.android.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.android.PrinterStore;

import java.util.Locale;

class PrinterInfoUpdater implements Runnable {
  final PrinterSelectedFragment fragment;
  
  PrinterInfoUpdater(final PrinterSelectedFragment printerSelectedFragment) {
    this.fragment = printerSelectedFragment;
  }
  
  public void run() {
    ZebraLogoHelper.loadConfiguredImage((AppCompatActivity)this.fragment.getActivity(), this.fragment.printerImage);
    String systemName = PrinterStore.getSystemName();
    String printerType = PrinterStore.getPrinterType(PrinterStore.loadSelectedPrinter(this.fragment.getActivity().getApplicationContext()));
    this.fragment.friendlyName.setText(systemName);
    // Upper-casing with Locale.US keeps the label the same in every device locale; the Turkish
    // dotted/dotless i is the common case that would differ.
    this.fragment.connectionType.setText(this.fragment.getResources().getString(R.string.connected_via) + " " + printerType.toUpperCase(Locale.US));
    this.fragment.modelName.setText(PrinterStore.getProductName());
    final String serialNumber = PrinterStore.getSerialNumber();
    // The serial row is hidden when the system name equals the serial number, because the name
    // line above already shows that value.
    if (systemName.equals(serialNumber)) {
      this.fragment.serialNumberRow.setVisibility(View.GONE);
    }
    else {
      this.fragment.serialNumberRow.setVisibility(View.VISIBLE);
      this.fragment.serialNumber.setText(serialNumber); 
    }
    // The check is case-sensitive and uses the raw type, not the upper-cased label, so only
    // "Bluetooth" exactly hides the IP row.
    if (printerType.equals("Bluetooth")) {
      this.fragment.ipAddressRow.setVisibility(View.GONE);
    }
    else {
      this.fragment.ipAddressRow.setVisibility(View.VISIBLE);
      this.fragment.ipAddress.setText(PrinterStore.getSelectedAddress());
    }
    this.fragment.macAddress.setText(PrinterStore.getHardwareAddress());
    this.fragment.firmwareVersion.setText(PrinterStore.getFirmwareVersion());
  }
}
