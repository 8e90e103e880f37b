/*
 * Refreshes the printer drawer: it tells the shared adapter its data changed, expands the first
 * group, and stops the refresh animation.
 */
package com.zebra.ds.webdriver.android.ui;

class ListRefresher implements Runnable {
  final PrinterDrawerFragment fragment;
  
  ListRefresher(final PrinterDrawerFragment fragment) {
    this.fragment = fragment;
  }
  
  public void run() {
    PrinterDrawerFragment.printerAdapter.notifyDataSetChanged();
    PrinterDrawerFragment.drawerList.expandGroup(0);
    PrinterDrawerFragment.printerAdapter.endRefreshAnimation();
  }
}
