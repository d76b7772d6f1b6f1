/*
 * Final stage of posting a comment, reached through CommentPostCallback, whose activity supplies
 * the context, the comment input and the progress bar. A non-null "id" in the response counts as
 * success.
 */
package br.com.eldalio.activity;

import android.view.View;
import android.widget.Toast;

import br.com.eldalio.R;
import br.com.eldalio.api.ResponseListener;
import br.com.eldalio.util.AppUtils;

import org.json.JSONObject;

class CommentResultCallback implements ResponseListener {

	/**
	 * outer instance comment post callback
	 */
	final CommentPostCallback parentCallback;

	/**
	 * construct comment result callback
	 * 
	 * @param postCallback
	 */
	CommentResultCallback(CommentPostCallback postCallback) {
		parentCallback = postCallback;
	}

	@Override
	public void onError(String error) {
		AppUtils.showText(parentCallback.activity.context, error);
		parentCallback.activity.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onResponse(JSONObject response) {
		// A present id means the comment was stored but awaits approval; the input is cleared only
		// here, so a failed post keeps the user's text.
		if (!response.isNull("id")) {
			Toast.makeText(
					parentCallback.activity.context,
					parentCallback.activity.getString(R.string.comment_unapproved),
					Toast.LENGTH_LONG)
					.show();

			parentCallback.activity.commentInput.setText("");
		} else {
			AppUtils.showMessage(
					parentCallback.activity.context,
					R.string.server_error_comment);
		}
		// Runs on both branches, so the progress bar hides once any response arrives.
		parentCallback.activity.progressBar.setVisibility(View.GONE);
	}
}
