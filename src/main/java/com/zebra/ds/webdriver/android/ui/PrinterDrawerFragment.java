/*
 * Drives the printer drawer, an expandable list: group 0 holds printers found by discovery and
 * group 1 opens device management. A refresh, or expanding an empty group 0, starts discovery.
 * Results and completion arrive as EventBus events; printers go into a shared static list, and
 * once both network and Bluetooth report finished, a ListRefresher is posted to the UI thread.
 * Tapping a discovered printer saves it as the default device and runs the selection task.
 * Selections from MainActivity that arrive while paused are queued and replayed in onResume.
 */
package com.zebra.ds.webdriver.android.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.android.AppSetup;
import com.zebra.ds.webdriver.android.MainActivity;
import com.zebra.ds.webdriver.android.PrinterDiscovery;
import com.zebra.ds.webdriver.android.PrinterStore;
import com.zebra.ds.webdriver.android.PrinterUiHelper;
import com.zebra.ds.webdriver.android.SelectedPrinterTask;
import com.zebra.ds.webdriver.android.event.DiscoveredPrinterEvent;
import com.zebra.ds.webdriver.android.event.DiscoveryFinishedEvent;
import com.zebra.ds.webdriver.android.event.SelectedPrinterEvent;
import com.zebra.ds.webdriver.android.event.ShowConnectionDialogEvent;
import com.zebra.ds.webdriver.android.provider.DefaultDeviceProvider;
import com.zebra.ds.webdriver.core.driver.DeviceInfo;
import com.zebra.ds.webdriver.core.driver.SettingsManager;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.github.openjson.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a
 * navigation drawer.
 */
public class PrinterDrawerFragment extends Fragment implements ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener,
		ExpandableListView.OnGroupCollapseListener, PrinterListAdapter.OnRefreshListener {

	private static final String LOG_TAG = "com.zebra.ds.webdriver.android.ui.n";
    /**
     * True only between onPause() and onResume(); while set, printer selections from MainActivity are queued
     * rather than handled.
     */
    private boolean paused = false;

    /**
     * These are static so getPrinterAdapter can hand out the adapter without a fragment reference;
     * each onViewCreated replaces both.
     */
    protected static ExpandableListView drawerList;
    protected static PrinterListAdapter printerAdapter;

	/**
	 * Shared by the adapter, the discovery handler and the group click handler. Clearing it before
	 * startDiscovery is what lets a new round begin, because startDiscovery only starts discovery
	 * when the list is empty.
	 */
	protected static List<DiscoveredPrinter> discoveredPrinters = new ArrayList<DiscoveredPrinter>();
	/**
	 * Selections held while paused; onResume() handles them oldest first.
	 */
	private static List<SelectedPrinterEvent> selectedPrinterEvents = new ArrayList<SelectedPrinterEvent>();

	/**
	 * All three are reset together when a round starts. The two done flags gate the final list
	 * refresh; bluetoothFound records whether any Bluetooth printer arrived.
	 */
	private static boolean bluetoothFound = false, networkDiscoveryDone = false, bluetoothDiscoveryDone = false;

	/**
	 * Updates a group's arrow icon; a group with no chevron view is left alone.
	 */
	private void setGroupChevron(int groupPosition, int resId) {
		ImageView view = findChevron(groupPosition);
		if (view != null) {
			view.setImageResource(resId);
		}
	}

	private ImageView findChevron(int groupPosition) {
		// The id stays -1 for every group except 0, so only the discovered-printers header has an
		// icon to change, and the null check in setGroupChevron covers the others.
		int resId = -1;
		switch (groupPosition) {
		case 0:
			resId = R.id.discoveredPrintersChevron;
			break;
		default:
			break;
		}
		return drawerList.findViewById(resId);
	}

	public static PrinterListAdapter getPrinterAdapter() {
		return printerAdapter;
	}

	@Override
	public void onDestroy() {
		// This matches the register call in onCreate; without it the bus would keep delivering
		// events to a destroyed fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each event is removed only after it has been handled, and paused stays true until the
        // queue is empty.
        while (selectedPrinterEvents.size() > 0) {
            PrinterUiHelper.onPrinterSelected(selectedPrinterEvents.get(0));
            selectedPrinterEvents.remove(0);
        }

        paused = false;
    }

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.drawer_fragment, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter receives the recent printers and the static discoveredPrinters list; each
		// later change to that list is followed by notifyDataSetChanged.
		printerAdapter = new PrinterListAdapter((AppCompatActivity)getActivity(), PrinterStore.getRecentPrinters(), discoveredPrinters);
		printerAdapter.setRefreshListener(this);
		printerAdapter.notifyDataSetChanged();

		drawerList = view.findViewById(R.id.printerDrawer);
		drawerList.setAdapter(printerAdapter);
		drawerList.setOnGroupClickListener(this);
		drawerList.setOnChildClickListener(this);
		drawerList.setOnGroupExpandListener(this);
		drawerList.setOnGroupCollapseListener(this);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "Registering for EventBus");
		EventBus.getDefault().register(this);

		// With the instance retained, onCreate and its bus registration are not repeated when the
		// activity is recreated for a configuration change.
		setRetainInstance(true);
	}

    @Override
    public void onRefresh() {
        // The clear must come first, because startDiscovery only launches a round when the list is
        // empty.
        discoveredPrinters.clear();
        startDiscovery();
    }

    public void startDiscovery() {
        SettingsManager driverSettings = AppSetup.createDriver();

        boolean shouldSearchBluetooth = driverSettings.isSearchBluetooth();
        // Bluetooth search here requires coarse location permission. Without it a warning is
        // shown, its button hands off to LocationPermissionClickListener, and no discovery starts.
        boolean haveLocationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (shouldSearchBluetooth && !haveLocationPermission) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
            alertBuilder.setIcon(R.drawable.ic_action_warning);
            alertBuilder.setTitle(R.string.warning_title);
            alertBuilder.setMessage(R.string.bt_disco_permission_request);

            alertBuilder.setNegativeButton(R.string.ok, new LocationPermissionClickListener(this));
            alertBuilder.show();
        } else {
            drawerList.expandGroup(0);
            if (discoveredPrinters.isEmpty()) {
                printerAdapter.notifyDataSetChanged();
                // When refreshIfIdle returns false, no new round is started.
                if (printerAdapter.refreshIfIdle()) {
                    // reset these in case we're refreshing after prior disco completes
                    bluetoothFound = networkDiscoveryDone = bluetoothDiscoveryDone = false;
                    PrinterDiscovery.discoverPrinters(getActivity().getApplicationContext());
                }
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
        // Only group 0 has printer children; clicks in other groups return false and are left
        // unhandled.
        switch (groupPosition) {
            case 0:
                DiscoveredPrinter printer = printerAdapter.getChild(groupPosition, childPosition);
                if (printer != null) {
                    SettingsManager driverSettings = AppSetup.createDriver();
                    // Example: a Bluetooth printer is saved with type bluetooth and its friendly
                    // name as the name; a network printer is saved with type network and its
                    // address as both name and address.
                    String connectionType = printer instanceof DiscoveredPrinterBluetooth ?
                            "bluetooth" : "network";
                    String address = printer.address;
                    String name = connectionType.equals("bluetooth") ?
                            ((DiscoveredPrinterBluetooth)printer).friendlyName : address;

                    try {
                        driverSettings.setDefaultDevice(new DeviceInfo(
                                name, address, "printer", connectionType, DefaultDeviceProvider.class.getName()));
                        AppSetup.sendSettingsUpdate(getActivity());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    SelectedPrinterTask task = new SelectedPrinterTask(
                            (AppCompatActivity) getActivity(), printer);
                    task.execute();
                }
                return true;
        }
        return false;
    }

    @Subscribe
	public void onEventMainThread(final DiscoveredPrinterEvent event) {
		DiscoveredPrinter newPrinter = event.getDiscoveredPrinter();
		if (!bluetoothFound && newPrinter instanceof DiscoveredPrinterBluetooth) {
		    bluetoothFound = true;
		}
		// A printer is appended only if no equal one is already listed, so repeat reports add
		// nothing; the adapter is notified either way.
		if (!discoveredPrinters.contains(newPrinter)) {
			discoveredPrinters.add(newPrinter);
		}
		printerAdapter.notifyDataSetChanged();
	}

	@Subscribe
	public void onEventMainThread(final DiscoveryFinishedEvent event) {
        // Each finished type sets its own flag, and any other type string sets neither.
        if (event.getDiscoveryType().equals("NETWORK_DISCOVERY")) {
            networkDiscoveryDone = true;
            Log.i(LOG_TAG, "Received network disco complete event");
        }
        else if  (event.getDiscoveryType().equals("BLUETOOTH_DISCOVERY")) {
            bluetoothDiscoveryDone = true;
            Log.i(LOG_TAG, "Received bt disco complete event");
        }

        // The refresh runs only once both flags are true, which happens after the second
        // completion event of a round. Plain @Subscribe handlers run on the posting thread, so the
        // refresher is posted to the UI thread.
        if (networkDiscoveryDone && bluetoothDiscoveryDone) {
            Log.i(LOG_TAG, "Discovery process completed");
            (getActivity()).runOnUiThread(new ListRefresher(this));
        }
	}

	@Subscribe
	public void onEventMainThread(final SelectedPrinterEvent event) {
		AppCompatActivity eventActivity = event.getActivity();

		// Selections from MainActivity are queued while paused; all others are handled at once.
		if (paused && eventActivity instanceof MainActivity) {
			selectedPrinterEvents.add(event);
		} else {
			PrinterUiHelper.onPrinterSelected(event);
		}
	}

	@Subscribe
	public void onEventMainThread(final ShowConnectionDialogEvent event) {
		AppCompatActivity eventActivity = event.getActivity();
        // Same rule as selections: the status dialog shows only when not paused or the event is
        // from another activity.
        if (!paused || !(eventActivity instanceof MainActivity)) {
			PrinterUiHelper.showConnectionStatus(eventActivity, event.isBluetoothPrinter());
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView listView, View view, int groupPosition, long id) {
		switch (groupPosition) {
		case 0:
			// With no printers yet, expanding group 0 also clears the list and starts discovery;
			// with printers present, the click only toggles expansion.
			if (discoveredPrinters.isEmpty()) {
				if (drawerList.isGroupExpanded(groupPosition)) {
					drawerList.collapseGroup(groupPosition);
				} else {
					drawerList.expandGroup(groupPosition);
					discoveredPrinters.clear();
					startDiscovery();
				}
			} else {
				if (drawerList.isGroupExpanded(groupPosition)) {
					drawerList.collapseGroup(groupPosition);
				} else {
					drawerList.expandGroup(groupPosition);
				}
			}
			return true;

        case 1:
			// Group 1 works as a link rather than a list section: tapping it opens
			// ManageDevicesActivity and consumes the click.
			Intent manageDeviceIntent = new Intent(getActivity(), ManageDevicesActivity.class);
			startActivity(manageDeviceIntent);
			return true;
		}
		return false;
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		// Collapsed groups show the up chevron and expanded groups show the down chevron.
		setGroupChevron(groupPosition, R.drawable.icon_chevron_up);
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		setGroupChevron(groupPosition, R.drawable.icon_chevron_down);
	}

}
