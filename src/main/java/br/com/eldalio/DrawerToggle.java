/*
 * Ties the action bar home button to the drawer, using the drawer icon and open/close strings, and
 * refreshes drawer contents and the options menu as it opens or closes.
 */
package br.com.eldalio;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerToggle extends ActionBarDrawerToggle{

    final NavigationMain mainActivity;

    public DrawerToggle(NavigationMain activity, Activity hostActivity,
                        DrawerLayout drawerLayout){
        super(hostActivity, drawerLayout, R.drawable.ic_action_drawer,
                R.string.drawer_open, R.string.drawer_close);
        mainActivity = activity;
    }

    @Override
    public void onDrawerOpened(View view) {
        mainActivity.getActionBar().setIcon(R.drawable.ic_launcher);
        // Redraws the rows so the counter row shows the current "counter" preference.
        mainActivity.drawerAdapter.notifyDataSetChanged();
        // Makes onPrepareOptionsMenu run again for the current position.
        mainActivity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View view) {
        mainActivity.invalidateOptionsMenu();
    }
}
