// Stand-in for the Facebook SDK 3 (Response), written for this project.
package com.facebook;

import org.json.JSONObject;

/** The answer to a Request: the JSON it got back, or the error it ran into. */
public class Response {

	private final JSONObject json;
	private final Exception error;

	Response(JSONObject json, Exception error) {
		this.json = json;
		this.error = error;
	}

	@Override
	public String toString() {
		return "{Response: " + (error != null ? "error: " + error : json) + "}";
	}
}
