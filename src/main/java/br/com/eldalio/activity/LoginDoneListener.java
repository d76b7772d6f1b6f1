package br.com.eldalio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import br.com.eldalio.NavigationMain;

class LoginDoneListener implements View.OnClickListener {
  /**
   * outer instance login activity
   */
  final LoginActivity activity;

  /**
   * construct login done listener
   * 
   * @param loginActivity
   */
  LoginDoneListener(LoginActivity loginActivity) {
	activity = loginActivity;
  }

  @Override
  public void onClick(View view) {
	// update shared settings
	SharedPreferences.Editor editor = LoginActivity.preferences.edit();
	editor.putBoolean("isUserLoggedIn", true);
	editor.commit();

	// open navigation main
	Intent intent = new Intent(activity.context, NavigationMain.class);
	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	activity.startActivity(intent);

	activity.finish();
  }
}
