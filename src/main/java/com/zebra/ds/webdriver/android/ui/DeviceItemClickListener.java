/*
 * Opens a dialog for a tapped device row that shows the row's label, with an edit button and a
 * delete button; each button gets the row position so both act on the same entry.
 */
package com.zebra.ds.webdriver.android.ui;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.zebra.browserprint.R;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    final ManageDevicesFragment fragment;

    DeviceItemClickListener(ManageDevicesFragment parent) {
        fragment = parent;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.manual_add_device_edit_title);
        // deviceLabels and devices share indexes because refreshDeviceList fills both, so position
        // picks the same device in each.
        builder.setMessage(fragment.deviceLabels[position]);

        builder.setPositiveButton(R.string.manual_add_device_edit,
                new EditDeviceClickListener(this, position));
        builder.setNegativeButton(R.string.manual_add_device_delete,
                new DeleteDeviceClickListener(this, position));

        builder.show();
    }
}
