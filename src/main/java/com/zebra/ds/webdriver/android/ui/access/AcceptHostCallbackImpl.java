package com.zebra.ds.webdriver.android.ui.access;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.zebra.ds.webdriver.core.driver.AcceptHostCallback;

/**
 * Routes each accept or block question to the on-screen overlay when overlays may be drawn, and
 * otherwise to system notifications.
 */
public class AcceptHostCallbackImpl implements AcceptHostCallback {

    String tag = AcceptHostCallbackImpl.class.getName();
    HostAccessNotifier notifier;
    AccessOverlay overlay;
    Context context;
    Handler handler;

    public AcceptHostCallbackImpl(Context ctx, Handler handler){
        this.context = ctx;
        this.handler = handler;
        this.notifier = new HostAccessNotifier(ctx);

        // The overlay is built and attached only here, once per instance, and only if the check
        // passes at construction time.
        if (canShowOverlay()) {
            this.overlay = new AccessOverlay(ctx, handler);
            this.overlay.showOverlay();
        }
    }

    /**
     * Decides between the UI overlay and notifications.
     *
     * @return true if the UI overlay can be used, else false
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean canShowOverlay() {
        // Before M, the overlay permission is granted at install time, so there is no runtime
        // check to make.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d(tag, "Platform version less than M, using UI Overlay");
            return true;
        } else if (Settings.canDrawOverlays(context)) {
            Log.d(tag, "Platform version greater than M and we have permission, using UI Overlay");
            return true;
        } else {
            Log.d(tag, "Using Notifications");
            return false;
        }

    }

    /**
     * This is evaluated again on every request rather than cached, so the route follows the
     * current permission state. An overlay that was not built at construction is never used.
     */
    private boolean isOverlayEnabled(){
        return canShowOverlay() && overlay != null;
    }


    /**
     * Returns true only for the four notification button actions. Any other intent returns false.
     */
    public boolean handleNotificationIntent(Intent intent) {
        return notifier.handleNotificationAction(intent);
    }

    /**
     * Asks the user whether the host may access the printer
     * @param host
     * @return true if the host is allowed, else false
     */
    @Override
    public boolean acceptHost(String host) {
        // This blocks the calling thread until the user answers. The overlay is shown by tasks
        // posted to the handler, so this must not run on the handler's thread.
        if (this.isOverlayEnabled()) {
            return this.overlay.waitForAcceptDecision(host);
        } else {
            return this.notifier.waitForAcceptResponse(host);
        }
    }

    /**
     *
     * Asks the user whether the host should be blocked.
     *
     * @param host Host in question
     * @return true if the host is blocked, else false
     */
    @Override
    public boolean blockHost(String host) {
        if (isOverlayEnabled()) {
            return overlay.waitForBlockDecision(host);
        } else {
            return notifier.waitForBlockResponse(host);
        }
    }
}
