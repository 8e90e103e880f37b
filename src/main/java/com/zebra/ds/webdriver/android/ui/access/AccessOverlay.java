package com.zebra.ds.webdriver.android.ui.access;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import ch.qos.logback.classic.Logger;

import com.zebra.browserprint.R;

import org.slf4j.LoggerFactory;

import java.text.MessageFormat;

/**
 *
 * Class for managing overlay and attaching callbacks to "allow" and "block" operations
 *
 */
public class AccessOverlay {
    /**
     * Stays null until showOverlay runs. Every other method reaches it, so showOverlay must be
     * called first.
     */
    View overlayView;
    Context context;
    // Handler for running tasks on the UI thread
    Handler handler;
    // Used to show when the allow/deny overlay has gotten a response. Both flags are read and
    // written under the AccessOverlay.class lock, as the boxed values change.
    static Boolean responded = false;
    // Used to detect whether an action has been blocked or allowed by the overlay
    static Boolean allowed = false;
    static final Logger LOG = (Logger) LoggerFactory.getLogger(AccessOverlay.class);

    String tag = AccessOverlay.class.getName();

    /**
     * Built once per overlay and swapped onto the two buttons by setButtonListeners for each
     * question.
     */
    View.OnClickListener allowListener = new AllowClickListener(this);
    View.OnClickListener denyListener = new DenyClickListener(this);
    View.OnClickListener blockListener = new BlockClickListener(this);
    View.OnClickListener notBlockListener = new NotBlockClickListener(this);


    /**
     * Creates nothing visible. showOverlay attaches the view.
     */
    public AccessOverlay(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Creates the overlay
     */
    public void showOverlay() {

        Log.i(tag, "Setting up UI Overlay");

        LayoutInflater inflater = LayoutInflater.from(this.context);

        // Inflated with no parent because the window manager, not a view group, hosts it.
        this.overlayView = inflater.inflate(R.layout.add_host, null, false);

        // Builds overlay layout params
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.OPAQUE);
        // Set the overlay to the center of the screen
        params.gravity = Gravity.CENTER;
        // Give overlay an Application Name
        params.setTitle(this.context.getResources().getString(R.string.app_name));

        // The overlay layout is transparent
        overlayView.setBackgroundColor(Color.TRANSPARENT);

        // Gets the window manager service
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        // Add view to WindowManager
        wm.addView(this.overlayView, params);

        // The overlay is hidden upon creation
        overlayView.setVisibility(View.GONE);

        // Attach generic allow and deny listeners to hide the layout
        View allowResponseButton = overlayView.findViewById(R.id.allow_button);
        // Until a question installs its own listeners, a tap only hides the overlay and records no
        // answer.
        allowResponseButton.setOnClickListener(new HideOnAllowListener(this));
        View denyResponseButton = overlayView.findViewById(R.id.deny_button);
        denyResponseButton.setOnClickListener(new HideOnDenyListener(this));

    }

    /**
     * Sets the button listeners, which are the response callbacks after a user responds to the overlay
     * @param allowListener Listener called upon an allow response
     * @param denyListener  Listener called upon a deny response
     */
    public void setButtonListeners(View.OnClickListener allowListener, View.OnClickListener denyListener) {
        // Set button listeners
        View allowResponseButton = overlayView.findViewById(R.id.allow_button);
        // A view keeps a single click listener, so these replace the hide-only listeners rather
        // than adding to them.
        allowResponseButton.setOnClickListener(allowListener);
        View denyResponseButton = overlayView.findViewById(R.id.deny_button);
        denyResponseButton.setOnClickListener(denyListener);
    }

    /**
     * Sets the information displayed to the user
     * @param domainText Main message shown to the user, typically shows the host
     * @param allowText Text shown on the "affirmative" button, may read "Allow"
     * @param denyText  Text shown on the "negative" button, may read "Deny"
     */
    public void setTexts(String domainText, String allowText, String denyText) {
        // The texts are set by a posted task, so the view is touched on the handler's thread. The
        // caller does not wait for it to run.
        this.handler.post(new SetOverlayTextTask(this, domainText, allowText, denyText));
    }

    /**
     * Toggles visibility of the overlay view
     * @param visible
     */
    public void setOverlayVisible(boolean visible) {
        if (visible) {
            // Also posted, so this returns before the view actually changes.
            this.handler.post(new ShowOverlayTask(this));
        } else {
            this.handler.post(new HideOverlayTask(this));
        }
    }

    /**
     * Shows a message to the user asking if they want to block a specified host
     *
     * @param host Host being blocked
     * @return true if the host will be blocked, else false
     */
    public synchronized boolean waitForBlockDecision(String host) {
        // The method is synchronized on this overlay, so only one question is shown at a time and
        // a second caller waits for the first answer. Listeners and texts are queued before the
        // show task.
        this.setButtonListeners(this.blockListener, this.notBlockListener);
        this.setTexts(
            new MessageFormat(this.context.getResources().getString(R.string.block_request_overlay)).format(new Object[]{host}),
            this.context.getResources().getString(R.string.yes),
            this.context.getResources().getString(R.string.no)
        );
        this.setOverlayVisible(true);

        // responded and allowed are static, so an answer from any overlay instance ends this wait.
        // The method polls every 50 ms, and interrupts are printed and ignored.
        while (true) {
            synchronized (AccessOverlay.class) {
                if (AccessOverlay.responded) {
                    // User responded
                    boolean allow = AccessOverlay.allowed;
                    // Both flags are reset before returning, so the next question starts with no
                    // answer.
                    AccessOverlay.responded = false;
                    AccessOverlay.allowed = false;
                    return allow;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a message to the user asking if they want to allow a specific host
     *
     * @param host Host in question
     * @return true if the host will be allowed, else false
     */
    public synchronized boolean waitForAcceptDecision(String host) {
        // Same order as waitForBlockDecision: listeners first, then texts, then visibility, all
        // for the accept question.
        this.setButtonListeners(this.allowListener, this.denyListener);
        this.setTexts(
            new MessageFormat(this.context.getResources().getString(R.string.access_request_overlay)).format(new Object[]{host}),
            this.context.getResources().getString(R.string.allow),
            this.context.getResources().getString(R.string.deny)
        );
        this.setOverlayVisible(true);

        while (true) {
            synchronized (AccessOverlay.class) {
                if (AccessOverlay.responded) {
                    // User responded
                    boolean allow = AccessOverlay.allowed;
                    AccessOverlay.responded = false;
                    AccessOverlay.allowed = false;
                    return allow;
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
