/*
 * A tap pops the top entry of the add printer fragment's back stack, reversing the last
 * transaction added to it.
 */
package com.zebra.ds.webdriver.android.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final AddPrinterFragment fragment;

    CancelClickListener(AddPrinterFragment parent) {
        fragment = parent;
    }

    @Override
    public void onClick(View view) {
        fragment.getFragmentManager().popBackStack();
    }
}
