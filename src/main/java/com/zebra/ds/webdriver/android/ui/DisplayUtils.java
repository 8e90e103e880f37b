/*
 * Treats a device as a tablet when its smallest screen width is at least 600 dp.
 */
package com.zebra.ds.webdriver.android.ui;

import android.content.Context;
import android.content.res.Configuration;

public class DisplayUtils {
    public static boolean isTablet(Context context) {

        Configuration config = context.getResources().getConfiguration();
        int smallestScreenWidth = config.smallestScreenWidthDp;
        // For example, 411 dp gives false, while exactly 600 dp gives true because the bound is
        // inclusive.
        if (smallestScreenWidth >= 600)
            return true;
        else
            return false;
    }
}
