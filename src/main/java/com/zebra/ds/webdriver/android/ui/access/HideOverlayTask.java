/*
 * Posted to the handler to hide the overlay view with GONE, so it takes no layout space while
 * idle.
 */
package com.zebra.ds.webdriver.android.ui.access;

import android.view.View;

class HideOverlayTask implements Runnable {
    final AccessOverlay overlay;

    HideOverlayTask(AccessOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        this.overlay.overlayView.setVisibility(View.GONE);
    }
}
