/*
 * Handles the add-device button of the device list by putting an empty printer-entry fragment over
 * the activity's whole content area, and puts it on the back stack so Back returns to the list.
 */
package com.zebra.ds.webdriver.android.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/** Show the add device fragment. */

class AddDeviceClickListener implements View.OnClickListener {
    final ManageDevicesFragment fragment;

    AddDeviceClickListener(ManageDevicesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        FragmentManager manager = fragment.getFragmentManager();
        // The tag lookup keeps repeated taps from stacking a second entry screen while one is
        // already shown.
        Fragment clientFrag = manager.findFragmentByTag("add_device_fragment");
        AddPrinterFragment newFragment = new AddPrinterFragment();
        if (clientFrag == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(android.R.id.content, newFragment, "add_device_fragment");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
