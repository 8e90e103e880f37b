/*
 * Form for adding a printer or editing a saved one: address, port, name, and a spinner where
 * position 0 means network and 1 means bluetooth. If setDevice was called before the view is
 * created, onViewCreated fills the fields from that device and relabels the button as save.
 * Listeners for the spinner, the address text, the enter key, cancel and select are attached at
 * the end of onViewCreated. All of them share this fragment's fields, and AddPrinterClickListener
 * reads them to build the saved entry.
 */
package com.zebra.ds.webdriver.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.lib.DeviceI;

import device.util.NetworkUtils;

public class AddPrinterFragment extends Fragment {

    /**
     * Tag also used by AddPrinterClickListener for its log lines.
     */
    String TAG = AddPrinterFragment.class.getName();

    EditText addressInput;
    EditText portInput;
    EditText nameInput;

    Spinner connectionSpinner;

    Button selectButton;

    boolean hasPendingUpdate = false;

    /**
     * Null when adding. When set, AddPrinterClickListener removes this device before saving the
     * new entry.
     */
    DeviceI device;

    /**
     * Clears the address on every call, so it must run before the address is filled in. Types
     * other than 0 and 1 change nothing.
     */
    void applyConnectionType(int type) {
        switch (type) {
            case 0:
                portInput.setVisibility(View.VISIBLE);
                addressInput.setText("");
                addressInput.setHint(R.string.ip_address);
                break;
            case 1:
                portInput.setVisibility(View.GONE);
                addressInput.setText("");
                addressInput.setHint(R.string.mac_address);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.add_printer_dialog, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addressInput = view.findViewById(R.id.deviceIPInput);
        portInput = view.findViewById(R.id.devicePortInput);
        nameInput = view.findViewById(R.id.deviceNameInput);
        selectButton = view.findViewById(R.id.addPrinterSelect);

        connectionSpinner = view.findViewById(R.id.connectionSpinner);

        if (device != null) {

            // set the spinner to the proper selection and the proper
            // field information depending on the printer's connection type
            if (device.getConnection().equals("network")) {

                connectionSpinner.setSelection(0);
                // Called before the address is set because it empties the address field.
                applyConnectionType(0);

                addressInput.setText(NetworkUtils.extractHost(device.getId()));
                // The saved network id is split back into host and port for editing.
                portInput.setText(Integer.toString(NetworkUtils.extractPort(device.getId())));
            } else {

                connectionSpinner.setSelection(1);
                applyConnectionType(1);

                addressInput.setText(device.getId());
            }

            nameInput.setText(device.getName());

            // Enabled here since the address is already filled in.
            selectButton.setEnabled(true);
            selectButton.setText(R.string.save);
        }

        connectionSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
        addressInput.addTextChangedListener(new TextChangeWatcher(this));
        addressInput.setOnKeyListener(new EnterKeyListener(this));

        view.findViewById(R.id.addPrinterCancel).setOnClickListener(new CancelClickListener(this));
        selectButton.setOnClickListener(new AddPrinterClickListener(this));

    }

    /**
     * Must be called before onViewCreated to pre-fill the form.
     */
    public void setDevice(DeviceI device) {
        this.device = device;
    }

}
