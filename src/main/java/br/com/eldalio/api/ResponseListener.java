/*
 * Callback pair taking either an error string or a JSONObject.
 */
package br.com.eldalio.api;

import org.json.JSONObject;

public interface ResponseListener
{
	public void onError(String error);
	public void onResponse(JSONObject jsonObject);
}
