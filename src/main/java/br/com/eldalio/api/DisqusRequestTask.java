/*
 * Sends one Disqus API request off the main thread and reports back on the main thread.
 * doInBackground picks either a thread-details GET or a form-encoded comment-create POST from the
 * fields map. It returns the raw body, or null on I/O failure. onPostExecute parses that body and
 * calls exactly one of the listener's onResponse or onError.
 */
package br.com.eldalio.api;

import android.content.Context;
import android.os.AsyncTask;

import br.com.eldalio.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to the Disqus API. Without "thread" in the fields it asks for the thread of "post_name";
 * with it, it creates the comment from the fields. The listener gets the "response" object, or an
 * error message.
 */
public class DisqusRequestTask extends AsyncTask<String, Void, String>
{
	private static final String API_KEY = "YOUR_DISQUS_API_KEY";
	private static final String FORUM = "YOUR_DISQUS_FORUM";

	private final Context context;
	private final Map<String, String> fields;
	private final ResponseListener listener;

	public DisqusRequestTask(Context context, Map<String, String> fields, ResponseListener listener)
	{
		this.context = context;
		this.fields = fields;
		this.listener = listener;
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it.
	 */
	private static String readStream(InputStream in) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null)
		{
			// Each line gets a trailing newline, so the text ends with one; JSON parsing ignores
			// it.
			sb.append(line).append("\n");
		}
		reader.close();

		return sb.toString();
	}

	@Override
	protected String doInBackground(String... params)
	{
		// The base URL can be overridden through the eldalio.server system property.
		String server = System.getProperty("eldalio.server", "https://disqus.com");
		HttpURLConnection conn = null;

		try
		{
			// In this branch post_name must be present, since URLEncoder.encode does not accept
			// null.
			if (fields.get("thread") == null)
			{
				// thread details of the post
				conn = (HttpURLConnection) new URL(server + "/api/3.0/threads/details.json?api_key=" + API_KEY + "&forum=" + FORUM + "&thread:ident="
						+ URLEncoder.encode(fields.get("post_name"), "UTF-8")).openConnection();
				conn.setConnectTimeout(7000);
			}
			else
			{
				// create the comment: every field but the post name
				StringBuilder body = new StringBuilder("api_key=" + URLEncoder.encode(API_KEY, "UTF-8"));
				// Fields go out in the map's iteration order; for {thread=42, message=hi,
				// post_name=x} the body is api_key=...&thread=42&message=hi, with the order
				// depending on the map.
				for (Map.Entry<String, String> field : fields.entrySet())
				{
					if (!field.getKey().equals("post_name"))
					{
						body.append("&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
								.append("=").append(URLEncoder.encode(field.getValue(), "UTF-8"));
					}
				}

				conn = (HttpURLConnection) new URL(server + "/api/3.0/posts/create.json").openConnection();
				conn.setConnectTimeout(7000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
				writer.write(body.toString());
				// Closing the writer flushes the body before getResponseCode sends the request and
				// waits.
				writer.close();
			}

			// disqus answers errors with an error status and a json body
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();

			// A null stream yields a null result, which onPostExecute reports as the generic
			// server error.
			return in == null ? null : readStream(in);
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

		// Reached only after an IOException, so the listener gets the generic error.
		return null;
	}

	@Override
	protected void onPostExecute(String result)
	{
		JSONObject response = null;
		// Kept as the message unless the body carries a nonzero code.
		String error = context.getString(R.string.server_error);

		if (result != null)
		{
			try
			{
				JSONObject json = new JSONObject(result);

				// Code 0 marks success and response is then an object; otherwise response is read
				// as the error text.
				if (json.getInt("code") == 0)
				{
					response = json.getJSONObject("response");
				}
				else
				{
					error = json.getString("response");
				}
			}
			catch (JSONException e)
			{
				// Unparseable JSON or a missing key leaves response null and the generic error in
				// place.
				e.printStackTrace();
			}
		}

		if (response != null)
		{
			listener.onResponse(response);
		}
		else
		{
			listener.onError(error);
		}
	}
}
