/*
 * Posts the e-mail and password to users/login.json on a background thread and, back on the UI
 * thread, turns the JSON answer into a Profile or an error message for
 * LoginActivity.handleLoginResult. onPreExecute shows the activity's waiting layout, and the
 * failure paths hide it again; a readable answer does not hide it here. The ApiClient and the
 * success flag are fields because doInBackground sets them and onPostExecute reads them. The
 * String result is always null and is not used.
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
 * AsyncTask to log in with e-mail and password
 */
class LoginTask extends AsyncTask<Void, Void, String> {
	final LoginActivity activity;
	private ApiClient client;
	/**
	 * Written by loginInBackground on the worker thread and read in onLoginResult, which AsyncTask
	 * runs only after the background step has finished.
	 */
	private boolean success;
    private final String email, password;
    
    LoginTask(LoginActivity activity, String email, String password) {
    	this.activity = activity;
        this.email = email;
        this.password = password;
    }
    
    /**
     * The ApiClient is built here with the activity context and kept so onLoginResult can read
     * either its response or its error text.
     */
    protected String loginInBackground(Void... params) {
    	List<NameValuePair> postParams = new ArrayList<NameValuePair>();    
    	postParams.add(new BasicNameValuePair("email", email));
    	postParams.add(new BasicNameValuePair("password", password));
    	client = new ApiClient(activity.context);
    	success = client.sendPost("users/login.json", postParams);
    	return null;
    }
    
    protected void onLoginResult(String result) {
        Profile profile = null;
        String errorMessage = null;
        
		if (success) {
			try {
				JSONObject jsonObject = new JSONObject(client.getResponse());
                // Keys are tried in the order success, error, register, and the first non-null one
                // decides. An answer with only register prints its flag. Each of these cases ends
                // in handleLoginResult, with both arguments null when neither success nor error
                // was present.
                if (!jsonObject.isNull("success")) {
                	JSONObject json = jsonObject.getJSONObject("success");
                    profile = new Profile();
                    profile.id = json.getInt("ID");
                    profile.name = json.getString("user_email");
                    profile.email = json.getString("user_url").length() == 0 ? null : json.getString("user_url");
                    profile.active = json.getString("user_status").equals("0");
                    profile.phone = json.getString("display_name");
                    profile.location = json.getString("avatar");
                    profile.birthday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(json.getString("user_registered"));
                } else if (!jsonObject.isNull("error")) {
                	errorMessage = jsonObject.getString("error");
                } else if (!jsonObject.isNull("register")) {
                	System.out.println(jsonObject.getBoolean("register"));
                }
                activity.handleLoginResult(profile, errorMessage);
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
                // An answer that cannot be read fails like the transport below.
                AppUtils.showMessage(activity.context, R.string.server_error);
                activity.waitingLayout.setVisibility(View.GONE);
			}
		}  else {
			// A failed transport shows the client's own error text and hides the waiting layout;
			// handleLoginResult is not called on this path.
			AppUtils.showMessage(activity.context, client.getError());  
			activity.waitingLayout.setVisibility(View.GONE);
		}
    }
    
    @Override
    protected String doInBackground(Void... params) {
    	return loginInBackground(params);
    }
    
    @Override
    protected void onPostExecute(String result) {
    	onLoginResult(result);
    }
    
    @Override
    protected void onPreExecute() {
    	activity.waitingLayout.setVisibility(View.VISIBLE);
    }
}
