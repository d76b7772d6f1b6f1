/*
 * Opens one news post on click: the post's JSON is serialized into the "post" extra of an intent
 * for PostActivity, which the adapter's fragment starts using its stored context.
 */
package br.com.eldalio.fragment;

import android.content.Intent;
import android.view.View;

import br.com.eldalio.activity.PostActivity;

import org.json.JSONObject;

class NewsClickListener implements View.OnClickListener {
    private final JSONObject post;
    final NewsAdapter adapter;

    NewsClickListener(NewsAdapter adapter, JSONObject post) {
        this.adapter = adapter;
        this.post = post;
    }

    @Override
    public void onClick(View view) {
        Intent it = new Intent(adapter.fragment.context, PostActivity.class);
        it.putExtra("post", post.toString());
        adapter.fragment.startActivity(it);
    }
}
