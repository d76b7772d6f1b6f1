// Stand-in for Google Play services (common.api.Api), written for this project.
package com.google.android.gms.common.api;

/** A service a GoogleApiClient connects to; it does its own work while the client connects. */
public abstract class Api {

	/** Runs on a background thread during connect(); throwing makes the connection fail. */
	protected abstract void connect(GoogleApiClient client) throws Exception;
}
