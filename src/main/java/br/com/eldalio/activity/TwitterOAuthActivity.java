package br.com.eldalio.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import br.com.eldalio.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Twitter sign-in, started for result by TwitterLoginListener: asks Twitter who the signed-in user
 * is, stores its id as "tw_id" and returns RESULT_OK, or RESULT_CANCELED when that fails.
 */
public class TwitterOAuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_twitter);

		new VerifyCredentialsTask().execute();
	}

	/*
	 * AsyncTask that reads the Twitter account; the id is kept in twitterId
	 */
	class VerifyCredentialsTask extends AsyncTask<Void, Void, String> {
		private String twitterId;

		@Override
		protected String doInBackground(Void... params) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(System.getProperty("eldalio.server", "https://api.twitter.com")
						+ "/1.1/account/verify_credentials.json").openConnection();
				conn.setConnectTimeout(7000);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					StringBuilder builder = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					reader.close();
					twitterId = new JSONObject(builder.toString()).getString("id_str");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (twitterId != null) {
				SharedPreferences.Editor editor = LoginActivity.preferences.edit();
				editor.putString("tw_id", twitterId);
				editor.commit();
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}
}
