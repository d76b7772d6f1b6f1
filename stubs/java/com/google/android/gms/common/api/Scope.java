// Stand-in for Google Play services (common.api.Scope), written for this project.
package com.google.android.gms.common.api;

/** An OAuth scope that a client asks for. */
public class Scope {

	private final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}

	@Override
	public String toString() {
		return uri;
	}
}
