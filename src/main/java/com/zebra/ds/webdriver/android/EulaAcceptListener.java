package com.zebra.ds.webdriver.android;

import android.content.Intent;
import android.view.View;

import com.zebra.ds.webdriver.core.driver.SettingsManager;

/*
 * onClick listener responsible for setting the "EULA ACCEPTED" setting and opening the main screen
 */
class EulaAcceptListener implements View.OnClickListener
{
    final EulaActivity activity;

    EulaAcceptListener(final EulaActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v)
    {
        // The acceptance is stored before MainActivity starts, and finishing removes the EULA
        // screen so Back does not return to it.
        SettingsManager.getInstance().setEulaAccepted("ACCEPTED");
        Intent intent = new Intent(this.activity, MainActivity.class);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
