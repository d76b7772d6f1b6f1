// Stand-in for Google Play services (plus.Plus), written for this project.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Google+ sign-in. Connecting a client with this Api fetches the signed-in person from
 * "/plus/v1/people/me" ({"id", "displayName", "email"}) and keeps it for that client.
 */
public final class Plus {

	/** The people/me JSON of each connected client. */
	private static final Map<GoogleApiClient, JSONObject> people =
			Collections.synchronizedMap(new WeakHashMap<GoogleApiClient, JSONObject>());

	public static final Api API = new Api() {
		@Override
		protected void connect(GoogleApiClient client) throws Exception {
			String address = System.getProperty("eldalio.server", "https://www.googleapis.com") + "/plus/v1/people/me";
			people.put(client, new JSONObject(get(address)));
		}
	};

	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	public static final People PeopleApi = new People();

	public static final Account AccountApi = new Account();

	private Plus() {
	}

	public static class People {
		People() {
		}

		/** The person fetched when the client connected; null before that. */
		public Person getCurrentPerson(GoogleApiClient client) {
			final JSONObject json = people.get(client);
			if (json == null) {
				return null;
			}
			return new Person() {
				@Override
				public String getId() {
					return json.optString("id", null);
				}

				@Override
				public String getDisplayName() {
					return json.optString("displayName", null);
				}
			};
		}
	}

	public static class Account {
		Account() {
		}

		/** The e-mail of the fetched person; null before the client connected. */
		public String getAccountName(GoogleApiClient client) {
			JSONObject json = people.get(client);
			return json != null ? json.optString("email", null) : null;
		}

		/** Forgets the person, so the next connect fetches it again. */
		public void clearDefaultAccount(GoogleApiClient client) {
			people.remove(client);
		}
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
}
