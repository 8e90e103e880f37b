/*
 * Reads the address from a string resource at tap time and starts a view intent through the
 * fragment, so whichever app handles that address opens the page.
 */
package com.zebra.ds.webdriver.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zebra.browserprint.R;

/**
 * Opens the learn-more page in the browser.
 */
class LearnMoreClickListener implements View.OnClickListener {
    final NoPrinterSelectedFragment fragment;

    LearnMoreClickListener(NoPrinterSelectedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.learn_more_url))));
    }
}
