package br.com.eldalio.activity;

import android.content.Intent;
import android.view.View;

class TwitterLoginListener implements View.OnClickListener {

	/**
	 * outer instance login activity
	 */
	final LoginActivity activity;

	TwitterLoginListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public void onClick(View view) {
		activity.loginType = "twitter";
		// check if preferences exists (meaning user is logged in twitter)
		String twitterId = LoginActivity.preferences.getString("tw_id", null);

		if (twitterId != null) {
			activity.clearTwitterSession();
		} else {
			Intent intent = new Intent(activity.context, TwitterOAuthActivity.class);
			activity.startActivityForResult(intent, 10);
		}
	}
}
