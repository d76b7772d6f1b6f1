/*
 * Click handler that forwards each click to PostActivity.openComments, which opens the comments of
 * that post.
 */
package br.com.eldalio.activity;

import android.view.View;

class OpenCommentsListener implements View.OnClickListener {

	/**
	 * outer instance post activity
	 */
	final PostActivity activity;

	OpenCommentsListener(PostActivity postActivity) {
		activity = postActivity;
	}

	@Override
	public void onClick(View view) {
		activity.openComments();
	}

}
