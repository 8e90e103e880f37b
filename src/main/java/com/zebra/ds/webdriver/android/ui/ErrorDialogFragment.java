/*
 * Shows a warning alert whose title and message are string resource ids. newInstance stores both
 * ids in the argument bundle, and onCreateDialog reads them back. The fragment therefore needs
 * those arguments before it is shown. The empty constructor lets the framework recreate the
 * fragment, which then gets its arguments back.
 */
package com.zebra.ds.webdriver.android.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zebra.browserprint.R;

public class ErrorDialogFragment extends DialogFragment {

    public ErrorDialogFragment() {
    }

    public static ErrorDialogFragment newInstance(int title, int message) {

        Bundle bundle = new Bundle();
        bundle.putInt("titleId", title);
        bundle.putInt("messageId", message);

        ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without arguments getArguments() is null here, so the plain constructor alone is not
        // enough.
        int titleId = getArguments().getInt("titleId");
        int messageId = getArguments().getInt("messageId");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        builder.setIcon(R.drawable.ic_action_warning);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setNegativeButton(R.string.dismiss, new DismissClickListener(this));

        return builder.create();
    }

}
