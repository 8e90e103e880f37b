/*
 * Records an allow answer: hides the overlay and sets the shared flags so the polling wait returns
 * true.
 */
package com.zebra.ds.webdriver.android.ui.access;

import android.view.View;
import android.widget.Toast;

class AllowClickListener implements View.OnClickListener {
    final AccessOverlay overlay;

    AllowClickListener(AccessOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(view.getContext(), "Allowed access to Acme Printer", Toast.LENGTH_LONG).show();
        this.overlay.setOverlayVisible(false);
        // Both flags change under one lock, so the poller never sees responded before allowed.
        synchronized (AccessOverlay.class) {
            AccessOverlay.allowed = true;
            AccessOverlay.responded = true;
        }
    }
}
