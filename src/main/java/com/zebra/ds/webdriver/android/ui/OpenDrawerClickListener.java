/*
 * Opens the activity's drawer and starts discovery in the fragment tagged "drawer_fragment". Each
 * step is skipped when its view or fragment is absent, so a layout without a drawer does nothing.
 */
package com.zebra.ds.webdriver.android.ui;

import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zebra.browserprint.R;

class OpenDrawerClickListener implements View.OnClickListener {

    final NoPrinterSelectedFragment fragment;

    OpenDrawerClickListener(NoPrinterSelectedFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        DrawerLayout drawerLayout = fragment.getActivity().findViewById(R.id.drawerLayout);
        if (drawerLayout != null) {
            // Both START and LEFT are passed so the drawer opens on the left edge.
            drawerLayout.openDrawer(Gravity.START | Gravity.LEFT);
        }

        // Begin discovery upon opening the drawer, if the drawer fragment exists:
        PrinterDrawerFragment drawerFragment = (PrinterDrawerFragment) fragment.getFragmentManager()
                .findFragmentByTag("drawer_fragment");

        if (drawerFragment != null) {
            drawerFragment.startDiscovery();
        }
    }

}
