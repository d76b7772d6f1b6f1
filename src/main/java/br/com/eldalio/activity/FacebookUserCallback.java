package br.com.eldalio.activity;

import android.content.SharedPreferences;

import br.com.eldalio.R;
import br.com.eldalio.util.AppUtils;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * Callback of the Facebook /me request: signs in with the Facebook user
 */
class FacebookUserCallback implements Request.GraphUserCallback {
	final FacebookSessionCallback sessionCallback;

	FacebookUserCallback(FacebookSessionCallback callback) {
		sessionCallback = callback;
	}

	/**
	 * Keeps the user (RegisterTask reads it) and its id, then asks the back end for its account.
	 * A null user means the request failed.
	 */
	@Override
	public void onCompleted(GraphUser user, Response response) {
		LoginActivity activity = sessionCallback.activity;
		if (user != null) {
			activity.facebookUser = user;

			SharedPreferences.Editor editor = LoginActivity.preferences.edit();
			editor.putString("fb_id", user.getId());
			editor.commit();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("identifier", user.getId()));
			params.add(new BasicNameValuePair("type", "fb"));
			// e-mail is only there when the user granted it
			if (user.getProperty("email") != null) {
				params.add(new BasicNameValuePair("email", user.getProperty("email").toString()));
			}
			params.add(new BasicNameValuePair("first_name", user.getFirstName()));
			params.add(new BasicNameValuePair("last_name", user.getLastName()));

			activity.requestLogin(params);
		} else {
			AppUtils.showMessage(activity.context, R.string.login_error_facebook);
			activity.clearFacebookSession();
		}
	}
}
