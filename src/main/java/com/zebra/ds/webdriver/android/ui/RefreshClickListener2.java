package com.zebra.ds.webdriver.android.ui;

import android.view.View;

class RefreshClickListener2 implements View.OnClickListener {
    final AddPrinterFragment fragment;

    RefreshClickListener2(AddPrinterFragment parent) {
        fragment = parent;
    }

    @Override
    public void onClick(View view) {
        fragment.getFragmentManager().popBackStack();
    }
}
