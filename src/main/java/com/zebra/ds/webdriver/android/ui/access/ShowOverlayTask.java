/*
 * Posted to the handler to make the overlay view visible again on the handler's thread.
 */
package com.zebra.ds.webdriver.android.ui.access;

import android.view.View;

class ShowOverlayTask implements Runnable{
    final AccessOverlay overlay;

    ShowOverlayTask(AccessOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        this.overlay.overlayView.setVisibility(View.VISIBLE);
    }
}
