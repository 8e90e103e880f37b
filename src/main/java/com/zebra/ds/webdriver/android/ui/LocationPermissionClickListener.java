/*
 * A dialog button handler that closes the dialog, then asks the system for coarse-location
 * permission for the fragment's activity.
 */
package com.zebra.ds.webdriver.android.ui;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class LocationPermissionClickListener implements DialogInterface.OnClickListener {
  final PrinterDrawerFragment fragment;
  
  LocationPermissionClickListener(final PrinterDrawerFragment fragment) {
    this.fragment = fragment;
  }
  
  public void onClick(final DialogInterface dialogInterface, final int which) {
    dialogInterface.dismiss();
    // The request code 1 is passed back to the activity's permission-result callback to identify
    // this request.
    ActivityCompat.requestPermissions(this.fragment.getActivity(), new String[] { "android.permission.ACCESS_COARSE_LOCATION" }, 1);
  }
}
