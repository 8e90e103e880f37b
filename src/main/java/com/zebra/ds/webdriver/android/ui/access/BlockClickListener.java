/*
 * Records a block answer: hides the overlay and sets allowed, which the block wait returns as
 * true, meaning block.
 */
package com.zebra.ds.webdriver.android.ui.access;

import android.view.View;
import android.widget.Toast;

class BlockClickListener implements View.OnClickListener {
    final AccessOverlay overlay;

    BlockClickListener(AccessOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(view.getContext(), "Blocked access to Acme Printer", Toast.LENGTH_LONG).show();
        overlay.setOverlayVisible(false);
        // Set together under the class lock, so the poll reads a matching pair.
        synchronized (AccessOverlay.class) {
            AccessOverlay.allowed = true;
            AccessOverlay.responded = true;
        }
    }
}
