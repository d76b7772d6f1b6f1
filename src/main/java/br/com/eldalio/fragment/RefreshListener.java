/*
 * Reloads the news list on a pull: page is reset to 1 and a LoadNewsTask starts, which then
 * replaces the list and adapter.
 */
package br.com.eldalio.fragment;

import android.view.View;

class RefreshListener implements uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener {
    final NewsFragment fragment;

    RefreshListener(NewsFragment newsFragment) {
        this.fragment = newsFragment;
    }

    @Override
    public void onRefreshStarted(View view) {
        fragment.page = 1;
        new LoadNewsTask(fragment).execute();
    }

}
