/*
 * Runs the main screen, sending an agreement that is not accepted to EulaActivity before anything
 * else is built. Past that gate it sets up the drawer and its toggle, loads the saved printers,
 * places the drawer fragment and either the dashboard or the search prompt, listens for printer
 * status broadcasts and starts WebDriverService. A status broadcast leads to requestPrinterStatus,
 * whose result refreshes the dashboard found by its main_fragment tag, while settings, about and
 * host lists replace the main content on the back stack.
 */
package com.zebra.ds.webdriver.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.android.print.GetPrinterStatusService;
import com.zebra.ds.webdriver.android.print.PrintServiceResult;
import com.zebra.ds.webdriver.android.ui.AboutDialogFragment;
import com.zebra.ds.webdriver.android.ui.AcceptedDomainsFragment;
import com.zebra.ds.webdriver.android.ui.BlockedDomainsFragment;
import com.zebra.ds.webdriver.android.ui.NoPrinterSelectedFragment;
import com.zebra.ds.webdriver.android.ui.PrinterDrawerFragment;
import com.zebra.ds.webdriver.android.ui.PrinterSelectedFragment;
import com.zebra.ds.webdriver.android.ui.SettingsFragment;
import com.zebra.ds.webdriver.core.driver.SettingsManager;

import java.io.File;

/**
 * The launcher screen: the selected printer's dashboard (or the search prompt) with the printer
 * drawer beside it.
 */
public class MainActivity extends AppCompatActivity implements PrinterSelectionScreen {
    /**
     * Set when a printer was selected from another activity; the next onResume closes the drawer.
     */
    private static boolean closeDrawerWhenFound = false;

    // Read and written by MainDrawerToggle to follow the drawer's direction.
    float drawerOffset = 0;
    boolean drawerOpening = false;

    private DrawerLayout drawerLayout;
    private MainDrawerToggle drawerToggle;
    private BroadcastReceiver statusReceiver;

    public static void setCloseDrawerWhenFound(boolean close) {
        closeDrawerWhenFound = close;
    }

    /**
     * The settings file shared with WebDriverService, in the app's files folder.
     */
    public static File getSettingsFile(Context context) {
        return new File(context.getFilesDir(), "settings.json");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before anything reads the settings.
        SettingsManager.setSettingsFile(getSettingsFile(this));
        AppSetup.initCrashReporting(this);
        // Any value other than exactly ACCEPTED, null included, sends the user to the agreement;
        // leaving here keeps drawerLayout, drawerToggle and statusReceiver null, which
        // onPostCreate and onDestroy check, and the service is not started.
        if (!"ACCEPTED".equals(AppSetup.createDriver().getEulaAccepted())) {
            startActivity(new Intent(this, EulaActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerToggle = new MainDrawerToggle(this, this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Printers are loaded before the fragments below are placed, since
        // showSelectedPrinterFragment asks PrinterStore for the selected printer.
        PrinterStore.loadPrinters(this);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the tagged drawer fragment,
        // and this check keeps it instead of swapping in a new one.
        if (fm.findFragmentByTag("drawer_fragment") == null) {
            fm.beginTransaction().replace(R.id.drawerContainer, new PrinterDrawerFragment(), "drawer_fragment").commit();
        }
        // Only on a first creation; a recreated activity keeps the main fragment the fragment
        // manager restored.
        if (savedInstanceState == null) {
            showSelectedPrinterFragment();
        }

        // Each status change broadcast triggers a fresh status request rather than carrying the
        // status itself.
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                requestPrinterStatus();
            }
        };
        registerReceiver(statusReceiver, new IntentFilter("com.zebra.ds.webdriver.android.PRINTER_STATUS_CHANGED"));

        // Started on every full creation; only the first start creates the service, and later
        // starts reach onStartCommand with no action, which changes nothing.
        startService(new Intent(this, WebDriverService.class));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NfcHelper.startNfcForegroundDispatch(this);
        // Cleared before acting so one selection closes the drawer only once; the main content is
        // rebuilt because the selected printer may have changed.
        if (closeDrawerWhenFound) {
            closeDrawerWhenFound = false;
            showSelectedPrinterFragment();
            closeDrawer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NfcHelper.stopNfcForegroundDispatch(this);
    }

    @Override
    protected void onDestroy() {
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only NDEF discovery intents are passed to NfcHelper; any other new intent goes no
        // further than the superclass call.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            NfcHelper.handleNfcIntent(this, intent);
        }
    }

    /**
     * Answers LocationPermissionClickListener's request (code 1): once granted, discovery starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array counts as not granted, and a denial does nothing, so discovery
        // only starts after a grant.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PrinterDrawerFragment drawer = (PrinterDrawerFragment) getSupportFragmentManager().findFragmentByTag("drawer_fragment");
            if (drawer != null) {
                drawer.startDiscovery();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle sees every item first, so the home button opens or closes the drawer instead
        // of falling through to the switch.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menuSettings:
                showOnTop(new SettingsFragment());
                return true;
            case R.id.menuAbout:
                new AboutDialogFragment().show(getSupportFragmentManager(), "about_dialog");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The dashboard when a printer is selected, otherwise the search prompt.
     */
    public void showSelectedPrinterFragment() {
        // Decided by the selection at call time; the main_fragment tag is what
        // requestPrinterStatus later looks up.
        Fragment fragment = PrinterStore.getSelectedPrinter() != null
                ? new PrinterSelectedFragment() : new NoPrinterSelectedFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, fragment, "main_fragment").commit();
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void showAcceptedHostsFragment() {
        showOnTop(new AcceptedDomainsFragment());
    }

    public void showBlockedHostsFragment() {
        showOnTop(new BlockedDomainsFragment());
    }

    /**
     * Shows the fragment over the main content; Back returns to it.
     */
    private void showOnTop(Fragment fragment) {
        // Using the same container as showSelectedPrinterFragment keeps one screen in the slot at
        // a time, and the back stack entry brings the replaced fragment back.
        getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, fragment)
                .addToBackStack(null).commit();
    }

    /**
     * Asks GetPrinterStatusService for the selected printer's status; a successful answer
     * refreshes the dashboard.
     */
    void requestPrinterStatus() {
        Intent service = new Intent(this, GetPrinterStatusService.class);
        // The Handler binds to the calling thread's Looper, the main one when called from the
        // broadcast receiver, so the result is handled on the main thread.
        service.putExtra("com.zebra.ds.webdriver.android.print.RESULT_RECEIVER", new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                Fragment main = getSupportFragmentManager().findFragmentByTag("main_fragment");
                // Any other result code, or a different fragment in the main slot, leaves the
                // screen as it is.
                if (resultCode == PrintServiceResult.PRINT_TASK_SUCCESS && main instanceof PrinterSelectedFragment) {
                    ((PrinterSelectedFragment) main).updateDashboard();
                }
            }
        });
        startService(service);
    }
}
