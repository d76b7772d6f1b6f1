// Stand-in for Google Play services (ConnectionResult), written for this project.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/** The outcome of a connection attempt. This stand-in never carries a resolution. */
public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int NETWORK_ERROR = 7;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("Sem resolução para o erro " + errorCode);
	}
}
