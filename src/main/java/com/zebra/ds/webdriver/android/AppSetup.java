/*
 * Sets the app up at start-up. It loads the shared settings singleton, asks WebDriverService to
 * reload its settings through an intent action, and turns on Crashlytics crash reporting through
 * Fabric unless the user has opted out or the build is a development build.
 */
package com.zebra.ds.webdriver.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.zebra.ds.webdriver.android.ui.AppUtils;
import com.zebra.ds.webdriver.core.driver.SettingsManager;

import io.fabric.sdk.android.Fabric;

public class    AppSetup {
    /**
     * Calls load() before returning the singleton, so callers get settings already read from
     * storage.
     */
    public static SettingsManager createDriver()  {
        SettingsManager driver = SettingsManager.getInstance();
        driver.load();
        return driver;
    }

    public static void sendSettingsUpdate(Context context) {
        Intent intent = new Intent(context, com.zebra.ds.webdriver.android.WebDriverService.class);
        intent.setAction("com.zebra.ds.webdriver.android.SETTINGS_UPDATE_ACTION");
        context.startService(intent);
    }

    public static void initCrashReporting(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference defaults to true, so reporting stays on until the user turns it off.
        boolean disableCrashReporting = !sharedPref.getBoolean("error_reporting", true);
        String appVersion = AppUtils.getAppVersion(context);
        if (!appVersion.isEmpty()) {
            // A version string such as "2.1-DEV" disables reporting even when the preference
            // allows it.
            disableCrashReporting |= appVersion.contains("DEV");
        }

        if (!disableCrashReporting) {
            CrashlyticsCore.Builder builder = new CrashlyticsCore.Builder();
            builder.disabled(disableCrashReporting);
            CrashlyticsCore crashlyticsCore = builder.build();

            Fabric.with(context, new Crashlytics.Builder().core(crashlyticsCore).build(), new Crashlytics());
        }
    }
}
