package com.zebra.ds.webdriver.android.ui;

import android.view.animation.Animation;

/**
 * Stops the refresh spin only at a repeat boundary, so it never halts mid-turn.
 */
class RotateAnimationListener implements Animation.AnimationListener {

    final PrinterListAdapter adapter;

    RotateAnimationListener(PrinterListAdapter adapter) {
        this.adapter = adapter;
    }

    public void onAnimationStart(Animation animation) {
    }

    // The rotation is stopped on the next repeat once the
    // adapter is no longer animating
    public void onAnimationRepeat(Animation animation) {
        // The flag is static, so it is shared by every adapter. The button is re-enabled here
        // because startRefreshAnimation disabled it.
        if (!PrinterListAdapter.animating) {
            adapter.refreshButton.clearAnimation();
            adapter.refreshButton.setEnabled(true);
        }
    }

    public void onAnimationEnd(Animation animation) {
    }
}
