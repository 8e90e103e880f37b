/*
 * Two static helpers. One reads the app's version name from the package manager. The other shows
 * an ErrorDialogFragment under a fixed fragment tag, so a new notice replaces any earlier one.
 */
package com.zebra.ds.webdriver.android.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class AppUtils {
    public static String getAppVersion(Context context) {

        PackageManager manager = context.getApplicationContext().getPackageManager();
        if (manager != null) {

            try {
                // If the package cannot be found, NameNotFoundException is logged and control
                // falls through to return "Unknown". The same value is returned when there is no
                // package manager.
                PackageInfo info = manager.getPackageInfo(
                        context.getApplicationContext().getPackageName(), 0);
                return info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("Version", "Could not find version number");
            }
        }

        return "Unknown";
    }

    /**
     * Shows the notice dialog, replacing any notice dialog already shown.
     */
    public static void showNoticeDialog(AppCompatActivity activity, int titleId, int messageId) {

        // Uses a fragment transaction to remove any existing notice dialog before adding the new one.
        final androidx.fragment.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        final ErrorDialogFragment prev = (ErrorDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("notice_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        final ErrorDialogFragment fragment =
                ErrorDialogFragment.newInstance(titleId, messageId);
        // show(ft, tag) adds the fragment and commits the transaction, so removing the old dialog
        // and adding the new one happen in a single commit.
        fragment.show(ft, "notice_dialog");
    }
}
