/*
 * Shows a drawable whose resource name comes from PrinterStore.getSuggestedName(), looked up in
 * the app package. getIdentifier returns 0 when no such drawable exists, and the default logo is
 * used instead.
 */
package com.zebra.ds.webdriver.android.ui;

import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.android.PrinterStore;

public class ZebraLogoHelper {
	public static void loadConfiguredImage(AppCompatActivity activity, ImageView logoView) {
		String name = PrinterStore.getSuggestedName();
		int resourceId = activity.getResources().getIdentifier(name, "drawable", activity.getBaseContext().getPackageName());
		if(resourceId == 0) resourceId = R.drawable.zebra_default;
		logoView.setImageResource(resourceId);
	}
}
