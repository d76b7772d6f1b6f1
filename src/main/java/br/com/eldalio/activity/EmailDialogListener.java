/*
 * Handles confirming the email prompt in Twitter registration: it validates the entered email,
 * hides the keyboard and builds login parameters from the Twitter id saved in preferences. Any
 * failure shows an error and clears the Twitter session, so the user starts over.
 */
package br.com.eldalio.activity;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import br.com.eldalio.R;
import br.com.eldalio.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class EmailDialogListener implements DialogInterface.OnClickListener {
  /**
   * outer instance of login activity
   */
  final LoginActivity activity;

  /**
   * email input
   */
  private final EditText input;

  /**
   * soft keyboard manager
   */
  private final InputMethodManager inputManager;

  /**
   * construct email dialog listener
   * 
   * @param loginActivity
   * @param emailInput
   * @param manager
   */
  EmailDialogListener(LoginActivity loginActivity, EditText emailInput, InputMethodManager manager) {
	activity = loginActivity;
	input = emailInput;
	inputManager = manager;
  }

  @Override
  public void onClick(DialogInterface dialog, int whichButton) {
	String email = input.getText().toString();
	if (AppUtils.isValidEmail(email)) {
	  // The keyboard is hidden only for a valid email; on the error paths it stays as it was.
	  inputManager.hideSoftInputFromWindow(input.getWindowToken(),0);

	  // Read from the activity's static preferences; a missing id means there is no Twitter
	  // identity to register, so the error branch runs.
	  String authId = LoginActivity.preferences.getString("tw_id", null);
	  if (authId != null) {
		// Three pairs go to requestLogin: the Twitter id as identifier, the fixed type "twitter"
		// and the entered email.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("identifier", authId));
		params.add(new BasicNameValuePair("type", "twitter"));
		params.add(new BasicNameValuePair("email", email));

		activity.requestLogin(params);
	  } else {
		AppUtils.showMessage(activity.context, R.string.error_register);
		activity.clearTwitterSession();
	  }
	} else {
	  AppUtils.showMessage(activity.context, R.string.error_email);
	  activity.clearTwitterSession();
	}
  }
}
