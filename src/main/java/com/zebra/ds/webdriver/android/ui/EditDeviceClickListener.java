/*
 * Opens the printer-entry fragment prefilled with the chosen device so it can be changed, the same
 * way the add button opens it empty, including the back-stack entry.
 */
package com.zebra.ds.webdriver.android.ui;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

class EditDeviceClickListener implements DialogInterface.OnClickListener {
    final DeviceItemClickListener owner;
    final int position;

    EditDeviceClickListener(DeviceItemClickListener parent, int pos) {
        owner = parent;
        position = pos;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FragmentManager manager = owner.fragment.getFragmentManager();
        Fragment clientFrag = manager.findFragmentByTag("add_device_fragment");
        AddPrinterFragment newFragment = new AddPrinterFragment();
        newFragment.setDevice(owner.fragment.devices[position]);
        // If a fragment tagged add_device_fragment is already present, nothing is shown and this
        // prefilled instance goes unused.
        if (clientFrag == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(android.R.id.content, newFragment, "add_device_fragment");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
