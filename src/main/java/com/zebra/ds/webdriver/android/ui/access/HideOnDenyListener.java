/*
 * Default deny-button handler that hides the overlay without touching the response flags, so no
 * waiter is released.
 */
package com.zebra.ds.webdriver.android.ui.access;

import android.view.View;

class HideOnDenyListener implements View.OnClickListener {
    final AccessOverlay overlay;

    HideOnDenyListener(AccessOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View view) {
        this.overlay.setOverlayVisible(false);
    }
}
