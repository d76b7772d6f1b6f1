package br.com.eldalio.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {

	/**
	 * outer instance of login activity
	 */
	final LoginActivity activity;

	/**
	 * construct back key listener
	 */
	BackKeyListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// if back button was pressed, clear twitter session
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.clearTwitterSession();
		}

		return true;
	}

}
