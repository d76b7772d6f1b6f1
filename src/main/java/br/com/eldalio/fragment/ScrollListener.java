/*
 * Asks for the next page of news when the last rows of the list come into view.
 */
package br.com.eldalio.fragment;

import android.widget.AbsListView;

class ScrollListener implements AbsListView.OnScrollListener {
    final NewsFragment fragment;

    ScrollListener(NewsFragment newsFragment) {
        this.fragment = newsFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // loading clears once the list has grown past previousTotal, which means the page last
        // requested has arrived.
        if(fragment.loading) {
            if(totalItemCount > fragment.previousTotal) {
                fragment.loading = false;
                fragment.previousTotal = totalItemCount;
            }
        }

        // With threshold 2, 12 rows, 5 visible and first visible 5, the test is 7 <= 7, so page
        // goes up and a task starts; loading is set at once so the following scroll events do not
        // request again.
        if(!fragment.loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + fragment.visibleThreshold)) {
            fragment.page++;
            new LoadNewsTask(fragment).execute();
            fragment.loading = true;
            fragment.refreshLayout.setRefreshing(true);
        }
    }
}
