/*
 * Sends a registration to users/register.json in the background and, on the UI thread, turns a
 * success answer into a Profile passed to LoginActivity.handleLoginResult. The username, e-mail
 * and password arrive as execute arguments. Extra social fields are read from the activity through
 * the RegisterDialogListener that started the task. The client and success flag carry state from
 * doInBackground to onPostExecute, and each error path hides the waiting layout shown in
 * onPreExecute.
 */
package br.com.eldalio.activity;

import android.os.AsyncTask;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.eldalio.R;
import br.com.eldalio.model.Profile;
import br.com.eldalio.api.ApiClient;
import br.com.eldalio.util.AppUtils;

/*
 * AsyncTask to register the new user
 */
class RegisterTask extends AsyncTask<String, Void, String> {
	final RegisterDialogListener dialogListener;
	private ApiClient client;
	/**
	 * Set on the worker thread by registerUser and read only in onRegisterResult, after AsyncTask
	 * has finished the background step.
	 */
	private boolean success;
	
	RegisterTask(RegisterDialogListener listener) {
		dialogListener = listener;
	}
	
	/**
	 * params must hold at least three values in the order username, e-mail, password, as
	 * RegisterDialogListener passes them; fewer throws ArrayIndexOutOfBoundsException on the
	 * worker thread.
	 */
	protected String registerUser(String... params) {
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("username", params[0]));
		postParams.add(new BasicNameValuePair("email", params[1]));
		postParams.add(new BasicNameValuePair("password", params[2]));
		// Social fields are added only for the current login type and only when that provider's
		// data is present. Facebook sends type, identifier, and first and last name; Google sends
		// type, identifier and display name; Twitter sends type and the tw_id stored in the
		// preferences. Any other type, or missing data, leaves only the three base fields in the
		// post.
		if (dialogListener.activity.loginType == "fb") {
			if (dialogListener.activity.facebookUser != null) {
				postParams.add(new BasicNameValuePair("type", dialogListener.activity.loginType));
				postParams.add(new BasicNameValuePair("identifier", dialogListener.activity.facebookUser.getId()));
				postParams.add(new BasicNameValuePair("first_name", dialogListener.activity.facebookUser.getFirstName()));
				postParams.add(new BasicNameValuePair("last_name", dialogListener.activity.facebookUser.getLastName()));
			}
		} else if (dialogListener.activity.loginType == "google") {
			if (dialogListener.activity.plusPerson != null) {
				postParams.add(new BasicNameValuePair("type", dialogListener.activity.loginType));
				postParams.add(new BasicNameValuePair("identifier", dialogListener.activity.plusPerson.getId()));
				postParams.add(new BasicNameValuePair("display_name", dialogListener.activity.plusPerson.getDisplayName()));
			}
		} else if (dialogListener.activity.loginType == "twitter") {
			if (LoginActivity.preferences.getString("tw_id", null) != null) {
				postParams.add(new BasicNameValuePair("type", dialogListener.activity.loginType));
				postParams.add(new BasicNameValuePair("identifier", LoginActivity.preferences.getString("tw_id", null)));
			}
		}
		client = new ApiClient(dialogListener.activity.context);
		success = client.sendPost("users/register.json", postParams);
		return null;  
	}
	
	protected void onRegisterResult(String result) {
		if (success) {
			try {
				JSONObject jsonObject = new JSONObject(client.getResponse());
				// A success object is mapped into the Profile field for field as LoginTask does
				// it, and is then handed over with a null error message.
				if (!jsonObject.isNull("success")) {
					JSONObject json = jsonObject.getJSONObject("success");
					Profile newProfile = new Profile();
					newProfile.id = json.getInt("ID");
	                newProfile.name = json.getString("user_email");
	                newProfile.email = json.getString("user_url").length() == 0 ? null : json.getString("user_url");
	                newProfile.active = json.getString("user_status").equals("0");
	                newProfile.phone = json.getString("display_name");
	                newProfile.location = json.getString("avatar");
	                // user_registered must match yyyy-MM-dd HH:mm:ss and is parsed in the device's
	                // default time zone; a mismatch throws ParseException, handled below.
	                newProfile.birthday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(json.getString("user_registered"));

	                dialogListener.activity.handleLoginResult(newProfile, null);
				} else if (!jsonObject.isNull("error")) {
					AppUtils.showMessage(dialogListener.activity.context, jsonObject.getString("error"));
					dialogListener.activity.waitingLayout.setVisibility(View.GONE);
				}
			} catch (JSONException | ParseException e) {
				e.printStackTrace();
				// An answer that cannot be read shows the server error and ends the wait.
				AppUtils.showMessage(dialogListener.activity.context, R.string.server_error);
				dialogListener.activity.waitingLayout.setVisibility(View.GONE);
			}
		} else {
			// Only a failed transport also clears the Facebook, Google+ and Twitter sessions; a
			// server error or an unreadable answer leaves them in place.
			AppUtils.showMessage(dialogListener.activity.context, client.getError());  
			dialogListener.activity.waitingLayout.setVisibility(View.GONE);
			dialogListener.activity.clearFacebookSession();
			dialogListener.activity.clearGplusSession();
			dialogListener.activity.clearTwitterSession();
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		return registerUser(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onRegisterResult(result);
	}
	
	@Override
	protected void onPreExecute() {
		dialogListener.activity.waitingLayout.setVisibility(View.VISIBLE);
	}
}
