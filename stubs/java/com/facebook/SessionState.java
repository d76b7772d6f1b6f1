// Stand-in for the Facebook SDK 3 (SessionState), written for this project.
package com.facebook;

/** The states a Session goes through. */
public enum SessionState {
	OPENING,
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
