package br.com.eldalio.activity;

import android.os.AsyncTask;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.eldalio.api.ApiClient;
import br.com.eldalio.api.SyncCallback;
import br.com.eldalio.model.Profile;
import br.com.eldalio.util.AppUtils;

/*
 * AsyncTask to log in with a social identity (identifier and type)
 */
class LoginAuthTask extends AsyncTask<Void, Void, String> {
	final LoginActivity activity;
	private final List<NameValuePair> postParams;
	private final SyncCallback callback;
	private ApiClient client;
	private boolean success;

	LoginAuthTask(LoginActivity activity, List<NameValuePair> params, SyncCallback callback) {
		this.activity = activity;
		postParams = params;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		callback.onStart();
	}

	/**
	 * Background thread: posts the identity. The outcome is kept in success and client.
	 */
	@Override
	protected String doInBackground(Void... params) {
		client = new ApiClient(activity.context);
		success = client.sendPost("users/login.json", postParams);
		return null;
	}

	/**
	 * Main thread: a known identity goes to the callback with its profile, an unknown one opens
	 * the register dialog, an error is shown and drops the social sessions.
	 */
	@Override
	protected void onPostExecute(String result) {
		if (success) {
			try {
				JSONObject jsonObject = new JSONObject(client.getResponse());
				if (!jsonObject.isNull("success")) {
					JSONObject json = jsonObject.getJSONObject("success");
					Profile profile = new Profile();
					profile.id = json.getInt("ID");
					profile.name = json.getString("user_email");
					profile.email = json.getString("user_url").length() == 0 ? null : json.getString("user_url");
					profile.active = json.getString("user_status").equals("0");
					profile.phone = json.getString("display_name");
					profile.location = json.getString("avatar");
					profile.birthday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(json.getString("user_registered"));

					callback.onSuccess(profile, String.valueOf(profile.id));
				} else if (!jsonObject.isNull("register")) {
					// RegisterTask adds the social fields to the new account
					activity.waitingLayout.setVisibility(View.GONE);
					activity.showRegisterDialog();
				} else if (!jsonObject.isNull("error")) {
					showError(jsonObject.getString("error"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			showError(client.getError());
		}
		callback.onFinish();
	}

	private void showError(String message) {
		AppUtils.showMessage(activity.context, message);
		activity.waitingLayout.setVisibility(View.GONE);
		activity.clearFacebookSession();
		activity.clearGplusSession();
		activity.clearTwitterSession();
	}
}
