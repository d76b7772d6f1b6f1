/*
 * Dialog button handler that clears the activity's Facebook, Google+ and Twitter sessions in that
 * order, whatever button index it receives.
 */
package br.com.eldalio.activity;

import android.content.DialogInterface;

/*
 * Dialog button listener that clears the social sessions
 */
class RegisterCancelListener implements DialogInterface.OnClickListener {
	final LoginActivity activity;
	
	RegisterCancelListener(LoginActivity activity) {
			this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.clearFacebookSession();
		activity.clearGplusSession();
		activity.clearTwitterSession();
	}
}
