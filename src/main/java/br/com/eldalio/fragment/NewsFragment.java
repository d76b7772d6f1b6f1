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
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Paged news list for one category. Page 1 replaces posts, scrolling appends later pages, and
 * search or pull-to-refresh restart at page 1.
 */
public class NewsFragment extends Fragment {
    Context context;
    String category;
    ArrayList<String> postIds;
    NewsAdapter newsAdapter;
    ArrayList<Object> posts;
    /**
     * Pages start at 1. LoadNewsTask treats page 1 as a full reload and any other page as an
     * append.
     */
    int page = 1;
    ListView newsList;
    /**
     * Together with loading, this gates infinite scroll: loading stays true until the list grows
     * past previousTotal.
     */
    int previousTotal = 0;
    boolean loading = true;
    /**
     * How many rows before the end of the list the next page is requested.
     */
    int visibleThreshold = 2;
    PullToRefreshLayout refreshLayout;
    RelativeLayout progressLayout;
    String searchQuery;
    /**
     * Set after any successful load. Once true, becoming visible again neither fetches nor
     * rebuilds the adapter.
     */
    boolean allLoaded;

    /**
     * The category travels in the arguments under "CATEGORY" and is read only when the fragment
     * becomes visible.
     */
    public static NewsFragment newInstance(String category) {
        Bundle bundle = new Bundle();
        NewsFragment fragment = new NewsFragment();
        bundle.putString("CATEGORY", category);
        fragment.b(bundle);

        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = g();
        View rootView = inflater.inflate(R.layout.news_fragment, container, false);

        // The spinner is shown only while no posts have been loaded yet.
        if(posts == null) {
            progressLayout = (RelativeLayout) rootView.findViewById(R.id.relative_progress);
            progressLayout.setVisibility(View.VISIBLE);
        }

        newsList = (ListView) rootView.findViewById(R.id.listView);
        newsList.setDivider(null);
        newsList.setDividerHeight(0);
        newsList.setSelector(R.drawable.transparent_selector);
        newsList.setOnScrollListener(new ScrollListener(this));

        return rootView;
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
        inflater.inflate(R.menu.main, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(b(R.string.action_search));
        // Looks up the platform's search text field by resource name so its hint colour can be
        // changed.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchPlate = (EditText) searchView.findViewById(searchPlateId);
        searchPlate.setHintTextColor(this.h().getColor(R.color.white));
        searchView.setOnQueryTextListener(new SearchQueryListener(this, searchView, searchItem));
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        ViewGroup viewGroup = (ViewGroup) view.findViewById(br.com.eldalio.R.id.ptr_layout);
        this.refreshLayout = new PullToRefreshLayout(viewGroup.getContext());
        uk.co.senab.actionbarpulltorefresh.library.a_2.a(this.g()).a(viewGroup).a().a(new RefreshListener(this)).a(this.refreshLayout);
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
        this.c(true);
    }

    @Override
    public void e(boolean isVisibleToUser) {
        super.e(isVisibleToUser);

        // Loading happens only on becoming visible, so a fragment that is never shown makes no
        // request.
        if(isVisibleToUser && !allLoaded) {
            category = this.d().getString("CATEGORY");

            // When posts already exist, e.g. after the view was recreated, the adapter is rebuilt
            // from them instead of fetching again.
            if(posts == null) {
                new LoadNewsTask(this).execute();
            } else {
                newsAdapter = new NewsAdapter(this, context);
                newsList.setAdapter(newsAdapter);
            }
        }
    }
}
