/*
 * Holds the dashboard fragment and, on a tap, asks its hosting activity to put the accepted hosts
 * list over the main content, where Back returns.
 */
package com.zebra.ds.webdriver.android.ui;

import android.view.View;

import com.zebra.ds.webdriver.android.MainActivity;

class AcceptedHostsClickListener implements View.OnClickListener {

    final PrinterSelectedFragment menuOwner;

    AcceptedHostsClickListener(PrinterSelectedFragment menuOwner) {
        this.menuOwner = menuOwner;
    }

    /**
     * The hosting activity must be a MainActivity, or this cast throws.
     */
    public void onClick(View v) {
        ((MainActivity) this.menuOwner.getActivity()).showAcceptedHostsFragment();
    }
}
