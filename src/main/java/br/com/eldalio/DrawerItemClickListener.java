/*
 * Handles a tap on a drawer row: it stores the position, shows that position's fragment and closes
 * the drawer.
 */
package br.com.eldalio;

import android.view.View;
import android.widget.AdapterView;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    final NavigationMain mainActivity;
    DrawerItemClickListener(NavigationMain activity) {
        mainActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mainActivity.setCurrentPosition(position);
        // showFragment maps positions with no case of their own, such as 3, to TabsFragment.
        mainActivity.showFragment(mainActivity.currentPosition);
        mainActivity.drawerLayout.closeDrawer(mainActivity.drawerContainer);
    }
}
