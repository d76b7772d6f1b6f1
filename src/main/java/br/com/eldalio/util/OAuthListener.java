package br.com.eldalio.util;

import org.json.JSONObject;

/**
 * Outcome of an OAuthWebView authorization: the token JSON, or the string resource of an error.
 */
public interface OAuthListener
{
	public void onAuthError(int errorStringResId);
	public void onAuthSuccess(JSONObject jsonObject);
}
