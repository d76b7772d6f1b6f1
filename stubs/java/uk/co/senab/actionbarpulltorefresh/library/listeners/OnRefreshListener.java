// Stand-in for ActionBar-PullToRefresh (listeners.OnRefreshListener), written for this project.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/** Told when the user pulls a layout down to refresh it. */
public interface OnRefreshListener {
	void onRefreshStarted(View view);
}
