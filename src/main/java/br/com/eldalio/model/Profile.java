/*
 * Plain user record with public fields; DeviceUpdateTask reads it from JSON via Gson.
 */
package br.com.eldalio.model;

import java.util.Date;

public class Profile
{
	public int id;
	public String name, email, location, phone;
	public Date birthday;
	public boolean active;

}
