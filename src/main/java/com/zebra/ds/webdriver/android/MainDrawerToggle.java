/*
 * Keeps the action bar title in step with which way the drawer is moving. The last offset and
 * direction are stored on MainActivity, so they carry over from one slide callback to the next.
 */
package com.zebra.ds.webdriver.android;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zebra.browserprint.R;

/*
 * ToggleDrawer that is displayed in the MainActivity page
 */
class MainDrawerToggle extends ActionBarDrawerToggle
{
    final MainActivity mainActivity;

    MainDrawerToggle(final MainActivity mainActivity,
                     final Activity activity,
                     DrawerLayout drawerLayout,
                     int openDrawerContentDescRes,
                     int closeDrawerContentDescRes)
    {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.mainActivity = mainActivity;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset)
    {
        // Direction comes from comparing this offset with the previous one: going from 0.2 to 0.5
        // counts as opening, going from 0.5 to 0.4 counts as closing, and an unchanged offset also
        // counts as closing.
        boolean opening = mainActivity.drawerOffset < slideOffset;
        boolean changed = opening != mainActivity.drawerOpening;

        // The title is set only when the direction flips, not on every slide frame.
        if(opening && changed) {
            mainActivity.setTitle(R.string.select_printer);
        }
        else if(!opening && changed) {
            mainActivity.setTitle(R.string.app_name);
        }
        mainActivity.drawerOffset = slideOffset;
        mainActivity.drawerOpening = opening;

        // The base class still gets the event so its indicator animation keeps running.
        super.onDrawerSlide(drawerView, slideOffset);
    }
}
