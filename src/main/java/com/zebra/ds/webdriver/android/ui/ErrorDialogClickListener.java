package com.zebra.ds.webdriver.android.ui;

import android.content.DialogInterface;

/**
 * Forwards every button press to the owning dialog's dismiss().
 */
class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    final MessageDialogFragment dialog;

    ErrorDialogClickListener(MessageDialogFragment parent) {
        this.dialog = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
    }
}
