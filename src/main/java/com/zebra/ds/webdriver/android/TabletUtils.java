/*
 * Treats a device as a tablet when its smallest screen width is at least 600 dp.
 */
package com.zebra.ds.webdriver.android;

import android.content.Context;

public class TabletUtils {
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().smallestScreenWidthDp >= 600);
	}
}
