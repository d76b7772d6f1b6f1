// Stand-in for the Facebook SDK 3 (Session), written for this project.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * A Facebook session. Opening needs no login screen here: the session opens at once, and who
 * the user is comes from the Graph "/me" address (see Request).
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private SessionState state = SessionState.OPENING;
	private StatusCallback callback;

	public static Session getActiveSession() {
		return activeSession;
	}

	/** Makes a new active session, opens it and tells the callback on the main thread. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		session.callback = callback;
		activeSession = session;
		session.setState(SessionState.OPENED);
		return session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	/** No login activity is ever started, so there is no result to take. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		if (activeSession == this) {
			activeSession = null;
		}
		setState(SessionState.CLOSED);
	}

	private void setState(final SessionState newState) {
		state = newState;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(() -> callback.call(this, newState, null));
		}
	}
}
