/*
 * Handles the news search box: submitting a non-empty query collapses the search action, stores
 * the query on the fragment and reloads from page 1 with the spinner shown.
 */
package br.com.eldalio.fragment;

import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final NewsFragment fragment;
    private final SearchView searchView;
    private final MenuItem searchItem;

    SearchQueryListener(NewsFragment newsFragment, SearchView searchView, MenuItem searchItem) {
        this.fragment = newsFragment;
        this.searchView = searchView;
        this.searchItem = searchItem;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchView.clearFocus();
        searchItem.collapseActionView();
        // An empty submission clears searchQuery and loads nothing; the next refresh or page then
        // fetches with no search term.
        fragment.searchQuery = query.isEmpty() ? null : query;

        if(fragment.searchQuery != null) {
            fragment.page = 1;
            fragment.progressLayout.setVisibility(View.VISIBLE);
            new LoadNewsTask(fragment).execute();
        }

        // Returning false lets SearchView also run its default submit handling.
        return false;
    }
}
