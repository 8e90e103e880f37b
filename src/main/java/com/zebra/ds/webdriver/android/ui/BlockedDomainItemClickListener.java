/*
 * Handles taps on the blocked-domains list by asking for confirmation before deleting the tapped
 * domain. The row text becomes the domain, which is formatted into the message and passed to a
 * BlockedDomainDeleteListener. The removal happens only when Delete is pressed.
 */
package com.zebra.ds.webdriver.android.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zebra.browserprint.R;

import java.text.MessageFormat;

/**
 * On clicking a host, this listener displays a delete popup
 *
 */

class BlockedDomainItemClickListener implements AdapterView.OnItemClickListener {
  final BlockedDomainsFragment owner;

  BlockedDomainItemClickListener(final BlockedDomainsFragment owner) {
    this.owner = owner;
  }
  
  public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
    // The driver is assigned when the fragment loads its list in onResume; taps before that are
    // ignored.
    if (this.owner.driver != null) {
      // Each row is a simple_list_item_1 view, which is a TextView, so the cast holds.
      final String domain = ((TextView) view).getText().toString();
      final String format = new MessageFormat(this.owner.getResources().getString(R.string.blocked_domain_delete)).format(new Object[]{ domain });
      final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
      builder.setMessage(format);
      builder.setTitle(this.owner.getResources().getString(R.string.delete));
      builder.setPositiveButton(view.getResources().getString(R.string.delete), new BlockedDomainDeleteListener(this, domain));
      // With a null listener, Cancel only closes the dialog.
      builder.setNegativeButton(this.owner.getResources().getString(R.string.cancel), null);
      builder.show();
    }
  }
}
