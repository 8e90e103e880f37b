/*
 * A preference screen that keeps three boolean settings (Bluetooth discovery, network discovery,
 * error reporting) in step between the default SharedPreferences and the driver's SettingsManager.
 * On resume, the driver's values are copied into the preferences and the screen is rebuilt. While
 * the screen is visible, each preference change is pushed to the driver and sent through AppSetup.
 * On pause, the change listener is removed and the preferences are applied one last time.
 */
package com.zebra.ds.webdriver.android.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.android.AppSetup;
import com.zebra.ds.webdriver.core.driver.SettingsManager;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created once with the fragment and attached again each time setupPreferences rebuilds the
     * screen.
     */
    Preference.OnPreferenceClickListener defaultSettingsListener = new DefaultSettingsClickListener(this);


    private void applyPreferences() {
        SettingsManager driver = AppSetup.createDriver();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A default of true applies when a key has never been written.
        driver.setSearchBluetooth(prefs.getBoolean("bluetooth_discovery", true));
        driver.setSearchBroadcast(prefs.getBoolean("network_discovery", true));
        driver.setSendUsageData(prefs.getBoolean("error_reporting", true));
        AppSetup.sendSettingsUpdate(getActivity());
    }

    @SuppressLint("ApplySharedPref")
    final void saveSettings() {
        // Registering here means any write below that changes a value fires
        // onSharedPreferenceChanged, which applies the values back to the driver and sends an
        // update.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        SettingsManager driver = AppSetup.createDriver();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("bluetooth_discovery", driver.isSearchBluetooth());
        editor.putBoolean("network_discovery", driver.isSearchBroadcast());
        editor.putBoolean("error_reporting", driver.isSendUsageData());
        // commit() writes synchronously, so the values are in place before setupPreferences
        // rebuilds the screen from them.
        editor.commit();
    }

    final void setupPreferences() {
        // Clearing the screen first stops addPreferencesFromResource from adding the items onto
        // the existing screen a second time.
        setPreferenceScreen(null);
        addPreferencesFromResource(R.xml.settings);
        findPreference("default_settings").setOnPreferenceClickListener(this.defaultSettingsListener);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Unregistering stops preference changes from reaching the driver while paused;
        // applyPreferences below then pushes the current values once.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        Log.d("SettingsFragment", "SettingsOnPause");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // These logs read with a default of false, while applyPreferences uses true, so an unset
        // key logs false here but is applied as true.
        Log.d("SettingsFragment", Boolean.toString(preferences.getBoolean("bluetooth_discovery", false)));
        Log.d("SettingsFragment", Boolean.toString(preferences.getBoolean("network_discovery", false)));
        Log.d("SettingsFragment", Boolean.toString(preferences.getBoolean("error_reporting", false)));
        applyPreferences();
    }


    @Override
    public void onResume() {
        super.onResume();
        // saveSettings runs first so the rebuilt screen shows the driver's current values.
        saveSettings();
        setupPreferences();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The screen built here is replaced when setupPreferences runs from onViewCreated and
        // onResume.
        addPreferencesFromResource(R.xml.settings);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
        view.setPadding(5, 5, 5, 5);
        setupPreferences();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change to any key, even one outside the three, re-applies all three values and sends a
        // settings update.
        applyPreferences();
    }
}
