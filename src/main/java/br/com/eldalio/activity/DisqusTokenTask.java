/*
 * Exchanges a Disqus authorization for an access token by fetching the given URI directly with
 * Apache HttpClient. doInBackground returns the body, or null after an exception, and
 * onPostExecute branches on that: a token gets its relative expiry turned into an absolute time
 * and is handed to the activity to store.
 */
package br.com.eldalio.activity;

import android.os.AsyncTask;
import android.view.View;

import br.com.eldalio.R;
import br.com.eldalio.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

class DisqusTokenTask extends AsyncTask<String, String, String> {

	/**
	 * outer instance of comments activity
	 */
	final CommentsActivity activity;

	/**
	 * construct disqus token task
	 * 
	 * @param commentsActivity
	 */
	DisqusTokenTask(CommentsActivity commentsActivity) {
		activity = commentsActivity;
	}

	@Override
	protected void onPreExecute() {
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected String doInBackground(String... uri) {
		StringBuilder builder = new StringBuilder();

		HttpClient client = new DefaultHttpClient();
		// uri[0] is the full request address; any further arguments are ignored.
		HttpGet httpGet = new HttpGet(uri[0]);

		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			// For any status other than 200 the body is not read and an empty string is returned;
			// that fails JSON parsing below and reports the authentication error rather than
			// taking the null path.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				// readLine drops line breaks, so a multi-line body is joined into one line, which
				// JSON parsing accepts.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			}
			return builder.toString();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// closes the connection and with it the response stream
			client.getConnectionManager().shutdown();
		}

		// Reached only after an exception; null makes onPostExecute hide the progress bar with no
		// message.
		return null;
	}

	@Override
	protected void onPostExecute(String response) {
		// request failed
		if (response == null) {
			activity.progressBar.setVisibility(View.GONE);
			return;
		}

		try {
			JSONObject accessToken = new JSONObject(response);

			if (!accessToken.isNull("access_token")) {
				// expires_in arrives in seconds and is replaced with an absolute epoch time in
				// milliseconds: 3600 read at time T becomes T + 3,600,000.
				accessToken.put("expires_in", System.currentTimeMillis() + accessToken.getLong("expires_in") * 1000);
				activity.storeAccessToken(accessToken.toString());
			} else {
				activity.progressBar.setVisibility(View.GONE);

				// show authentication error
				AppUtils.showMessage(activity.context, R.string.error_disqus_auth);
			}
		} catch (JSONException e) {
			activity.progressBar.setVisibility(View.GONE);
			AppUtils.showMessage(activity.context, R.string.error_disqus_auth);

			e.printStackTrace();
		}
	}
}
