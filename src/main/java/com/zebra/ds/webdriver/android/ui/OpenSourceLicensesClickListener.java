/*
 * Reads the licenses address from a string resource at tap time and starts a view intent through
 * the about dialog, so whichever app handles that address opens the page.
 */
package com.zebra.ds.webdriver.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zebra.browserprint.R;

/**
 * Opens the open source licenses page in the browser.
 */
class OpenSourceLicensesClickListener implements View.OnClickListener {
    final AboutDialogFragment fragment;

    OpenSourceLicensesClickListener(AboutDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.open_source_licenses_url))));
    }
}
