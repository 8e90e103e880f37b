/*
 * Builds the About dialog: it inflates a custom layout and fills in the version and commit-hash
 * text. It wires the open-source-licenses and privacy-policy labels to click listeners that
 * receive this fragment, and adds one negative button that closes the dialog.
 */
package com.zebra.ds.webdriver.android.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zebra.browserprint.R;

public class AboutDialogFragment extends androidx.fragment.app.DialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction

        final View customView = View.inflate(getActivity(),  R.layout.about_dialog, null);
        final TextView versionText = customView.findViewById(R.id.appVersion);
        final TextView commitHashText = customView.findViewById(R.id.appCommitHash);
        final String versionName = "1.3.0.158";
        final String commitHash = "";
        versionText.setText(versionName);
        commitHashText.setText(commitHash);

        final TextView openSourceLabel = customView.findViewById(R.id.openSourceLicenses);
        openSourceLabel.setOnClickListener(new OpenSourceLicensesClickListener(this));
        final TextView privacyPolicy = customView.findViewById(R.id.privacyPolicy);
        privacyPolicy.setOnClickListener(new PrivacyPolicyClickListener(this));
        // The device-default light alert theme is passed in, so the dialog uses that theme and not
        // the activity's own theme.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        builder.setView(customView);
        // The listener holds this fragment and calls its dismiss(), so the whole DialogFragment is
        // removed, not just the dialog window.
        builder.setNegativeButton(R.string.dismiss, new AboutDialogDismissListener(this));
        return builder.create();
    }
}
