/*
 * Fetches the Disqus user profile for the given value through the app's API; if it has a username,
 * the profile is cached in preferences and the text now in the comment input is posted with the
 * access token from the stored token JSON. Every failure path hides the progress bar and shows a
 * message.
 */
package br.com.eldalio.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import br.com.eldalio.R;
import br.com.eldalio.api.ApiClient;
import br.com.eldalio.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DisqusProfileTask extends AsyncTask<String, String, Void> {

	/**
	 * outer instance comment activity
	 */
	final CommentsActivity activity;

	/**
	 * preferences editor
	 */
	private final SharedPreferences.Editor editor;

	/**
	 * access token as json
	 */
	private final String tokenJson;

	private ApiClient client;
	private boolean success;

	/**
	 * construct disqus profile task
	 * 
	 * @param commentsActivity
	 * @param tokenEditor
	 * @param json
	 */
	DisqusProfileTask(CommentsActivity commentsActivity, SharedPreferences.Editor tokenEditor, String json) {
		activity = commentsActivity;
		editor = tokenEditor;
		tokenJson = json;
	}

	@Override
	protected void onPreExecute() {
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected Void doInBackground(String... params) {
		client = new ApiClient(activity.context);
		// Only params[0] is used, so execute must be given at least one argument; the outcome is
		// kept in fields for onPostExecute.
		success = client.sendGet("comments/disqus_user/" + params[0] + ".json");

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (success) {
			try {
				JSONObject jsonObject = new JSONObject(client.getResponse());
				// Read on the UI thread when the result arrives, so the comment text is what the
				// input holds now, not when the task started.
				String message = activity.commentInput.getText().toString();
				JSONObject disqusToken = null;

				// A response without "username" is treated as an authentication failure.
				if (!jsonObject.isNull("username")) {
					// commit writes synchronously, so the profile is saved even if posting then
					// fails.
					editor.putString("disqus_profile", jsonObject.toString());
					editor.commit();

					// tokenJson must parse and contain "access_token"; otherwise the catch below
					// reports the same authentication error.
					disqusToken = new JSONObject(tokenJson);

					// everything is fine. we can make comment now
					activity.postComment(
							activity
									.post
									.getJSONObject("Post")
									.getString("post_name"),
							message,
							disqusToken
									.getString("access_token"));
				} else {
					activity.progressBar.setVisibility(View.GONE);

					// show message about authentication error
					AppUtils.showMessage(activity.context, R.string.error_disqus_auth);
				}
			} catch (JSONException e) {
				activity.progressBar.setVisibility(View.GONE);
				AppUtils.showMessage(activity.context, R.string.error_disqus_auth);
				e.printStackTrace();
			}
		} else {
			activity.progressBar.setVisibility(View.GONE);

			// show general server error
			AppUtils.showText(activity.context, client.getError());
		}
	}
}
