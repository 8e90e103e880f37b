/*
 * Reports whether coarse location is granted, so a denied answer, or any answer other than
 * PERMISSION_GRANTED, reads as false.
 */
package com.zebra.ds.webdriver.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {
    /**
     * Discovery needs coarse location, the same permission the drawer asks for.
     */
    public static boolean hasPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
