/*
 * Applies the connection type chosen in the printer-entry form's spinner, and falls back to the
 * first type when nothing is selected.
 */
package com.zebra.ds.webdriver.android.ui;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final AddPrinterFragment fragment;

    SpinnerSelectionListener(AddPrinterFragment parent) {
        fragment = parent;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int itemIndex, long l) {
        // While hasPendingUpdate is false the selection is skipped and the flag is set, so only
        // later selections are applied.
        if (fragment.hasPendingUpdate) {
            fragment.applyConnectionType(itemIndex);
        }

        fragment.hasPendingUpdate = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        fragment.applyConnectionType(0);
    }
}
