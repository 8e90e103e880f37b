/*
 * Default allow-button handler from showOverlay; it only hides the overlay and records no answer
 * until setButtonListeners replaces it.
 */
package com.zebra.ds.webdriver.android.ui.access;

import android.view.View;

class HideOnAllowListener implements View.OnClickListener {
    final AccessOverlay overlay;

    HideOnAllowListener(AccessOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View view) {
        this.overlay.setOverlayVisible(false);
    }
}
