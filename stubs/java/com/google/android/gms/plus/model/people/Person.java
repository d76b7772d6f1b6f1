// Stand-in for Google Play services (plus.model.people.Person), written for this project.
package com.google.android.gms.plus.model.people;

/** A Google+ profile. */
public interface Person {
	String getId();

	String getDisplayName();
}
