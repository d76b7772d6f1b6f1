// Stand-in for Google Play services (the client that GoogleApiClient.Builder builds), written for this project.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/** Connects every added Api on a background thread, then reports on the main thread. */
class ApiClient implements GoogleApiClient {

	private final Handler mainHandler;
	private final List<Api> apis;
	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private volatile boolean connecting;
	private volatile boolean connected;

	ApiClient(Context context, List<Api> apis, List<ConnectionCallbacks> callbacks,
			List<OnConnectionFailedListener> failedListeners) {
		this.mainHandler = new Handler(context.getMainLooper());
		this.apis = new ArrayList<>(apis);
		this.callbacks = new ArrayList<>(callbacks);
		this.failedListeners = new ArrayList<>(failedListeners);
	}

	@Override
	public boolean isConnecting() {
		return connecting;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void connect() {
		if (connecting || connected) {
			return;
		}
		connecting = true;
		new Thread(() -> {
			boolean ok = true;
			try {
				for (Api api : apis) {
					api.connect(this);
				}
			} catch (Exception e) {
				ok = false;
			}
			final boolean success = ok;
			mainHandler.post(() -> {
				connecting = false;
				connected = success;
				if (success) {
					for (ConnectionCallbacks c : callbacks) {
						c.onConnected(null);
					}
				} else {
					for (OnConnectionFailedListener l : failedListeners) {
						// Whatever the failing Api threw, this stub reports NETWORK_ERROR with no
						// resolution, while the real client passes the ConnectionResult that
						// describes the actual failure.
						l.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
					}
				}
			});
		}).start();
	}

	@Override
	public void disconnect() {
		connecting = false;
		connected = false;
	}
}
