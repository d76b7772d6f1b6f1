// Stand-in for the Facebook SDK 3 (Request), written for this project.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A Graph API request. Only "/me" is made: executeAsync fetches it off the main thread and
 * hands the user (null on failure) to the callback on the main thread.
 */
public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * In the Facebook SDK 3, executeAsync returns a RequestAsyncTask and the request carries the
	 * session's access token. This stub returns nothing and calls the address from the
	 * eldalio.server property, which defaults to graph.facebook.com, with no token.
	 */
	public void executeAsync() {
		new Thread(() -> {
			JSONObject json = null;
			Exception error = null;
			try {
				if (session == null || !session.isOpened()) {
					throw new IllegalStateException("Sessão não está aberta");
				}
				json = new JSONObject(get(System.getProperty("eldalio.server", "https://graph.facebook.com") + "/me"));
			} catch (Exception e) {
				error = e;
			}
			final GraphUser user = json != null ? new JsonGraphUser(json) : null;
			final Response response = new Response(json, error);
			new Handler(Looper.getMainLooper()).post(() -> {
				if (callback != null) {
					callback.onCompleted(user, response);
				}
			});
		}).start();
	}

	private static String get(String address) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/** A GraphUser read from the "/me" JSON. */
	private static class JsonGraphUser implements GraphUser {
		private final JSONObject json;

		JsonGraphUser(JSONObject json) {
			this.json = json;
		}

		@Override
		public String getId() {
			return json.optString("id", null);
		}

		@Override
		public String getFirstName() {
			return json.optString("first_name", null);
		}

		@Override
		public String getLastName() {
			return json.optString("last_name", null);
		}

		@Override
		public String getName() {
			return json.optString("name", null);
		}

		@Override
		public Object getProperty(String name) {
			return json.opt(name);
		}
	}
}
