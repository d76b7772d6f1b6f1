// Stand-in for the Facebook SDK 3 (model.GraphUser), written for this project.
package com.facebook.model;

/** A Facebook user as the Graph "/me" address describes it. */
public interface GraphUser {
	String getId();

	String getFirstName();

	String getLastName();

	String getName();

	/** Any field of the user's JSON, such as "email"; null when absent. */
	Object getProperty(String name);
}
