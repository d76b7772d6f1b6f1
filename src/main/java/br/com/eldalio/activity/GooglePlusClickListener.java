/*
 * Sets the login type to "google" and toggles the Google+ link on whether a gplus_id is stored in
 * the shared preferences: absent, it starts resolving a connection; present, it clears the session
 * and shows a toast.
 */
package br.com.eldalio.activity;

import android.view.View;
import android.widget.Toast;

/*
 * Listener of Google Plus button
 */
class GooglePlusClickListener implements View.OnClickListener {

	final LoginActivity activity;
	
	GooglePlusClickListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.loginType = "google";
		if (LoginActivity.preferences.getString("gplus_id", null) == null) {
			// A tap while the client is still connecting is ignored, so no second resolve starts
			// on top of the one under way.
			if (!activity.googleApiClient.isConnecting()) {
                activity.connectRequested = true;
                activity.resolveGplusConnection();
            }
		} else {
			activity.clearGplusSession();
			Toast.makeText(activity.context, "Disconnected from Google+!", Toast.LENGTH_LONG).show();
		}
	}

}
