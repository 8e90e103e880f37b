/*
 * Keeps the web server alive as a started service: onCreate points the settings at the shared
 * file, builds the driver, hands a ClientDependencyProvider to WebDriverServer and starts the
 * servers, and onDestroy stops them. Each start command is routed by its action, either rebuilding
 * the driver from changed settings or passing a host access answer to the provider's accept-host
 * callback.
 */
package com.zebra.ds.webdriver.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zebra.ds.webdriver.android.provider.ClientDependencyProvider;
import com.zebra.ds.webdriver.android.ui.access.AcceptHostCallbackImpl;
import com.zebra.ds.webdriver.core.driver.SettingsManager;
import com.zebra.ds.webdriver.core.driver.WebDriverServer;

/**
 * Runs the local web server while the app lives; start commands carry settings updates and the
 * answers from the host access notifications.
 */
public class WebDriverService extends Service {
    public static final String SETTINGS_UPDATE_ACTION = "com.zebra.ds.webdriver.android.SETTINGS_UPDATE_ACTION";
    public static final String ACCEPT_HOST_YES = "com.zebra.ds.webdriver.android.ACCEPT_HOST_YES";
    public static final String ACCEPT_HOST_NO = "com.zebra.ds.webdriver.android.ACCEPT_HOST_NO";
    public static final String BLOCK_HOST_YES = "com.zebra.ds.webdriver.android.BLOCK_HOST_YES";
    public static final String BLOCK_HOST_NO = "com.zebra.ds.webdriver.android.BLOCK_HOST_NO";

    ClientDependencyProvider provider;

    /**
     * Runs on the main thread, whose Looper the provider's Handler binds to.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        SettingsManager.setSettingsFile(MainActivity.getSettingsFile(this));
        AppSetup.createDriver();
        provider = new ClientDependencyProvider(this);
        WebDriverServer.initialize(provider);
        // Servers already running are left alone; a start failure is only logged, so the service
        // lives on without them.
        if (!WebDriverServer.isRunning()) {
            try {
                WebDriverServer.startServers();
            } catch (Exception e) {
                Log.e("WebDriverService", "Could not start the servers", e);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system gets a null intent, which maps to no action
        // here, so such a restart only keeps the service alive.
        String action = intent == null ? null : intent.getAction();
        if (SETTINGS_UPDATE_ACTION.equals(action)) {
            AppSetup.createDriver();
        } else if (ACCEPT_HOST_YES.equals(action) || ACCEPT_HOST_NO.equals(action)
                || BLOCK_HOST_YES.equals(action) || BLOCK_HOST_NO.equals(action)) {
            ((AcceptHostCallbackImpl) provider.getAcceptHostCallback()).handleNotificationIntent(intent);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        WebDriverServer.stopServers();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients reach the service only through start intents.
        return null;
    }
}
