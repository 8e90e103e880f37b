/*
 * Asks the user through notifications whether a host may connect or should be blocked, and holds
 * the asking thread until an answer comes. A waitFor method posts the host's notification on first
 * request, stores a PendingDecision in the accept or block map, and polls it. The buttons start
 * WebDriverService with an action and the host; when that intent reaches handleNotificationAction,
 * it cancels the notification and stores the answer in the matching decision. Threads asking about
 * one host share a notification and decision, and the entry is removed when the last one leaves.
 */
package com.zebra.ds.webdriver.android.ui.access;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zebra.browserprint.R;
import com.zebra.ds.webdriver.android.WebDriverService;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fallback for the overlay, used when Android does not permit overlays
 */
public class HostAccessNotifier {
    Context context;
    String tag = HostAccessNotifier.class.getName();
    /**
     * Host to shared decision for pending accept questions; the synchronized wrapper guards single
     * calls, while the waitFor methods also lock the map itself for their compound check-then-put
     * steps.
     */
    Map<String, PendingDecision> acceptWaiters = Collections.synchronizedMap(new HashMap<String, PendingDecision>());
    /**
     * Same scheme for pending block questions, kept apart so an accept and a block question for
     * one host never share an answer.
     */
    Map<String, PendingDecision> blockWaiters = Collections.synchronizedMap(new HashMap<String, PendingDecision>());

    public HostAccessNotifier(Context context){
        this.context = context;
    }

    /**
     * Posted under the fixed id 1 with the host as its tag, so each host's accept question stays
     * until it is answered.
     */
    private void showAcceptNotification(String host) {
        // Channels exist only from Android O; before that NotificationCompat ignores the channel
        // id and priority and vibration come from the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Looked up first so an existing channel is reused; getNotificationChannel returns
            // null if it was never created.
            NotificationChannel mChannel = notificationManager.getNotificationChannel("BROWSER_PRINT_CHANNEL");

            //If channel not initialized then create notification channel
            if (mChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                mChannel = new NotificationChannel("BROWSER_PRINT_CHANNEL", "BROWSER_PRINT_CHANNEL", importance);
            }

            // Android keeps a registered channel's lights, vibration and importance, so changing
            // these values won't alter a channel already created on a device.
            mChannel.setDescription("Channel description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);

            // Register channel with system
            notificationManager.createNotificationChannel(mChannel);
        }

        // Request codes come from the clock truncated to int, and the no button uses one less;
        // e.g. a truncated value of 1000 gives 1000 for yes and 999 for no, so the two
        // PendingIntents never share a code.
        int yesRequestId = (int) System.currentTimeMillis();
        int noRequestId = yesRequestId - 1;
        Intent yesIntent = new Intent(context, WebDriverService.class);
        yesIntent.setAction("com.zebra.ds.webdriver.android.ACCEPT_HOST_YES");
        yesIntent.putExtra("domain", host);

        Intent noIntent = new Intent(context, WebDriverService.class);
        noIntent.setAction("com.zebra.ds.webdriver.android.ACCEPT_HOST_NO");
        noIntent.putExtra("domain", host);

        String text = new MessageFormat(context.getResources().getString(R.string.access_request_overlay)).format(new Object[]{host});

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "BROWSER_PRINT_CHANNEL");
        builder.setContentText(text);
        builder.setContentTitle(context.getResources().getString(R.string.access_request_title));
        builder.setSmallIcon(R.drawable.icon_notification);
        // Allow sends ACCEPT_HOST_YES; the second button, labelled with the block string, sends
        // ACCEPT_HOST_NO, which handleNotificationAction treats as a refusal.
        builder.addAction(new NotificationCompat.Action(android.R.drawable.checkbox_off_background, context.getResources().getString(R.string.allow), PendingIntent.getService(context, yesRequestId, yesIntent, PendingIntent.FLAG_UPDATE_CURRENT)));
        builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_menu_close_clear_cancel, context.getResources().getString(R.string.block), PendingIntent.getService(context, noRequestId, noIntent, PendingIntent.FLAG_UPDATE_CURRENT)));
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setVibrate(new long[]{500, 25, 500, 25, 500});
        builder.setDefaults(Notification.DEFAULT_VIBRATE);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(text);
        builder.setStyle(style);

        Notification alertNotification = builder.build();

        // Send the notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The host is the tag and id 1 marks an accept question, so different hosts' notifications
        // coexist, cancel(host, 1) removes just this one, and posting again for the same host
        // replaces it.
        notificationManager.notify(host, 1, alertNotification);
    }

    /**
     * Builds the block question like the accept one but with yes/no buttons and BLOCK_HOST
     * actions; it registers no channel itself and posts to BROWSER_PRINT_CHANNEL.
     */
    private void showBlockNotification(String host) {
        int yesRequestId = (int) System.currentTimeMillis();
        int noRequestId = yesRequestId - 1;
        Intent yesIntent = new Intent(context, WebDriverService.class);
        yesIntent.setAction("com.zebra.ds.webdriver.android.BLOCK_HOST_YES");
        yesIntent.putExtra("domain", host);

        Intent noIntent = new Intent(context, WebDriverService.class);
        noIntent.setAction("com.zebra.ds.webdriver.android.BLOCK_HOST_NO");
        noIntent.putExtra("domain", host);

        String text = new MessageFormat(context.getResources().getString(R.string.block_request_overlay)).format(new Object[]{host});

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "BROWSER_PRINT_CHANNEL");
        builder.setContentText(text);
        builder.setContentTitle(context.getResources().getString(R.string.block_request_title));
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.addAction(new NotificationCompat.Action(android.R.drawable.checkbox_off_background, context.getResources().getString(R.string.yes), PendingIntent.getService(context, yesRequestId, yesIntent, PendingIntent.FLAG_UPDATE_CURRENT)));
        builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_menu_close_clear_cancel, context.getResources().getString(R.string.no), PendingIntent.getService(context, noRequestId, noIntent, PendingIntent.FLAG_UPDATE_CURRENT)));
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setVibrate(new long[]{500, 25, 500, 25, 500});
        builder.setDefaults(Notification.DEFAULT_VIBRATE);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(text);
        builder.setStyle(style);

        Notification notification = builder.build();

        // Send the notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Id 2 keeps this block question apart from an accept question for the same host, which
        // uses id 1.
        notificationManager.notify(host, 2, notification);
    }

    /**
     * Handles a button press on one of the notifications.
     *
     * @param intent
     * @return true if the action was recognized, else false
     */
    public boolean handleNotificationAction(Intent intent) {
        // Starting from an empty action means a null intent or action matches no case and the
        // method returns false.
        String action = "";
        if (intent != null && intent.getAction() != null) {
            action = intent.getAction();
        }

        // host stays null when there are no extras, and is still used as the notification tag and
        // map key.
        String host = null;
        if (intent != null && intent.getExtras() != null) {
            host = intent.getExtras().getString("domain");
        }
        // Hide the notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Each case cancels the notification with its question type's id, then answers the waiter
        // if one is still registered; every recognized action returns true whether or not a waiter
        // was found.
        switch (action) {
            case "com.zebra.ds.webdriver.android.ACCEPT_HOST_YES":
                Log.d(tag, "Accepted Host: " + host);
                notificationManager.cancel(host, 1);
                PendingDecision waiter = this.acceptWaiters.get(host);
                if (waiter == null) {
                    // This waiter was already fulfilled
                    return true;
                }
                // One setDecision releases every thread polling this shared PendingDecision at
                // once.
                waiter.setDecision(true);
                return true;
            case "com.zebra.ds.webdriver.android.BLOCK_HOST_YES":
                Log.d(tag, "Blocked Host: " + host);
                notificationManager.cancel(host, 2);
                waiter = this.blockWaiters.get(host);
                if (waiter == null) {
                    // This waiter was already fulfilled
                    return true;
                }
                waiter.setDecision(true);
                return true;
            case "com.zebra.ds.webdriver.android.ACCEPT_HOST_NO":
                Log.d(tag, "Did Not Accept Host: " + host);
                notificationManager.cancel(host, 1);
                waiter = this.acceptWaiters.get(host);
                if (waiter == null) {
                    // This waiter was already fulfilled
                    return true;
                }
                waiter.setDecision(false);
                return true;
            case "com.zebra.ds.webdriver.android.BLOCK_HOST_NO":
                Log.d(tag, "Did Not Block Host: " + host);
                notificationManager.cancel(host, 2);
                waiter = this.blockWaiters.get(host);
                if (waiter == null) {
                    // This waiter was already fulfilled
                    return true;
                }
                waiter.setDecision(false);
                return true;
        }
        return false;
    }

    /**
     * Holds the calling thread until the user answers the block notification for host and returns
     * true for yes; with no timeout, an unanswered question keeps it polling.
     */
    public boolean waitForBlockResponse(String host) {
        // The check, the put and this thread's count happen under the map's lock, so two first
        // callers for a host show only one notification and an entry is not removed while a new
        // waiter takes it. The entry stays in the map until the count returns to 0.
        PendingDecision decision;
        synchronized (this.blockWaiters) {
            if (!this.blockWaiters.containsKey(host)) {
                // This action has not been requested yet
                this.showBlockNotification(host);
                this.blockWaiters.put(host, new PendingDecision());
            }
            decision = this.blockWaiters.get(host);
            decision.acquire();
        }

        Log.d(tag, "Waiting for notification action");

        // Polled every 25 ms; an interrupt is printed and swallowed, so the loop keeps waiting
        // until a decision is set.
        while (!decision.isDecided()) {
            // Wait for the user to click a button on the notification
            try {
                Thread.sleep(25);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        Log.d(tag, "Done waiting for allow response");
        // Read before release, because once the count reaches zero the entry leaves the map and a
        // later request starts a fresh decision.
        boolean decValue = decision.getDecision();
        synchronized (this.blockWaiters) {
            if (0 == decision.release()) {
                // No more threads are waiting on this host
                this.blockWaiters.remove(host);
            }
        }

        return decValue;
    }

    /**
     * Accept counterpart with the same locking and counting. Example: two threads ask about one
     * host; the first posts the notification and a new decision, count 1, the second joins, count
     * 2; after Allow both return true, their releases give 1 then 0, and the second removes the
     * entry so the next request asks again.
     */
    public boolean waitForAcceptResponse(String host) {
        PendingDecision decision;
        // Holding the map's own lock makes containsKey, show and put one step, so only one
        // notification is posted per pending host.
        synchronized (this.acceptWaiters) {
            if (!this.acceptWaiters.containsKey(host)) {
                // This action has not been requested yet
                this.showAcceptNotification(host);
                this.acceptWaiters.put(host, new PendingDecision());
            }
            decision = this.acceptWaiters.get(host);
            // Counted while still locked, so a thread leaving at the same moment can't drop the
            // entry before this waiter is counted.
            decision.acquire();
        }

        Log.d(tag, "Waiting for notification action");

        while (!decision.isDecided()) {
            // Wait for the user to click a button on the notification
            try {
                Thread.sleep(25);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        Log.d(tag, "Done waiting for allow response");
        boolean decValue = decision.getDecision();
        synchronized (this.acceptWaiters) {
            // release and remove share the lock with the acquire above, so the count and the map
            // stay in step.
            if (0 == decision.release()) {
                // No more threads are waiting on this host
                this.acceptWaiters.remove(host);
            }
        }

        return decValue;
    }

}
