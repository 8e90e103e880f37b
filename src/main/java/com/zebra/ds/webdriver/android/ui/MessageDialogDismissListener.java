/*
 * Ignores which button was pressed, so positive, negative and neutral buttons all close the same
 * dialog fragment.
 */
package com.zebra.ds.webdriver.android.ui;

import android.content.DialogInterface;

/**
 * Forwards every button press to the owning dialog's dismiss().
 */
class MessageDialogDismissListener implements DialogInterface.OnClickListener {
    final MessageDialogFragment dialog;

    MessageDialogDismissListener(MessageDialogFragment parent) {
        this.dialog = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }
}
