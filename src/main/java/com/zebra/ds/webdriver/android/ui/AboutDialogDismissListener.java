package com.zebra.ds.webdriver.android.ui;

import android.content.DialogInterface;

/**
 * Listener to dismiss the dialog box called as a result of pressing the "Dismiss"
 */

class AboutDialogDismissListener implements DialogInterface.OnClickListener {
  final AboutDialogFragment dialog;
  
  AboutDialogDismissListener(final AboutDialogFragment dialog) {
    this.dialog = dialog;
  }
  
  /**
   * The button index, which, is ignored; any button wired to this listener takes the same path.
   */
  public void onClick(final DialogInterface dialogInterface, final int which) {
    this.dialog.dismiss();
  }
}
