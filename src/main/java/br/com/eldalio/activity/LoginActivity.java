package br.com.eldalio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.eldalio.R;
import br.com.eldalio.model.Profile;
import br.com.eldalio.util.AppUtils;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sign-in screen: e-mail and password, or a Facebook, Google+ or Twitter identity that the back end
 * knows. A known account shows the signed-in view (LoginDoneListener goes on to NavigationMain); an
 * unknown identity opens the register dialog.
 */
public class LoginActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * the "br.com.eldalio" preferences (login state, profile and social ids)
	 */
	static SharedPreferences preferences;

	Context context;

	/**
	 * "smt", "fb", "google" or "twitter": which sign-in the user chose last
	 */
	String loginType;

	View waitingLayout;

	GoogleApiClient googleApiClient;

	/**
	 * true while a Google+ sign-in asked by the user is under way
	 */
	boolean connectRequested;

	Person plusPerson;

	GraphUser facebookUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getApplicationContext().getSharedPreferences("br.com.eldalio", Context.MODE_PRIVATE);
		context = this;

		setContentView(R.layout.login_activity);
		waitingLayout = findViewById(R.id.login_waiting);

		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.build();

		findViewById(R.id.login_sign_in).setOnClickListener(new EldalioClickListener(this));
		findViewById(R.id.login_facebook).setOnClickListener(new FacebookClickListener(this));
		findViewById(R.id.login_gplus).setOnClickListener(new GooglePlusClickListener(this));
		findViewById(R.id.login_twitter).setOnClickListener(new TwitterLoginListener(this));
		findViewById(R.id.login_continue).setOnClickListener(new LoginDoneListener(this));
		findViewById(R.id.login_other_account).setOnClickListener(new ClearAccountListener(this));
	}

	/**
	 * Checks the typed e-mail and password and signs in with them through LoginTask.
	 */
	void attemptSignIn() {
		String email = ((EditText) findViewById(R.id.login_email)).getText().toString();
		String password = ((EditText) findViewById(R.id.login_password)).getText().toString();

		if (!AppUtils.isValidEmail(email)) {
			AppUtils.showMessage(context, R.string.error_email);
		} else if (password.length() == 0) {
			AppUtils.showMessage(context, R.string.error_signin_password);
		} else {
			new LoginTask(this, email, password).execute();
		}
	}

	/**
	 * Dialog asking username, e-mail and password for a new account; RegisterTask adds the
	 * identity of the pending social sign-in, if any.
	 */
	void showRegisterDialog() {
		waitingLayout.setVisibility(View.GONE);

		View view = getLayoutInflater().inflate(R.layout.login_register_dialog, null);
		EditText username = (EditText) view.findViewById(R.id.login_register_username);
		EditText email = (EditText) view.findViewById(R.id.login_register_email);
		EditText password = (EditText) view.findViewById(R.id.login_register_password);
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		new AlertDialog.Builder(this)
				.setTitle(R.string.login_register_title)
				.setView(view)
				.setPositiveButton(R.string.login_register, new RegisterDialogListener(this, username, email, password, inputMethodManager))
				.setNegativeButton(R.string.login_cancel, new RegisterCancelListener(this))
				.show();
	}

	/**
	 * Signs in with a social identity (identifier, type and the optional fields).
	 */
	void requestLogin(List<NameValuePair> params) {
		new LoginAuthTask(this, params, new LoginAuthCallback(this)).execute();
	}

	/**
	 * profile: keep it and show the signed-in view; otherwise message: show it and offer to
	 * register; neither: open the register dialog.
	 */
	void handleLoginResult(Profile profile, String message) {
		waitingLayout.setVisibility(View.GONE);

		if (profile != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("profile", new Gson().toJson(profile));
			editor.commit();

			// display_name is kept in phone
			((TextView) findViewById(R.id.login_signed_in_name)).setText(profile.phone);
			findViewById(R.id.login_form).setVisibility(View.GONE);
			findViewById(R.id.login_signed_in).setVisibility(View.VISIBLE);
		} else if (message != null) {
			new AlertDialog.Builder(this)
					.setMessage(message)
					.setPositiveButton(R.string.login_register, new LoginRetryListener(this))
					.setNegativeButton(R.string.login_ok, null)
					.show();
		} else {
			showRegisterDialog();
		}
	}

	void openFacebookSession() {
		Session.openActiveSession(this, true, new FacebookSessionCallback(this));
	}

	/**
	 * Connects to Google+; onConnected then signs in with the person.
	 */
	void resolveGplusConnection() {
		waitingLayout.setVisibility(View.VISIBLE);
		if (googleApiClient.isConnected()) {
			onConnected(null);
		} else {
			googleApiClient.connect();
		}
	}

	void clearFacebookSession() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		facebookUser = null;

		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("fb_id");
		editor.commit();
	}

	void clearGplusSession() {
		if (googleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(googleApiClient);
			googleApiClient.disconnect();
		}
		plusPerson = null;

		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("gplus_id");
		editor.commit();
	}

	void clearTwitterSession() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("tw_id");
		editor.commit();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (!connectRequested) {
			return;
		}
		connectRequested = false;

		plusPerson = Plus.PeopleApi.getCurrentPerson(googleApiClient);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("gplus_id", plusPerson.getId());
		editor.commit();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("identifier", plusPerson.getId()));
		params.add(new BasicNameValuePair("type", "google"));
		params.add(new BasicNameValuePair("display_name", plusPerson.getDisplayName()));
		params.add(new BasicNameValuePair("email", Plus.AccountApi.getAccountName(googleApiClient)));
		requestLogin(params);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		googleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		connectRequested = false;
		waitingLayout.setVisibility(View.GONE);
		AppUtils.showMessage(context, R.string.login_error_gplus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Facebook login
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}

		// Twitter login (TwitterOAuthActivity): ask the e-mail, then sign in
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				EditText input = new EditText(this);
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				input.setHint(R.string.login_email_hint);
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				new AlertDialog.Builder(this)
						.setTitle(R.string.login_email_title)
						.setView(input)
						.setPositiveButton(R.string.login_ok, new EmailDialogListener(this, input, inputMethodManager))
						.setNegativeButton(R.string.login_cancel, new CancelDialogListener(this))
						.setOnKeyListener(new BackKeyListener(this))
						.show();
			} else if (resultCode == RESULT_CANCELED) {
				clearTwitterSession();
			}
		}
	}
}
