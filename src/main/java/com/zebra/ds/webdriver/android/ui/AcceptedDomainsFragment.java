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
 * This Fragment fetches the domains accepted by the driver, by accessing the driver's Preferences
 *  and displays it as a List. Clicking an item inside the list opens a Dialog to delete the host from
 *  the list of accepted hosts. 
 */
public class AcceptedDomainsFragment extends androidx.fragment.app.Fragment {

    TextView titleView;
    ListView listView;
    SettingsManager driver;
    ArrayAdapter<String> adapter;
    
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.accepted_domains);
        loadDomains();
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.host_list_fragment, viewGroup, false /*attachToRoot*/);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The click listener set here relies on driver and adapter, which only loadDomains
        // assigns.
        titleView = view.findViewById(R.id.domainListTitle);
        titleView.setText(this.getResources().getString(R.string.accepted_domain_title));
        listView = view.findViewById(R.id.acceptedDomainListView);
        listView.setOnItemClickListener(new AcceptedDomainItemClickListener(this));
    }
    
    /**
     * Rebuilds the list from the driver on every call; listView must already be set by
     * onViewCreated or setAdapter throws.
     */
    public void loadDomains() {
        driver = AppSetup.createDriver();
        // Copying into an ArrayList gives the adapter its own mutable list, so deleting a row does
        // not touch the collection from getHosts. No hosts gives an empty list.
        final List<String> list = new ArrayList<String>();
        for (final String elem : this.driver.getHosts()) {
            list.add(elem);
        }
        this.adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, list);
        this.listView.setAdapter(this.adapter);
    }
}
