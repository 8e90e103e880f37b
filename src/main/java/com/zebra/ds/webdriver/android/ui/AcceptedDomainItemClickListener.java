/*
 * Handles taps on the accepted-domains list by asking for confirmation before deleting the tapped
 * domain. The domain text is read from the tapped row and put into the confirmation message. It is
 * handed to an AcceptedDomainDeleteListener, which removes it only if the Delete button is
 * pressed.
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

class AcceptedDomainItemClickListener implements AdapterView.OnItemClickListener {
  final AcceptedDomainsFragment fragment;


  AcceptedDomainItemClickListener(final AcceptedDomainsFragment fragment) {
    this.fragment = fragment;
  }
  
  public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
    // The fragment sets driver when it loads its list in onResume; until then, taps do nothing.
    if (this.fragment.driver != null) {
      // The cast works because the fragment's adapter uses simple_list_item_1 rows, whose root
      // view is a TextView.
      final String domain = ((TextView) view).getText().toString();
      // MessageFormat puts the domain in as argument 0 of the resource's pattern.
      final String format = new MessageFormat(this.fragment.getResources().getString(R.string.accepted_domain_delete)).format(new Object[]{ domain });
      final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
      builder.setMessage(format);
      builder.setTitle(this.fragment.getResources().getString(R.string.delete));
      builder.setPositiveButton(this.fragment.getResources().getString(R.string.delete), new AcceptedDomainDeleteListener(this, domain));
      // A null listener means Cancel just closes the dialog.
      builder.setNegativeButton(this.fragment.getResources().getString(R.string.cancel), null);
      builder.show();
    }
  }
}
