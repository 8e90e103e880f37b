package com.zebra.ds.webdriver.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.android.AppSetup;
import com.zebra.ds.webdriver.core.driver.SettingsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment fetches the domains blocked by the driver, by accessing the driver's Preferences
 *  and displays it as a List. Clicking an item inside the list opens a Dialog to delete the host from
 *  the list of blocked hosts.
 */

public class BlockedDomainsFragment extends androidx.fragment.app.Fragment {
    TextView titleView;
    ListView listView;
    SettingsManager driver;
    ArrayAdapter<String> adapter;

    /**
     * Same as the accepted list but reads getBlockedHosts; the ArrayList copy lets the delete
     * dialog remove rows without touching the driver's collection.
     */
    private void loadBlockedDomains() {
        driver = AppSetup.createDriver();
        final List<String> list = new ArrayList<String>();
        for (final String elem : this.driver.getBlockedHosts()) {
            list.add(elem);
        }
        this.adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, list);
        // listView must already be set by onViewCreated or this throws.
        this.listView.setAdapter(this.adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.blocked_domains);
        loadBlockedDomains();
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.host_list_fragment, viewGroup, false /*attachToRoot*/);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.domainListTitle);
        titleView.setText(this.getResources().getString(R.string.blocked_domains_title));
        // Reuses host_list_fragment and its acceptedDomainListView id, so one layout serves both
        // host lists.
        listView = view.findViewById(R.id.acceptedDomainListView);
        listView.setOnItemClickListener(new BlockedDomainItemClickListener(this));
    }
}
