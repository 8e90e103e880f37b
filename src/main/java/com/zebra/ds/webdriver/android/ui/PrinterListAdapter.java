/*
 * Feeds an expandable list with two groups. Group 0 lists discovered printers, or a single
 * placeholder row when none are found; group 1 is an add-printer header with no children. The
 * adapter keeps the lists passed to its constructor and reads them on each call. Refreshing is
 * tracked by the static animating flag: refreshIfIdle sets it and spins the header's refresh
 * button, endRefreshAnimation clears it, and RotateAnimationListener stops the spin on the next
 * repeat. RefreshClickListener forwards a click to the OnRefreshListener only while the button is
 * enabled, that is when no spin is running.
 */
package com.zebra.ds.webdriver.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zebra.browserprint.R;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import java.util.List;

public class PrinterListAdapter extends BaseExpandableListAdapter {

    private List<DiscoveredPrinter> savedPrinters;
    private List<DiscoveredPrinter> discoveredPrinters;

    private AppCompatActivity activity;
    /**
     * Package-visible so RefreshClickListener can call it.
     */
    OnRefreshListener refreshListener;
    /**
     * Taken from the first group-0 header bound while this is null; until then no spin can start.
     */
    ImageView refreshButton;

    /**
     * Static, so it is shared by every adapter instance. getChildView shows the discovering text
     * while it is true.
     */
    public static boolean animating = false;

    public PrinterListAdapter(AppCompatActivity drawerActivity,
                              List<DiscoveredPrinter> printers,
                              List<DiscoveredPrinter> discovered) {

        this.activity = drawerActivity;
        this.savedPrinters = printers;
        this.discoveredPrinters = discovered;
    }

    /**
     * An expanded group shows the down chevron and a collapsed one shows the up chevron.
     */
    private void setChevronImage(View item, int chevronResID, boolean isExpanded) {
        ImageView chevron = item.findViewById(chevronResID);
        int chevronResource;

        if (isExpanded) {
            chevronResource = R.drawable.icon_chevron_down;
        } else {
            chevronResource = R.drawable.icon_chevron_up;
        }

        chevron.setImageResource(chevronResource);
    }

    private void bindPrinterView(View convertView, DiscoveredPrinter p) {

        // A null printer, such as the one getChild returns for group 1, leaves the recycled row
        // unchanged.
        if (p == null) return;

        // Any printer that is not bluetooth gets the wifi icon and description.
        int printerIcon = R.drawable.icon_wifi;
        String contentDescription = activity.getApplicationContext()
                .getResources()
                .getString(R.string.printer_is_connected_via_wifi_content);

        if (p instanceof DiscoveredPrinterBluetooth) {
            printerIcon = R.drawable.icon_bluetooth;
            contentDescription = activity.getApplicationContext()
                    .getResources()
                    .getString(R.string.printer_is_connected_via_bluetooth_content);
        }

        // Setting connection type tag/image
        ImageView connectionTypeIcon = convertView.findViewById(R.id.printerListItemConnectionTypeIcon);
        connectionTypeIcon.setTag(printerIcon);
        connectionTypeIcon.setImageResource(printerIcon);
        connectionTypeIcon.setContentDescription(contentDescription);

        // Setting the printer's address (IP address or MAC address)
        TextView printerListItemAddress = convertView.findViewById(R.id.printerListItemAddress);
        printerListItemAddress.setText(p.address);
        TextView printerListItemSeparator = convertView.findViewById(R.id.printerListItemSeparator);
        TextView printerListItemSerialNumberHeader = convertView.findViewById(R.id.printerListItemSerialNumberHeader);
        TextView printerListItemModelOrSerialNumber = convertView.findViewById(R.id.printerListItemModelOrSerialNumber);


        if (p instanceof DiscoveredPrinterNetwork) {
            printerListItemSeparator.setVisibility(View.VISIBLE);
            String systemName = p.getDiscoveryDataMap().get("SYSTEM_NAME");
            // The network name falls back to the address when discovery gave no system name.
            systemName = systemName == null ? p.address : systemName;

            TextView printerListItemFriendlyName = convertView.findViewById(R.id.printerListItemFriendlyName);
            printerListItemFriendlyName.setText(systemName);

            printerListItemModelOrSerialNumber.setVisibility(View.VISIBLE);

            String serialNumber = p.getDiscoveryDataMap().get("SERIAL_NUMBER");
            // The serial line is hidden when there is no serial or it equals the name. For
            // example, a printer named by its serial shows its product name instead. If there is
            // no product name either, the separator and that field are hidden too.
            if (systemName.equals(serialNumber) || serialNumber == null) {
                printerListItemSerialNumberHeader.setVisibility(View.GONE);

                if (p.getDiscoveryDataMap().containsKey("PRODUCT_NAME")) {
                    printerListItemModelOrSerialNumber.setText(p.getDiscoveryDataMap().get("PRODUCT_NAME"));
                } else {
                    convertView.findViewById(R.id.printerListItemSeparator).setVisibility(View.GONE);
                    printerListItemModelOrSerialNumber.setVisibility(View.GONE);
                }

            } else {
                printerListItemSerialNumberHeader.setVisibility(View.VISIBLE);
                printerListItemModelOrSerialNumber.setText(serialNumber);
            }
        } else if (p instanceof DiscoveredPrinterBluetooth) {
            printerListItemSeparator.setVisibility(View.GONE);
            printerListItemSerialNumberHeader.setVisibility(View.GONE);
            printerListItemModelOrSerialNumber.setVisibility(View.GONE);

            TextView printerListItemFriendlyName = convertView.findViewById(R.id.printerListItemFriendlyName);
            printerListItemFriendlyName.setText(p.getDiscoveryDataMap().get("SYSTEM_NAME"));
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Disabling the button makes RefreshClickListener ignore clicks until the spin stops.
     */
    private void startRefreshAnimation() {
        if (refreshButton != null) {
            Animation rotation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_rotate);
            rotation.setAnimationListener(new RotateAnimationListener(PrinterListAdapter.this));
            refreshButton.setEnabled(false);

            animating = true;
            refreshButton.startAnimation(rotation);
        }
    }

    public void setRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    // Starts refresh animation if it wasn't already animating
    public boolean refreshIfIdle() {

        // Returns true even when no refresh button exists yet. In that case nothing spins and
        // animating stays false.
        if (!animating) {
            startRefreshAnimation();
            return true;
        }

        return false;
    }

    /**
     * Only clears the flag. The spin ends and the button is enabled again on the next animation
     * repeat, so the current turn finishes.
     */
    public void endRefreshAnimation() {
        animating = false;
    }

    /**
     * Returns null for group 1 and for the placeholder row of an empty group 0.
     */
    public DiscoveredPrinter getChild(int groupPosition, int childPosition) {
        if (groupPosition == 0 && discoveredPrinters.size() > 0) {
            return discoveredPrinters.get(childPosition);
        }
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Group times 100000 plus child. For example, group 0 child 3 gives 3 and group 1 child 0
        // gives 100000, so ids stay distinct while a group has fewer than 100000 children.
        return (long) groupPosition * 100000 + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_item_printer, parent, false);
        }

        TextView discoveredPrintersDescription = convertView.findViewById(R.id.printerDrawerEmptyText);
        LinearLayout drawerPrinterItem = convertView.findViewById(R.id.drawerPrinterItem);

        // The empty group still has one row (see getChildrenCount), used here for a status text
        // instead of a printer.
        if (groupPosition == 0 && discoveredPrinters.isEmpty()) {
            discoveredPrintersDescription.setVisibility(View.VISIBLE);
            drawerPrinterItem.setVisibility(View.GONE);

            if (animating) {
                discoveredPrintersDescription.setText(R.string.discovering_printers);
            } else {

                if (discoveredPrinters.isEmpty()) {
                    discoveredPrintersDescription.setText(R.string.no_discovered_printers);
                } else {
                    return convertView;
                }
            }
        } else {
            discoveredPrintersDescription.setVisibility(View.GONE);
            drawerPrinterItem.setVisibility(View.VISIBLE);

            // For group 0 the view id equals the child position.
            convertView.setId((int) getChildId(groupPosition, childPosition));
            DiscoveredPrinter p = getChild(groupPosition, childPosition);
            bindPrinterView(convertView, p);
        }

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        switch (groupPosition) {
            case 0:
                // An empty list still reports one child so the placeholder row is shown.
                return discoveredPrinters.size() == 0 ? 1 : discoveredPrinters.size();
            case 1:
            default:
                return 0;
        }
    }

    public List<DiscoveredPrinter> getGroup(int groupPosition) {
        switch (groupPosition) {
            case 0:
                return discoveredPrinters;
            case 1:
            default:
                return null;
        }
    }

    public int getGroupCount() {
        return 2;
    }

    public long getGroupId(int groupPosition) {
        return (long) groupPosition * 100000;
    }

    /**
     * Each group has its own header layout and type. The list view then only recycles a header
     * into the same group, so the group-0 views looked up below are present.
     */
    public int getGroupType(int groupPosition) {
        return groupPosition;
    }

    public int getGroupTypeCount() {
        return 2;
    }

    public boolean hasStableIds() {
        return true;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Only positions 0 and 1 are inflated, matching getGroupCount.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (groupPosition) {
                case 0:
                    convertView = inflater.inflate(R.layout.drawer_header_discovered_printers, parent, false);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.drawer_header_add_printer, parent, false);
                    break;
            }
        }

        // A recycled header gets the chevron of the group's current state too.
        if (groupPosition == 0) {
            setChevronImage(convertView, R.id.discoveredPrintersChevron, isExpanded);
        }

        // Only the first group-0 header bound while refreshButton is null supplies the button.
        // Headers created later keep using the stored reference.
        if (groupPosition == 0 && refreshButton == null) {
            refreshButton = convertView.findViewById(R.id.refreshButton);

            if (refreshButton != null) {
                refreshButton.setOnClickListener(new RefreshClickListener(this));

                // Check that it is still animating if we need to update the list:
                if (animating) {

                    // Update chevron image
                    ImageView discoveredPrintersChevron = convertView.findViewById(R.id.discoveredPrintersChevron);
                    if (discoveredPrintersChevron != null) {
                        discoveredPrintersChevron.setImageResource(isExpanded
                                ? R.drawable.icon_chevron_down : R.drawable.icon_chevron_up);
                    }

                    // Start refresh animation:
                    startRefreshAnimation();
                }
            }
        }

        return convertView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The placeholder row is selectable too.
        return true;
    }
}
