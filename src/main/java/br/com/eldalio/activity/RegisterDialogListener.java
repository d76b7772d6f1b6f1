/*
 * Checks the three register fields in the order username, e-mail, password, reports only the first
 * one that fails, and hides the soft keyboard for all three either way. Valid input goes to a
 * RegisterTask as username, e-mail, password, the order in which RegisterTask reads them by index.
 * Invalid input shows the message and clears every social session.
 */
package br.com.eldalio.activity;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import br.com.eldalio.R;
import br.com.eldalio.util.AppUtils;

import java.util.regex.Pattern;

/*
 * Listener of the Register dialog button: validates the input and starts the registration
 */
class RegisterDialogListener implements DialogInterface.OnClickListener {
	final LoginActivity activity;
	private final EditText usernameField, emailField, passwordField;
	private final InputMethodManager inputMethodManager;
	
	RegisterDialogListener(LoginActivity activity, EditText usernameInput, EditText emailInput, EditText passwordInput, InputMethodManager manager) {
		this.activity = activity;
		usernameField = usernameInput;
		emailField = emailInput;
		passwordField = passwordInput;
		inputMethodManager = manager;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		final String usernameStr = usernameField.getText().toString();
		final String emailStr = emailField.getText().toString();
		final String passwordStr = passwordField.getText().toString();
		String errorMessage = null;
		// Usernames are 3 to 60 ASCII letters, digits or spaces, so "Jo" fails and "Jo Ann"
		// passes; passwords are 7 to 20 letters or digits with no spaces or symbols, so "secret1"
		// passes and "secret!" fails.
		final Pattern usernamePattern = Pattern.compile("^[a-zA-Z0-9 ]{3,60}$");
		final Pattern passwordPattern = Pattern.compile("^[a-zA-Z0-9]{7,20}$");
		
		if (!usernamePattern.matcher(usernameStr).matches()) {
			errorMessage = activity.getString(R.string.error_username);
		} else if (!AppUtils.isValidEmail(emailStr)) {
			errorMessage = activity.getString(R.string.error_email);
		} else if (!passwordPattern.matcher(passwordStr).matches()) {
			errorMessage = activity.getString(R.string.error_signin_password);
		}
		inputMethodManager.hideSoftInputFromWindow(usernameField.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
		inputMethodManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
		if (errorMessage == null) {
			new RegisterTask(this).execute(usernameStr, emailStr, passwordStr);
		} else {
			AppUtils.showMessage(activity.context, errorMessage);
			// These are the same three session clears that RegisterCancelListener runs and that a
			// failed RegisterTask transport runs.
			activity.clearFacebookSession();
			activity.clearGplusSession();
			activity.clearTwitterSession();
		}
	}
}
