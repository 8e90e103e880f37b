/*
 * Holds one host's answer, unset until setDecision, plus a count of waiting threads that decides
 * when the entry can be dropped.
 */
package com.zebra.ds.webdriver.android.ui.access;

/**
 *
 * Container class for keeping track of a Decision
 */
public class PendingDecision {
    private Boolean decision = null;
    private int waiters = 0;

    public synchronized int release() {
        return --waiters;
    }

    public synchronized void setDecision(boolean decision) {
        this.decision = Boolean.valueOf(decision);
    }

    /**
     * Unboxes the stored answer, so callers must check isDecided first or a null decision throws.
     */
    public synchronized boolean getDecision() {
        return this.decision.booleanValue();
    }

    public synchronized int acquire() {
        return ++waiters;
    }

    public synchronized boolean isDecided() {
        return (this.decision == null) ? false : true;
    }
}
