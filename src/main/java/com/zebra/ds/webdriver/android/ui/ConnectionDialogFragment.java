package com.zebra.ds.webdriver.android.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zebra.browserprint.R;

/**
 * Dialog fragment showing the connection dialog with the given icon and title
 */

public class ConnectionDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * The ids travel in the argument bundle so they are still there when the dialog is rebuilt
     * after recreation; the keys must match those read in onCreateDialog.
     */
    public static ConnectionDialogFragment newInstance(int iconId, int titleId) {
        final Bundle args = new Bundle();
        args.putInt("iconId", iconId);
        args.putInt("titleId", titleId);
        final ConnectionDialogFragment fragment = new ConnectionDialogFragment();

        fragment.m(args);
        fragment.i(false);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Keys match those written in newInstance; a missing key yields 0.
        final int iconId = l().getInt("iconId");
        final int titleId = l().getInt("titleId");
        final AlertDialog.Builder builder = new AlertDialog.Builder(g(),
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        builder.a(iconId);
        builder.c(titleId);
        builder.b(View.inflate(g(), R.layout.connection_dialog_fragment, null));
        return builder.a();
    }
}
