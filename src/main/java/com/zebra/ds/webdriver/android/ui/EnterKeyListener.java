/*
 * Lets Enter or the D-pad center key submit the printer-entry form by clicking its select button,
 * but only while that button is enabled.
 */
package com.zebra.ds.webdriver.android.ui;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
    final AddPrinterFragment fragment;

    EnterKeyListener(AddPrinterFragment parent) {
        fragment = parent;
    }

    @Override
    public boolean onKey(View view, int code, KeyEvent key) {
        if (key.getAction() == KeyEvent.ACTION_UP) {
            if (code == KeyEvent.KEYCODE_ENTER
                    || code == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (fragment.selectButton.isEnabled()) {
                    fragment.selectButton.performClick();
                }
                // The key is consumed on key-up even if the button is disabled; key-down still
                // returns false.
                return true;
            }
        }
        return false;
    }
}
