/*
 * Shown when no printer is chosen. The search control opens the printer drawer and starts
 * discovery through OpenDrawerClickListener. The learn-more text is handled by
 * LearnMoreClickListener.
 */
package com.zebra.ds.webdriver.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zebra.browserprint.R;

public class NoPrinterSelectedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.no_printer_selected_fragment, container, false);

        LinearLayout searchButton = v.findViewById(R.id.searchDiscoverablePrintersButton);
        searchButton.setOnClickListener(new OpenDrawerClickListener(this));

        TextView learnMore = v.findViewById(R.id.learnMore);
        learnMore.setOnClickListener(new LearnMoreClickListener(this));
        return v;
    }
}
