/*
 * Records a deny answer: hides the overlay and marks a response with allowed false, so the accept
 * wait returns false.
 */
package com.zebra.ds.webdriver.android.ui.access;

import android.view.View;
import android.widget.Toast;

class DenyClickListener implements View.OnClickListener {
    final AccessOverlay overlay;

    DenyClickListener(AccessOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(view.getContext(), "Denied access to Acme Printer", Toast.LENGTH_LONG).show();
        overlay.setOverlayVisible(false);
        // Both writes share one lock, so the poller reads responded and allowed as a pair.
        synchronized (AccessOverlay.class) {
            AccessOverlay.responded = true;
            AccessOverlay.allowed = false;
        }
    }
}
