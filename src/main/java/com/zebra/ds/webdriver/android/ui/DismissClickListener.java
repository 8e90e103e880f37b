/*
 * Negative-button handler for ErrorDialogFragment. onClick does nothing, so closing relies on the
 * alert dialog dismissing itself when a button is pressed.
 */
package com.zebra.ds.webdriver.android.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final ErrorDialogFragment dialogFragment;

    DismissClickListener(ErrorDialogFragment fragment) {
        this.dialogFragment = fragment;
    }

    public void onClick(DialogInterface dialogInterface, int which) {

    }
}
