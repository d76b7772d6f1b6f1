package br.com.eldalio.activity;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
  /**
   * outer instance of login activity
   */
  final LoginActivity activity;

  /**
   * construct cancel dialog listener
   * 
   * @param loginActivity
   */
  CancelDialogListener(LoginActivity loginActivity) {
	activity = loginActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton) {
	// clear twitter session
	activity.clearTwitterSession();
  }
}
