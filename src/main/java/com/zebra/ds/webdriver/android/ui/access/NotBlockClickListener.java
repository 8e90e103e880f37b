/*
 * Records a don't-block answer: hides the overlay, then sets responded and allowed false in two
 * separate locked steps, so the block wait returns false.
 */
package com.zebra.ds.webdriver.android.ui.access;

import android.view.View;
import android.widget.Toast;

class NotBlockClickListener implements View.OnClickListener {
    final AccessOverlay overlay;

    NotBlockClickListener(AccessOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View view) {
        // The toast uses the clicked view's context and appears before the hide is posted.
        Toast.makeText(view.getContext(), "Did not block access to Acme Printer", Toast.LENGTH_LONG).show();
        overlay.setOverlayVisible(false);
        synchronized (AccessOverlay.class) {
            AccessOverlay.responded = true;
        }
        synchronized (AccessOverlay.class) {
            AccessOverlay.allowed = false;
        }
    }
}
