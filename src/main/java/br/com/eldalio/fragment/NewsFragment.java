/*
 * Shows a paged news list for one category, with pull-to-refresh, endless scrolling and a search
 * box. newInstance stores the category in the arguments, and the first load waits until the
 * fragment becomes visible, when LoadNewsTask fetches page 1. The package-level fields are state
 * shared with the task, the adapter and the listeners: page and searchQuery choose what to fetch,
 * posts and postIds hold what has been shown, and previousTotal, loading and visibleThreshold
 * drive ScrollListener's next-page check. Pull-to-refresh and search reset page to 1 before
 * loading.
 */
package br.com.eldalio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import java.util.ArrayList;

import br.com.eldalio.R;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class NewsFragment extends Fragment {
    Context context;
    String category;
    /**
     * IDs of posts whose rows have already animated; LoadNewsTask resets it for page 1.
     */
    ArrayList<String> postIds;
    NewsAdapter newsAdapter;
    /**
     * All posts loaded so far across pages, or null before the first successful load; null is what
     * makes onCreateView show the spinner.
     */
    ArrayList<Object> posts;
    /**
     * 1-based page to fetch next; ScrollListener increments it, and refresh and search reset it to
     * 1.
     */
    int page = 1;
    ListView newsList;
    /**
     * Scroll gate: loading stays true until the list grows past previousTotal, and
     * visibleThreshold is how many rows from the end trigger the next page.
     */
    int previousTotal = 0;
    boolean loading = true;
    int visibleThreshold = 2;
    PullToRefreshLayout refreshLayout;
    RelativeLayout progressLayout;
    String searchQuery;
    /**
     * Set after a successful parse so later visibility changes do not reload.
     */
    boolean loaded;

    public static NewsFragment newInstance(String category) {
        Bundle bundle = new Bundle();
        NewsFragment fragment = new NewsFragment();
        bundle.putString("CATEGORY", category);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(R.layout.news_fragment, container, false);

        // The spinner is shown only while no posts exist, so a view recreated with posts already
        // held goes straight to the list.
        if(posts == null) {
            progressLayout = (RelativeLayout) rootView.findViewById(R.id.relative_progress);
            progressLayout.setVisibility(View.VISIBLE);
        }

        newsList = (ListView) rootView.findViewById(R.id.listView);
        newsList.setDivider(null);
        newsList.setDividerHeight(0);
        newsList.setSelector(R.drawable.transparent_selector);
        // ScrollListener requests further pages as the end of the list comes into view.
        newsList.setOnScrollListener(new ScrollListener(this));

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.action_search));
        // The search text field's id is looked up by name at runtime so its hint color can be set
        // to white.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchPlate = (EditText) searchView.findViewById(searchPlateId);
        searchPlate.setHintTextColor(this.getResources().getColor(R.color.white));
        searchView.setOnQueryTextListener(new SearchQueryListener(this, searchView, searchItem));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup viewGroup = (ViewGroup) view.findViewById(br.com.eldalio.R.id.ptr_layout);
        this.refreshLayout = new PullToRefreshLayout(viewGroup.getContext());
        // The pull-to-refresh layout is inserted into the ptr_layout view group, every child can
        // start a pull, and RefreshListener reloads page 1; LoadNewsTask needs refreshLayout set
        // before it finishes.
        ActionBarPullToRefresh.from(this.getActivity()).insertLayoutInto(viewGroup).allChildrenArePullable().listener(new RefreshListener(this)).setup(this.refreshLayout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs each time the fragment becomes visible until a load has succeeded and set loaded.
        if(isVisibleToUser && !loaded) {
            category = this.getArguments().getString("CATEGORY");

            // With no posts a network load starts; with posts held from earlier, a new adapter
            // over them is set on the list instead of fetching.
            if(posts == null) {
                new LoadNewsTask(this).execute();
            } else {
                newsAdapter = new NewsAdapter(this, context);
                newsList.setAdapter(newsAdapter);
            }
        }
    }
}
