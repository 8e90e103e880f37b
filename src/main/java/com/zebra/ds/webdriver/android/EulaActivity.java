/*
 * Inflates the agreement layout and gives each of its two buttons a listener holding this
 * activity, so what accepting and declining do lives in EulaAcceptListener and
 * EulaDeclineListener.
 */
package com.zebra.ds.webdriver.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zebra.browserprint.R;

/**
 * Shows the agreement; accepting records it and opens the main screen, declining closes.
 */
public class EulaActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
        findViewById(R.id.eulaAccept).setOnClickListener(new EulaAcceptListener(this));
        findViewById(R.id.eulaDecline).setOnClickListener(new EulaDeclineListener(this));
    }
}
