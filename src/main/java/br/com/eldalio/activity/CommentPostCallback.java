/*
 * Second stage of posting a comment: it takes the thread lookup response, then chains the request
 * that actually posts the comment and hands its outcome to CommentResultCallback. Both failure
 * paths show a message and hide the progress bar.
 */
package br.com.eldalio.activity;

import android.view.View;

import br.com.eldalio.R;
import br.com.eldalio.api.DisqusRequestTask;
import br.com.eldalio.api.ResponseListener;
import br.com.eldalio.util.AppUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CommentPostCallback implements ResponseListener {

	/**
	 * outer instance comment activity
	 */
	final CommentsActivity activity;

	/**
	 * comment request parameters
	 */
	private final Map postParams;

	/**
	 * construct post comment callback
	 */
	CommentPostCallback(CommentsActivity commentsActivity, Map params) {
		activity = commentsActivity;
		postParams = params;
	}

	@Override
	public void onError(String error) {
		AppUtils.showText(activity.context, error);
		activity.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			// The map is changed in place, so the same parameters now carry the thread id; a
			// response without "id" throws and falls into the catch below.
			postParams.put("thread", response.getString("id"));

			new DisqusRequestTask(activity.context, postParams, new CommentResultCallback(this)).execute(new String[0]);
		} catch (JSONException e) {
			AppUtils.showText(activity.context, activity.getString(R.string.server_error_comment));
			activity.progressBar.setVisibility(View.GONE);

			e.printStackTrace();
		}

	}

}
