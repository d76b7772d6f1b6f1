/*
 * Start, finish and success hooks; success carries a Profile and a user id.
 */
package br.com.eldalio.api;

import br.com.eldalio.model.Profile;

public interface SyncCallback
{
	void onStart();

	void onSuccess(Profile data, String userId);

	void onFinish();
}
