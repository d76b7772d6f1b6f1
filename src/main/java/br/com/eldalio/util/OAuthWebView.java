/*
 * Drives an OAuth 2 sign-in inside the view. authorize loads the authorize page, RedirectClient
 * spots navigation to REDIRECT_URI, and handleRedirect pulls the code from it. AccessTokenTask
 * then posts that code for a token on a background thread, and its onPostExecute reports success
 * or error to the listener on the main thread. Both the page and the token request use the
 * eldalio.server system property as origin, falling back to disqus.com.
 */
package br.com.eldalio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.eldalio.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Disqus OAuth 2 in a web view: shows the Disqus sign-in page, catches the redirect with the
 * authorization code and trades the code for an access token. The token JSON keeps "expires_in" as
 * the time in milliseconds when it runs out, as DisqusTokenTask does.
 */
public class OAuthWebView extends WebView
{
	private static final String CLIENT_ID = "YOUR_DISQUS_API_KEY";
	private static final String CLIENT_SECRET = "YOUR_DISQUS_API_SECRET";
	private static final String REDIRECT_URI = "http://portal.example/app/files/disqus_callback.php";

	private OAuthListener listener;

	/**
	 * redirect already handled
	 */
	private boolean redirected;

	public OAuthWebView(Context context)
	{
		super(context);
	}

	/**
	 * Loads the Disqus sign-in page and reports the outcome to the listener
	 * 
	 * @param oauthListener
	 */
	public void authorize(OAuthListener oauthListener)
	{
		listener = oauthListener;
		// Reset so each new authorize can handle its own redirect.
		redirected = false;

		// JavaScript is turned on for the sign-in page, and the client is set before loadUrl so
		// that the very first navigation is watched.
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new RedirectClient());

		try
		{
			loadUrl(System.getProperty("eldalio.server", "https://disqus.com") + "/api/oauth/2.0/authorize/?client_id=" + CLIENT_ID
					+ "&scope=read,write&response_type=code&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Takes the code (or error) from the redirect url
	 * 
	 * @param url
	 */
	private void handleRedirect(String url)
	{
		// The redirect can reach both shouldOverrideUrlLoading and onPageStarted; this flag lets
		// only the first act, so the listener hears once.
		if (redirected)
			return;
		redirected = true;

		String code = Uri.parse(url).getQueryParameter("code");

		// A redirect without a code, such as one carrying only an error parameter, is reported as
		// the generic auth error.
		if (code == null)
		{
			listener.onAuthError(R.string.error_disqus_auth);
		}
		else
		{
			new AccessTokenTask().execute(code);
		}
	}

	/**
	 * Catches the redirect uri instead of loading it
	 */
	private class RedirectClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url.startsWith(REDIRECT_URI))
			{
				handleRedirect(url);
				// Returning true keeps the web view from loading the redirect page.
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			if (url.startsWith(REDIRECT_URI))
			{
				// Covers loads that reach onPageStarted without passing shouldOverrideUrlLoading;
				// the page is stopped before it is handled.
				view.stopLoading();
				handleRedirect(url);
				return;
			}
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * Trades the authorization code for the access token
	 */
	private class AccessTokenTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... code)
		{
			HttpURLConnection conn = null;

			try
			{
				// Form-encoded body of the authorization_code grant; each value is URL-encoded as
				// UTF-8.
				String body = "grant_type=authorization_code&client_id=" + URLEncoder.encode(CLIENT_ID, "UTF-8")
						+ "&client_secret=" + URLEncoder.encode(CLIENT_SECRET, "UTF-8")
						+ "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, "UTF-8")
						+ "&code=" + URLEncoder.encode(code[0], "UTF-8");

				conn = (HttpURLConnection) new URL(System.getProperty("eldalio.server", "https://disqus.com") + "/api/oauth/2.0/access_token/").openConnection();
				conn.setConnectTimeout(7000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
				writer.write(body);
				writer.close();

				// Any status other than 200 falls through to null, which onPostExecute reports as
				// an error.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					StringBuilder builder = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null)
					{
						builder.append(line);
					}
					reader.close();

					return builder.toString();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (conn != null)
				{
					conn.disconnect();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String response)
		{
			JSONObject accessToken = null;

			if (response != null)
			{
				try
				{
					accessToken = new JSONObject(response);
					// Turns the lifetime into an absolute time: expires_in 3600 read at 1,000,000
					// ms becomes 1,000,000 + 3,600,000 = 4,600,000. A response without expires_in
					// throws here and ends as an error.
					accessToken.put("expires_in", System.currentTimeMillis() + accessToken.getLong("expires_in") * 1000);

					// A body that parses but has no access_token, or a null one, is treated as a
					// failure.
					if (accessToken.isNull("access_token"))
					{
						accessToken = null;
					}
				}
				catch (JSONException e)
				{
					accessToken = null;
					e.printStackTrace();
				}
			}

			if (accessToken != null)
			{
				listener.onAuthSuccess(accessToken);
			}
			else
			{
				listener.onAuthError(R.string.error_disqus_auth);
			}
		}
	}
}
