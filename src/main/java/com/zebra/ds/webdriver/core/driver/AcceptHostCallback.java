package com.zebra.ds.webdriver.core.driver;

/**
 * Callback from the host list manager.
 * The client decides whether a host should be accepted or blocked.
 */
public interface AcceptHostCallback {
    /**
     * Called when the host is not yet accepted. Return true only
     * if the host should be added to the list of accepted hosts.
     * @param host the host in question
     * @return true if the host is accepted
     */
    boolean acceptHost(String host);

    /**
     * Called when a host is to be blocked. Return true only
     * if the host should be added to the list of blocked hosts.
     * @param host the host in question
     * @return true if the host is blocked
     */
    boolean blockHost(String host);
}
