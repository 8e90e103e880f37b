/*
 * Forwards refresh-button clicks to the adapter's OnRefreshListener only when one is set and the
 * button is enabled, so clicks during a spin are dropped.
 */
package com.zebra.ds.webdriver.android.ui;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final PrinterListAdapter adapter;

    RefreshClickListener(PrinterListAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View view) {
        if (adapter.refreshListener != null &&
                adapter.refreshButton.isEnabled()) {
            adapter.refreshListener.onRefresh();
        }
    }
}
