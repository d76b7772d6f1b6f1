/*
 * Answers a retry dialog: the positive button reopens the activity's register dialog, and every
 * other button does nothing further.
 */
package br.com.eldalio.activity;

import android.content.DialogInterface;

class LoginRetryListener implements DialogInterface.OnClickListener {

	/**
	 * outer instance login activity
	 */
	final LoginActivity activity;

	/**
	 * construct login retry
	 */
	LoginRetryListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				activity.showRegisterDialog();
				break;
			default:
				break;
		}

	}

}
