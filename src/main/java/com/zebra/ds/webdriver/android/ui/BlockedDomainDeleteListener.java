/*
 * Runs when the user confirms a delete. It removes the domain from the driver's blocked hosts,
 * drops it from the displayed adapter, then sends the updated settings through AppSetup.
 */
package com.zebra.ds.webdriver.android.ui;

import android.content.DialogInterface;

import com.zebra.ds.webdriver.android.AppSetup;

/**
 * Delete the current blocked domain on confirmation of the user
 *
 */

class BlockedDomainDeleteListener implements DialogInterface.OnClickListener {
  final String domain;
  final BlockedDomainItemClickListener owner;
  
  BlockedDomainDeleteListener(final BlockedDomainItemClickListener owner, final String domain) {
    this.owner = owner;
    this.domain = domain;
  }
  
  public void onClick(final DialogInterface dialogInterface, final int which) {
    // owner.owner is the BlockedDomainsFragment, reached through the item click listener that
    // built the dialog.
    this.owner.owner.driver.removeBlockedHost(this.domain);
    this.owner.owner.adapter.remove(this.domain);
    AppSetup.sendSettingsUpdate(this.owner.owner.getActivity());
  }
}
