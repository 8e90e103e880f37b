/*
 * Asks a client-supplied AcceptHostCallback whether a host should be accepted or blocked, and
 * caches positive answers in SettingsManager. While a question is open, the host sits in a pending
 * queue, and isAccepted and isBlocked poll until it leaves. A lookup that races a question
 * therefore waits for the answer instead of reading the setting before it is written. With no
 * callback set, acceptHost and blockHost always return false and store nothing.
 */
package com.zebra.ds.webdriver.core.driver;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manage the lists of accepted and blocked hosts.
 * Asks the callback about hosts and stores its answers in the settings.
 */
public class HostListManager {
    private final static Logger logger = LoggerFactory.getLogger(HostListManager.class);

    AcceptHostCallback callback = null;
    /**
     * A queue allows duplicates, so two concurrent questions about one host each add one entry and
     * each remove one, and the host stays pending until both finish.
     */
    ConcurrentLinkedQueue<String> pendingHosts = new ConcurrentLinkedQueue<String>();

    private void waitWhilePending(String host) {
        // Polls every 50 ms with no upper bound on the wait; an interrupt is printed and the
        // waiting resumes.
        while (isPending(host)) {
            logger.debug(host + " is pending...");
            try {
                Thread.sleep(50);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Add callback for unknown hosts
     * @param callback
     */
    public void setCallback(AcceptHostCallback callback) {
        this.callback = callback;
    }

    /**
     * Ask the callback whether to add the host to the accept list
     * @param host
     * @return true if the host was accepted
     */
    public boolean acceptHost(String host) {
        // Marked pending before the null check so that concurrent isAccepted callers wait, and
        // removed again on both return paths.
        pendingHosts.add(host);

        if (callback == null) {
            pendingHosts.remove(host);
            return false;
        }

        boolean result = callback.acceptHost(host);
        // Only a positive answer is stored in the settings; a refusal is logged and not stored.
        if (result) {
            logger.info("Added " + host + " to accepted hosts list");
            // Cache the result in settings
            SettingsManager.getInstance().addHost(host);
        }
        else {
            logger.info("Host " + host + " not added");
        }

        pendingHosts.remove(host);

        return result;
    }

    /**
     * Ask the callback whether to add the host to the blocked list
     * @param host
     * @return true if the host was blocked
     */
    public boolean blockHost(String host) {
        pendingHosts.add(host);

        if (callback == null) {
            pendingHosts.remove(host);
            return false;
        }

        boolean result = callback.blockHost(host);
        if (result) {
            logger.info("Added host " + host + " to blocked hosts list");
            // Cache the result in settings
            SettingsManager.getInstance().addBlockedHost(host);
        }
        // The host leaves the pending queue only after the setting is written, so a waiting
        // isBlocked call sees the new value.
        pendingHosts.remove(host);

        return result;

    }


    /**
     * Determine whether this address is known and accepted
     * @param host The host in question
     * @return
     */
    public boolean isAccepted(String host) {
        waitWhilePending(host);

        return SettingsManager.getInstance().hasHost(host);
    }

    /**
     * Determine whether this host is blocked
     * @param host
     * @return
     */
    public boolean isBlocked(String host) {
        waitWhilePending(host);

        return SettingsManager.getInstance().isBlockedHost(host);
    }

    /**
     * Determine if we are waiting for the callback's answer on this host
     * @param host
     * @return
     */
    public boolean isPending(String host) {
        return pendingHosts.contains(host);
    }
}
