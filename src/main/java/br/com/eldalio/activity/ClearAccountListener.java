package br.com.eldalio.activity;

import android.view.View;

class ClearAccountListener implements View.OnClickListener {

	/**
	 * outer instance login activity
	 */
	final LoginActivity activity;

	/**
	 * construct logout account listener
	 * 
	 * @param loginActivity
	 *            instance of parent
	 */
	ClearAccountListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public void onClick(View view) {
		activity.loginType = null;
		activity.showRegisterDialog();
	}
}
