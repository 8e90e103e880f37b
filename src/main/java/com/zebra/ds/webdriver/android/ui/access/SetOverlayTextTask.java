/*
 * Runnable posted by setTexts so the overlay's message and both button labels change on the
 * handler's thread rather than the caller's.
 */
package com.zebra.ds.webdriver.android.ui.access;

import android.widget.TextView;

import com.zebra.browserprint.R;

class SetOverlayTextTask implements Runnable {
    final String domainText;
    final String allowText;
    final String denyText;
    final AccessOverlay overlay;

    SetOverlayTextTask(AccessOverlay overlay, String domainText, String allowText, String denyText) {
        this.overlay = overlay;
        this.domainText = domainText;
        this.allowText = allowText;
        this.denyText = denyText;
    }

    /**
     * The casts require domain_text, allow_button and deny_button to be TextView or a subclass.
     */
    @Override
    public void run() {
        ((TextView) this.overlay.overlayView.findViewById(R.id.domain_text)).setText(domainText);
        ((TextView) this.overlay.overlayView.findViewById(R.id.allow_button)).setText(allowText);
        ((TextView) this.overlay.overlayView.findViewById(R.id.deny_button)).setText(denyText);
    }
}
