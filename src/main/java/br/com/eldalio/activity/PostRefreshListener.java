package br.com.eldalio.activity;

import android.view.View;

class PostRefreshListener implements View.OnClickListener {

	/**
	 * outer instance post activity
	 */
	final PostActivity activity;

	PostRefreshListener(PostActivity postActivity) {
		activity = postActivity;
	}

	@Override
	public void onClick(View view) {
		activity.openComments();
	}

}
