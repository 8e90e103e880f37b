package com.zebra.ds.webdriver.android;

import android.view.View;

/*
 * onClick listener responsible for closing the EULA screen when the eula is rejected
 */
class EulaDeclineListener implements View.OnClickListener
{
    final EulaActivity activity;

    EulaDeclineListener(final EulaActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Rejecting only closes the screen; no setting is written, so acceptance stays unrecorded.
     */
    @Override
    public void onClick(final View v)
    {
        activity.finish();
    }
}
