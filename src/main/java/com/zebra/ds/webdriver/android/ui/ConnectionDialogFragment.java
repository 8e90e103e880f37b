/*
 * A dialog fragment that cannot be cancelled by the user, with an icon and title given as resource
 * ids to newInstance. The ids are kept in the arguments bundle and read back in onCreateDialog, so
 * they survive if the fragment is recreated. The body is a fixed inflated layout, and no buttons
 * are added.
 */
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

    public static ConnectionDialogFragment newInstance(int iconId, int titleId) {
        final Bundle args = new Bundle();
        args.putInt("iconId", iconId);
        args.putInt("titleId", titleId);
        final ConnectionDialogFragment fragment = new ConnectionDialogFragment();

        fragment.setArguments(args);
        // Back presses and outside touches will not close the dialog, so code must dismiss it.
        fragment.setCancelable(false);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // These keys must match the ones written in newInstance; a missing key reads as 0.
        final int iconId = getArguments().getInt("iconId");
        final int titleId = getArguments().getInt("titleId");
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        builder.setIcon(iconId);
        builder.setTitle(titleId);
        builder.setView(View.inflate(getActivity(), R.layout.connection_dialog_fragment, null));
        return builder.create();
    }
}
