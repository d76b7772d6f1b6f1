/*
 * Shares one news post: on click it builds text from the post title and a site link ending in the
 * post's post_name, then opens the system chooser for a plain-text ACTION_SEND with a localized
 * title.
 */
package br.com.eldalio.fragment;

import android.content.Intent;
import android.view.View;

import br.com.eldalio.R;

import org.json.JSONException;
import org.json.JSONObject;

class ShareClickListener implements View.OnClickListener {
    private final JSONObject post;
    final NewsAdapter adapter;

    ShareClickListener(NewsAdapter adapter, JSONObject post) {
        this.adapter = adapter;
        this.post = post;
    }

    @Override
    public void onClick(View view) {
        try {
            // If Post, post_title or post_name is missing, the JSON error is printed and nothing
            // is shared.
            String shareText = post.getJSONObject("Post").getString("post_title") + " " + "http://news.example/" + post.getJSONObject("Post").getString("post_name");
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            adapter.fragment.startActivity(Intent.createChooser(sharingIntent, this.adapter.fragment.getString(R.string.how_share)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
