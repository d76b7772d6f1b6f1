package br.com.eldalio.activity;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.eldalio.R;
import br.com.eldalio.model.Profile;
import br.com.eldalio.util.AppUtils;

import com.google.gson.Gson;

class CommentSubmitListener implements View.OnClickListener {

	/**
	 * outer instance comments activity
	 */
	final CommentsActivity activity;

	/**
	 * display name of the signed in user, null when nobody is signed in
	 */
	String displayName;

	/**
	 * keyboard
	 */
	private final InputMethodManager inputManager;

	/**
	 * construct comment submit listener
	 * 
	 * @param commentsActivity
	 * @param inputMethodManager
	 */
	CommentSubmitListener(CommentsActivity commentsActivity, InputMethodManager inputMethodManager) {
		activity = commentsActivity;
		inputManager = inputMethodManager;
	}

	@Override
	public void onClick(View view) {
		String message = activity.commentInput.getText().toString();

		if (message.trim().length() == 0) {
			AppUtils.showToast(activity.context, R.string.post_comment_empty);
			return;
		}

		inputManager.hideSoftInputFromWindow(activity.commentInput.getWindowToken(), 0);

		Profile profile = null;
		if (CommentsActivity.prefs.getString("profile", null) != null) {
			profile = new Gson().fromJson(CommentsActivity.prefs.getString("profile", null), Profile.class);
		}

		if (profile != null) {
			// signed in: comment as the user or sign in with disqus
			displayName = profile.phone;

			String[] choices = {
					activity.getString(R.string.post_comment_as, profile.phone),
					activity.getString(R.string.post_comment_disqus) };

			new AlertDialog.Builder(activity.context)
					.setTitle(R.string.post_comment_choice)
					.setItems(choices, new CommentChoiceListener(this, message, profile))
					.show();
		} else {
			// not signed in: disqus only
			displayName = null;
			new CommentChoiceListener(this, message, null).onClick(null, 1);
		}
	}

}
