/*
 * Marks the sign-in as the e-mail and password kind ("smt") on LoginActivity, then asks the
 * activity to start signing in.
 */
package br.com.eldalio.activity;

import android.view.View;

/*
 * Listener of the Sign in button
 */
class EldalioClickListener implements View.OnClickListener {

	final LoginActivity activity;
	
	EldalioClickListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.loginType = "smt";
		activity.attemptSignIn();
	}
}
