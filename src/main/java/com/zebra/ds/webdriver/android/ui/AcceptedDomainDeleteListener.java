/*
 * Runs when the user confirms a delete. It removes the domain from the driver's accepted hosts,
 * drops it from the list adapter, then sends the changed settings out through AppSetup.
 */
package com.zebra.ds.webdriver.android.ui;

import android.content.DialogInterface;

import com.zebra.ds.webdriver.android.AppSetup;

/**
 * Delete the current accepted domain on confirmation of the user
 *
 */
class AcceptedDomainDeleteListener implements DialogInterface.OnClickListener {
  final AcceptedDomainItemClickListener owner;
  final String domain;
  
  AcceptedDomainDeleteListener(final AcceptedDomainItemClickListener owner,final String domain) {
    this.owner = owner;
    this.domain = domain;
  }
  
  public void onClick(final DialogInterface dialogInterface, final int which) {
    owner.fragment.driver.removeHost(domain);
    // Removing the entry from the adapter updates the visible list without reloading it from the
    // driver.
    owner.fragment.adapter.remove(domain);
    AppSetup.sendSettingsUpdate(owner.fragment.getActivity());
  }
}
