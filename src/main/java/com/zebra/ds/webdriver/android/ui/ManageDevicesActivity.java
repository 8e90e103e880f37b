/*
 * Hosts the device management screen. On create it keeps phones in portrait, shows the up arrow,
 * and adds a ManageDevicesFragment under a tag unless one is already present. Back pops the
 * fragment back stack before leaving, and the home item finishes the activity. While resumed it
 * records itself in a static field and registers NFC foreground dispatch, which onPause stops.
 * NDEF intents arriving through onNewIntent go to NfcHelper. Dismissing a dialog this activity
 * listens to clears the connection status.
 */
package com.zebra.ds.webdriver.android.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.android.NfcHelper;
import com.zebra.ds.webdriver.android.PrinterSelectionScreen;
import com.zebra.ds.webdriver.android.PrinterUiHelper;

/**
 * Activity class for managing WebDriver Devices. The interface this activity contains
 * provides the user with a dedicated listing of saved devices which they can manage this list.
 *
 */
public class ManageDevicesActivity extends AppCompatActivity implements PrinterSelectionScreen, OnDismissListener {
	/**
	 * Set to the most recently resumed instance; onPause does not reset it.
	 */
	private static AppCompatActivity currentActivity;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets may rotate freely; other devices are held in portrait.
        final int screenOrientation = DisplayUtils.isTablet(this) ?
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        setRequestedOrientation(screenOrientation);

        // Set this activity's title:
        setTitle(R.string.manage_devices);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FragmentManager fm = getSupportFragmentManager();

        Fragment managementFragment = fm.findFragmentByTag("manage_device_fragment");
        // A new fragment is created on every call but committed only when none has the tag. After
        // a rotation the fragment manager restores the existing one, and no second copy is added.
        ManageDevicesFragment mdf = new ManageDevicesFragment();
        if (managementFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(android.R.id.content, mdf, "manage_device_fragment");
            ft.commit();
        }
    }

    public void onBackPressed() {
        // Pops a fragment pushed on top, such as the add printer form, before the activity itself
        // closes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // pop backstack
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    // Handles action bar item clicks
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow finishes this activity rather than navigating to a parent.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


    
    @Override
    protected void onResume() {
      super.onResume();
      
      // Updated on each resume, so it follows whichever instance is in front.
      currentActivity = this;
      
      // Register for NFC forground dispatch
      NfcHelper.startNfcForegroundDispatch(this);
    }
    
    @Override
    protected void onPause() {
      super.onPause();
      // Stop listening for NFC foreground dispatch
      NfcHelper.stopNfcForegroundDispatch(this);
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only NDEF discoveries are handled; other intents are ignored here.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            NfcHelper.handleNfcIntent(this, intent);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    	PrinterUiHelper.dismissConnectionStatus(this);
	}
}
