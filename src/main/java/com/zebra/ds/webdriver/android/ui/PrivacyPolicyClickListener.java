/*
 * Opens the privacy policy page when its view is clicked. The URL is read from a string resource
 * of the owning about dialog fragment and handed to the system as a view intent, so it works only
 * while that fragment is attached.
 */
package com.zebra.ds.webdriver.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zebra.browserprint.R;

/**
 * Opens the privacy policy in the browser.
 */
class PrivacyPolicyClickListener implements View.OnClickListener {
    final AboutDialogFragment fragment;

    PrivacyPolicyClickListener(AboutDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.privacy_policy_url))));
    }
}
