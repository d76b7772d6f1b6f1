// Stand-in for Google Play services (common.api.GoogleApiClient), written for this project.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/** A client of Google services. connect() works in the background and reports on the main thread. */
public interface GoogleApiClient {

	boolean isConnecting();

	boolean isConnected();

	void connect();

	void disconnect();

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
		private final List<Api> apis = new ArrayList<>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		/** Scopes are granted as asked; nothing checks them. */
		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new ApiClient(context, apis, callbacks, failedListeners);
		}
	}
}
