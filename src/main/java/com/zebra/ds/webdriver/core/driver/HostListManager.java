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
    ConcurrentLinkedQueue<String> pendingHosts = new ConcurrentLinkedQueue<String>();

    private void waitWhilePending(String host) {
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
     * @param c
     */
    public void setCallback(AcceptHostCallback c) {
        callback = c;
    }

    /**
     * Ask the callback whether to add the host to the accept list
     * @param accept
     * @return true if the host was accepted
     */
    public boolean acceptHost(String accept) {
        pendingHosts.add(accept);

        if (callback == null) {
            pendingHosts.remove(accept);
            return false;
        }

        boolean result = callback.acceptHost(accept);
        if (result) {
            logger.info("Added " + accept + " to accepted hosts list");
            // Cache the result in settings
            SettingsManager.getInstance().addHost(accept);
        }
        else {
            logger.info("Host " + accept + " not added");
        }

        pendingHosts.remove(accept);

        return result;
    }

    /**
     * Ask the callback whether to add the host to the blocked list
     * @param block
     * @return true if the host was blocked
     */
    public boolean blockHost(String block) {
        pendingHosts.add(block);

        if (callback == null) {
            pendingHosts.remove(block);
            return false;
        }

        boolean result = callback.blockHost(block);
        if (result) {
            logger.info("Added host " + block + " to blocked hosts list");
            // Cache the result in settings
            SettingsManager.getInstance().addBlockedHost(block);
        }
        pendingHosts.remove(block);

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
