package br.com.eldalio.activity;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

/*
 * Listener of Facebook callback that executes the request
 * after authenticate users 
 */
class FacebookSessionCallback implements Session.StatusCallback {
	final LoginActivity activity;
	
	FacebookSessionCallback(LoginActivity activity) {
		this.activity = activity;
	}
	
	  // callback when session changes state
	  @Override
	  public void call(Session session, SessionState state, Exception exception) {
	    // Called on every state change; only an opened session triggers the request, so closing or
	    // failed states do nothing.
	    if (session.isOpened()) {
	      // make request to the /me API
	      Request.newMeRequest(session, new FacebookUserCallback(this)).executeAsync();
	    }
	  }
}
