package br.com.eldalio.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;

import br.com.eldalio.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;
import java.util.zip.InflaterInputStream;

import org.apache.http.NameValuePair;

/**
 * Thin HTTP client for the app's server. Each send method returns true only on success. On success
 * the decoded body is left in response; otherwise a localized message is left in error. response
 * is only overwritten on success, so after a failed call getResponse() still returns the last
 * successful body.
 */
public class ApiClient
{
	private Context context;
	private String response;
	private String error;

	public ApiClient(Context context)
	{
		this.context = context;
	}

	/**
	 * Reads the whole stream as UTF-8 lines and appends "\n" after each, so the result always ends
	 * with a newline unless it is empty. The stream is closed in every case, and a read error
	 * returns whatever text was read so far.
	 */
	private static String readStream(InputStream in) throws UnsupportedEncodingException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line = null;

		try
		{
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				in.close();

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * Builds a form-urlencoded body in list order, e.g. [("a","x y"),("b","1")] gives "a=x+y&b=1".
	 * An empty list gives "".
	 */
	private String encodeParams(List<NameValuePair> params) throws UnsupportedEncodingException
	{
		boolean first = true;

		StringBuilder result = new StringBuilder();
		for (NameValuePair pair : params)
		{
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * Random query string to prevent caching
	 * 
	 * @return String with a random string
	 */
	public static String randomQuery()
	{
		// Produces 0 to 9 characters, so the result can be empty. Each character is in the range
		// 32 to 127, since nextInt(96) yields 0 to 95 and ' ' adds 32; the string is returned
		// percent-encoded, so no space, '#' or '%' reaches the URL raw.
		Random rand = new Random(); // instance of random number generator
		StringBuilder randomString = new StringBuilder();

		int randomChar;
		// run loop for a given length
		for (int j = 0, length = rand.nextInt(10); j < length; j++)
		{

			// get a random int which
			// denotes ascii code, convert it to a char and append it.
			randomChar = rand.nextInt(96) + ' ';
			randomString.append((char) randomChar);
		}

		// return generated string
		return Uri.encode(randomString.toString());
	}

	/**
	 * Return true if the Wi-fi is conected
	 * 
	 * @return boolean true if the wi-fi is connected
	 */
	private boolean isWifiConnected()
	{
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // Wifi
		// CONNECTING also counts, so a request may start while the link is still coming up.
		return mWifi != null && (mWifi.getState() == NetworkInfo.State.CONNECTED || mWifi.getState() == NetworkInfo.State.CONNECTING);
	}

	/**
	 * Return true if the mobile is conected
	 * 
	 * @return boolean true if the mobile is connected
	 */
	private boolean isMobileConnected()
	{
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mMobile != null && (mMobile.getState() == NetworkInfo.State.CONNECTED || mMobile.getState() == NetworkInfo.State.CONNECTING);
	}

	
	public String getError(){
		return this.error;
	}
	
	/**
	 * Send a get without any data
	 * 
	 * @param path
	 * @return boolean true if a success request
	 */
	public boolean sendGet(String path)
	{
		boolean sucess = false;

		// Without mobile or Wi-Fi no request is made, and error gets the offline message.
		if (isMobileConnected() || isWifiConnected())
		{

			// Base64.DEFAULT inserts line breaks, and removing them keeps the header value on a
			// single line.
			String encriptoAuth = Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.DEFAULT).replace("\n", "");
			HttpURLConnection conn = null;

			try
			{
				System.out.println(System.getProperty("eldalio.server", "https://news-portal.example") + "/app/" + path + "?" + randomQuery());
				// The random suffix makes each URL distinct so no cache answers it. This is a
				// second call, so the URL differs from the one printed above.
				conn = (HttpURLConnection) new URL(System.getProperty("eldalio.server", "https://news-portal.example") + "/app/" + path + "?" + randomQuery()).openConnection();

				int responseCode = -1;
				// getResponseCode returns -1 when no valid HTTP status line is read, and the
				// request is repeated until one is.
				do
				{
					conn.setRequestProperty("Authorization", "Basic " + encriptoAuth);

					conn.setUseCaches(false);
					conn.setAllowUserInteraction(false);
					conn.setDoOutput(false);
					conn.setConnectTimeout(7000);

					// starts the query
					if (conn != null)
						responseCode = conn.getResponseCode();
				}
				while (responseCode == -1);

				// Only 200 counts as success. Any other code, including other 2xx codes, sets
				// server_error.
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					try
					{
						// the body is Base64 text of deflate-compressed data
						byte[] decoded = Base64.decode(readStream(conn.getInputStream()), Base64.DEFAULT);

						// InflaterInputStream with its default Inflater expects zlib-wrapped
						// deflate data. bout.toString() decodes with the platform default charset.
						ByteArrayInputStream bin = new ByteArrayInputStream(decoded);
						InflaterInputStream in = new InflaterInputStream(bin);
						ByteArrayOutputStream bout = new ByteArrayOutputStream(512);
						int b;
						while ((b = in.read()) != -1)
							bout.write(b);
						bout.close();

						response = bout.toString();
						sucess = true;
					}
					catch (Exception e)
					{
						e.printStackTrace();
						error = context.getResources().getString(R.string.server_error);
					}
				}
				else
				{

					error = context.getResources().getString(R.string.server_error);
				}
			}
			catch (Exception e)
			{
				sucess = false;
				e.printStackTrace();
				error = context.getResources().getString(R.string.server_error);
			}
			finally
			{
				if (conn != null)
				{
					conn.disconnect();
				}
			}
		}
		else
		{
			error = context.getResources().getString(R.string.internet_offline);
		}

		return sucess;
	}

	/**
	 * Send a post with parameters
	 * 
	 * @param path
	 * @param parameters
	 * @return boolean true if a success request
	 */
	public boolean sendPost(String path, List<NameValuePair> parameters)
	{

		boolean sucess = false;

		if (isMobileConnected() || isWifiConnected())
		{
			String encriptoAuth = Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.DEFAULT).replace("\n", "");
			HttpURLConnection conn = null;

			try
			{
				conn = (HttpURLConnection) new URL(System.getProperty("eldalio.server", "https://news-portal.example") + "/app/" + path + "?" + randomQuery()).openConnection();

				int responseCode = -1;
				do
				{

					conn.setRequestProperty("Authorization", "Basic " + encriptoAuth);
					// The method must be set before getOutputStream(), which is what commits the
					// request.
					conn.setRequestMethod("POST");

					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setAllowUserInteraction(false);
					conn.setConnectTimeout(7000);

					OutputStream os = conn.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(encodeParams(parameters));

					// Closing the writer flushes the buffered body. Without it the parameters may
					// never be sent.
					writer.close();
					os.close();

					// starts the query
					conn.connect();

					if (conn != null)
						responseCode = conn.getResponseCode();
				}
				while (responseCode == -1);

				// Same handling as sendGet: only 200 is decoded, and any other code sets
				// server_error.
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					try
					{
						// the body is Base64 text of deflate-compressed data
						byte[] decoded = Base64.decode(readStream(conn.getInputStream()), Base64.DEFAULT);

						ByteArrayInputStream bin = new ByteArrayInputStream(decoded);
						InflaterInputStream in = new InflaterInputStream(bin);
						ByteArrayOutputStream bout = new ByteArrayOutputStream(512);
						int b;
						while ((b = in.read()) != -1)
							bout.write(b);
						bout.close();

						response = bout.toString();
						sucess = true;
					}
					catch (Exception e)
					{
						e.printStackTrace();
						error = context.getResources().getString(R.string.server_error);
					}

				}
				else
				{

					error = context.getResources().getString(R.string.server_error);
				}

			}
			catch (Exception e)
			{
				sucess = false;
				e.printStackTrace();
				error = context.getResources().getString(R.string.server_error);

			}
			finally
			{
				if (conn != null)
				{
					conn.disconnect();
				}
			}
		}
		else
		{
			error = context.getResources().getString(R.string.internet_offline);
		}
		return sucess;
	}

	public String getResponse()
	{
		return response;
	}
}
