/*
 * Click handler for the reset-to-defaults preference. It shows a Yes/No confirmation whose Yes
 * button runs ResetSettingsClickListener, which reaches the settings fragment through this
 * listener.
 */
package com.zebra.ds.webdriver.android.ui;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.zebra.browserprint.R;

class DefaultSettingsClickListener implements Preference.OnPreferenceClickListener {
  final SettingsFragment fragment;
  
  DefaultSettingsClickListener(final SettingsFragment fragment) {
    this.fragment = fragment;
  }
  
  public boolean onPreferenceClick(final Preference preference) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
    builder.setTitle(R.string.default_settings_confirm_title);
    builder.setMessage(R.string.default_settings_confirm_message);
    builder.setPositiveButton(R.string.yes, new ResetSettingsClickListener(this));
    builder.setNegativeButton(R.string.no, null);
    builder.show();
    // Returning true marks the click as handled.
    return true;
  }
}
