/*
 * Fetches one page of posts for NewsFragment in the background, filtered by the fragment's
 * category and, when set, its search query. The worker step sends the request and records success.
 * On the UI thread, applyPosts parses the JSON array: page 1 restarts the post list and installs a
 * new NewsAdapter, while later pages append to the existing adapter. Every outcome ends the
 * pull-to-refresh indicator, and onPreExecute resets postIds for page 1 so reloaded rows animate
 * again.
 */
package br.com.eldalio.fragment;

import android.os.AsyncTask;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.eldalio.api.ApiClient;

class LoadNewsTask extends AsyncTask<String , Void, String> {
    private boolean success;
    private ApiClient apiClient;
    final NewsFragment fragment;

    LoadNewsTask(NewsFragment newsFragment) {
        this.fragment = newsFragment;
    }

    @Override
    protected String doInBackground(String... strings) {
        return fetchPosts(strings);
    }

    protected String fetchPosts(String... strings) {
        this.apiClient = new ApiClient(this.fragment.getActivity());

        // With no category no request is sent, success stays false, and applyPosts just closes the
        // refresh and progress views.
        if(fragment.category != null) {
            System.out.println("cat: " + fragment.category);

            if(this.fragment.searchQuery != null) {
                // search stays null if encoding throws, and string concatenation then writes
                // "null" into the path.
                String search = null;

                try {
                    // URLEncoder makes the query path-safe and turns a space into "+", so "a b" is
                    // sent as a+b.
                    search = URLEncoder.encode(this.fragment.searchQuery, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Path order is page, the fixed segment 6, category, then the encoded query; for
                // example, page 2, category 5 and query "a b" request posts/index/2/6/5/a+b.json.
                this.success = apiClient.sendGet("posts/index/" + this.fragment.page + "/6/" + fragment.category + "/" + search + ".json");
            } else {
                this.success = apiClient.sendGet("posts/index/" + this.fragment.page + "/6/" + fragment.category + ".json");
            }
        }

        return null;
    }

    protected void applyPosts(String result) {
        JSONArray jsonArray;
        if(this.success) {
            try {
                jsonArray = new JSONArray(apiClient.getResponse());

                // Page 1 discards earlier posts and restarts the scroll gate as a new list does.
                // Later pages append to posts and to the live adapter.
                if(fragment.page == 1) {
                    fragment.posts = new ArrayList<Object>();
                    fragment.previousTotal = 0;
                    fragment.loading = true;
                }

                // newPosts holds just this page, so a later page adds only its new rows to an
                // adapter that already holds the earlier ones.
                ArrayList<JSONObject> newPosts = new ArrayList<JSONObject>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    fragment.posts.add(jsonObject);
                    newPosts.add(jsonObject);
                }

                if(fragment.page != 1) {
                    for (JSONObject jsonObject : newPosts) {
                        fragment.newsAdapter.add(jsonObject);
                    }

                    fragment.newsAdapter.notifyDataSetChanged();
                } else {
                    // On page 1 a new adapter is built, whose constructor copies the whole posts
                    // list, and the first-load spinner is hidden.
                    fragment.newsAdapter = new NewsAdapter(fragment, fragment.context);
                    fragment.newsList.setAdapter(fragment.newsAdapter);
                    fragment.progressLayout.setVisibility(View.GONE);
                }

                fragment.refreshLayout.setRefreshComplete();
                // loaded keeps setUserVisibleHint from starting another load when the tab becomes
                // visible again.
                fragment.loaded = true;

            } catch (JSONException e) {
                // A malformed response still ends the refresh and hides the spinner; posts may
                // already hold the items read before the error.
                fragment.refreshLayout.setRefreshComplete();
                fragment.progressLayout.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } else {
            fragment.refreshLayout.setRefreshComplete();
            fragment.progressLayout.setVisibility(View.GONE);
        }
    }

    protected void onPreExecute() {
        if(fragment.page == 1) {
            // postIds records rows that have already animated; a fresh list on page 1 makes every
            // reloaded row animate again.
            fragment.postIds = new ArrayList<String>();
        }
    }

    protected void onPostExecute(String result) {
        applyPosts(result);
    }
}
