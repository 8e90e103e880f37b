/*
 * A dashboard fragment showing the selected printer's details, with buttons that open the accepted
 * and blocked host lists. onCreateView inflates the layout and keeps a reference to each detail
 * view. onViewCreated then calls updateDashboard, which posts a PrinterInfoUpdater to the
 * activity's UI thread to fill those views. The views must be bound before any update runs.
 */
package com.zebra.ds.webdriver.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zebra.browserprint.R;

/**
 * Fragment to display selected printer details and the blocked/accepted hosts buttons
 */

public class PrinterSelectedFragment extends androidx.fragment.app.Fragment {
    /**
     * Set in the constructor, so it always points to the most recently created instance, and each
     * new instance overwrites it.
     */
    private static PrinterSelectedFragment current;
    /**
     * Static, so once any instance has created its view this stays true for every later instance.
     */
    private static boolean loaded = false;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public PrinterSelectedFragment() {
        current = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.app_name);
    }

    /**
     * These fields are package-private so PrinterInfoUpdater can write to them; they stay null
     * until onCreateView binds them.
     */
    ImageView printerImage;
    TextView friendlyName;
    TextView connectionType;
    TextView modelName;
    TableRow serialNumberRow;
    TextView serialNumber;
    TextView ipAddress;
    TableRow ipAddressRow;
    TextView macAddress;
    TextView firmwareVersion;
    private LinearLayout acceptedHostsButton;
    private LinearLayout blockedHostsButton;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater
            .inflate(R.layout.printer_selected_fragment, container, false /*attachToRoot*/);

        printerImage = view.findViewById(R.id.dashboardPrinterImage);
        friendlyName = view.findViewById(R.id.dashboardFriendlyName);
        connectionType = view.findViewById(R.id.printerConnectionType);
        modelName = view.findViewById(R.id.dashboardPrinterModelName);
        serialNumberRow = view.findViewById(R.id.dashboardSerialNumberRow);
        serialNumber = view.findViewById(R.id.dashboardPrinterSerialNumber);
        ipAddress = view.findViewById(R.id.dashboardIpAddress);
        ipAddressRow = view.findViewById(R.id.dashboardIpAddressRow);

        macAddress = view.findViewById(R.id.dashboardMacAddress);
        firmwareVersion = view.findViewById(R.id.dashboardFirmwareVersion);
        acceptedHostsButton = view.findViewById(R.id.accepted_hosts_button);
        blockedHostsButton = view.findViewById(R.id.blocked_hosts_button);
        acceptedHostsButton.setOnClickListener(new AcceptedHostsClickListener(this));
        blockedHostsButton.setOnClickListener(new BlockedHostsClickListener(this));

        // Lets this fragment add items to the activity's options menu.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called only after onCreateView has bound every view field, so the posted updater finds
        // none of them null.
        updateDashboard();
        if(!loaded){
            loaded = true;
        }
    }

    /**
     * Can be called from a background thread: the update is posted to the UI thread, or runs at
     * once when already on it. When getActivity() yields null, nothing is updated.
     */
    public void updateDashboard() {
      final AppCompatActivity activity = (AppCompatActivity) getActivity();  
      if(activity!=null)
        activity.runOnUiThread(new PrinterInfoUpdater(this));
    }
}
