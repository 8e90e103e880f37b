/*
 * Keeps the printer-entry select button enabled only while the address field holds text.
 */
package com.zebra.ds.webdriver.android.ui;

import android.text.Editable;
import android.text.TextWatcher;

class TextChangeWatcher implements TextWatcher {
    final AddPrinterFragment fragment;

    TextChangeWatcher(AddPrinterFragment parent) {
        fragment = parent;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The check reads the field itself rather than the passed Editable; whitespace-only text
        // counts as non-empty and enables the button.
        if (fragment.addressInput.getText().toString().isEmpty()) {
            fragment.selectButton.setEnabled(false);
        }
        else {
            fragment.selectButton.setEnabled(true);
        }
    }
}
