/*
 * Handles the choice of how to post a comment: as the signed-in site user or through Disqus. The
 * Disqus path reads the stored token JSON from CommentsActivity.prefs. With no token it starts the
 * Disqus sign-in; with an expired token it asks the server for a new one through DisqusTokenTask;
 * otherwise it posts right away with the access token. The site path posts with the display name
 * kept by the CommentSubmitListener and the account name.
 */
package br.com.eldalio.activity;

import android.content.DialogInterface;
import android.content.Intent;

import br.com.eldalio.model.Profile;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class CommentChoiceListener implements DialogInterface.OnClickListener {

	/**
	 * outer instance comment submit listener
	 */
	final CommentSubmitListener target;

	/**
	 * comment text
	 */
	private final String message;

	/**
	 * logged in profile
	 */
	private final Profile account;

	/**
	 * construct post comment callback
	 * 
	 * @param target
	 * @param message
	 * @param account
	 */
	CommentChoiceListener(CommentSubmitListener target, String message, Profile account) {
		this.target = target;
		this.message = message;
		this.account = account;
	}

	/**
	 * If parsing fails after the JSONObject is built, jsonObject stays set while expiry may be
	 * null, which falls through to posting with the stored access token.
	 */
	private void submitComment() {
		JSONObject jsonObject = null;
		Date expiry = null;
		String refreshToken = null;
		try {
			if (CommentsActivity.prefs.getString("disqus_access_token", null) != null) {
				jsonObject = new JSONObject(CommentsActivity.prefs.getString("disqus_access_token", null));
				expiry = new Date(jsonObject.getLong("expires_in"));
				refreshToken = jsonObject.getString("refresh_token");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonObject == null) {
			Intent intent = new Intent(target.activity.context, DisqusOAuthActivity.class);
			target.activity.startActivityForResult(intent, 20);
		} else if (jsonObject != null && expiry != null && expiry.compareTo(new Date()) == -1) {
			// get new access token from refresh token
			String url = System.getProperty("eldalio.server", "https://portal.example") + "/app/files/disqus_refresh.php?refresh_token=" + refreshToken;

			new DisqusTokenTask(target.activity).execute(url);
		} else {
			try {
				String postName = target.activity
						.post
						.getJSONObject("Post")
						.getString("post_name");

				target
						.activity
						.postComment(postName, message, jsonObject.getString("access_token"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no display name only Disqus is used, whatever which holds.
		if (target.displayName == null) {
			submitComment();
		} else {
			// which is the dialog item index: 0 posts as the site user, 1 goes to Disqus, and any
			// other index does nothing.
			if (which == 0) {
				try {
					String postName = target.activity
							.post
							.getJSONObject("Post")
							.getString("post_name");

					target.activity
							.postComment(postName, message, target.displayName, account.name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (which == 1) {
				submitComment();
			}
		}
	}

}
