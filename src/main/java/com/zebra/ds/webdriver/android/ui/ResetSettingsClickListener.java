/*
 * Yes-button handler for the reset confirmation. It resets and saves the driver settings, copies
 * them into the shared preferences, then rebuilds the preference screen to show the reset values.
 */
package com.zebra.ds.webdriver.android.ui;

import android.content.DialogInterface;

import com.zebra.ds.webdriver.android.AppSetup;

class ResetSettingsClickListener implements DialogInterface.OnClickListener {
  final DefaultSettingsClickListener owner;
  
  ResetSettingsClickListener(final DefaultSettingsClickListener owner) {
    this.owner = owner;
  }
  
  public void onClick(final DialogInterface dialogInterface, final int which) {
    AppSetup.createDriver().resetAndSave();
    // Order matters here: the preferences are written from the driver before the screen is rebuilt
    // from them.
    this.owner.fragment.saveSettings();
    this.owner.fragment.setupPreferences();
  }
}
