/*
 * Shows an error-style alert with one dismiss button; its title and message are string resource
 * ids stored in the fragment arguments. Back presses and outside taps do not cancel it. Because
 * the ids live in the arguments, the dialog can be rebuilt from them if the fragment is recreated.
 */
package com.zebra.ds.webdriver.android.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zebra.browserprint.R;

public class MessageDialogFragment extends DialogFragment {
    /**
     * The framework needs this empty public constructor to recreate the fragment.
     */
    public MessageDialogFragment() {
    }

    public static MessageDialogFragment newInstance(int titleId, int message) {
        Bundle args = new Bundle();
        args.putInt("titleId", titleId);
        args.putInt("messageId", message);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int titleId = getArguments().getInt("titleId");
        int messageId = getArguments().getInt("messageId");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setIcon(R.drawable.icon_error_stop_gray);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setNegativeButton(R.string.dismiss, new MessageDialogDismissListener(this));
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity parent = this.getActivity();
        // On dismissal the hosting activity is told too, but only if it implements
        // DialogInterface.OnDismissListener.
        if (parent instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener)parent).onDismiss(dialog);
        }
    }
}
