/*
 * Sets the login type to "fb" and toggles the Facebook link: with no fb_id stored in the shared
 * preferences it opens a session, otherwise it clears the session and confirms with a long toast.
 */
package br.com.eldalio.activity;

import android.view.View;
import android.widget.Toast;

/*
 * Listener of Facebook button
 */
class FacebookClickListener implements View.OnClickListener {
	final LoginActivity activity;
	
	FacebookClickListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.loginType = "fb";
		if (LoginActivity.preferences.getString("fb_id", null) == null) {
			activity.openFacebookSession();
		} else {
			activity.clearFacebookSession();
			Toast.makeText(activity.context, "Disconnected from Facebook!", Toast.LENGTH_LONG).show();
		}
	}
}
