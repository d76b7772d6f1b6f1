/*
 * Data for one navigation row: title, optional icon, header flag and counter. The shorter
 * constructors default isHeader to false and counter to 0.
 */
package br.com.eldalio.adapter;

import com.joanzapata.android.iconify.IconDrawable;

public class NavigationItem {

	public String title;
	public IconDrawable icon;
	public boolean isHeader;
	public int counter;

	public NavigationItem(String title, IconDrawable icon) {
		this(title, icon, false);
	}

	public NavigationItem(String title, IconDrawable icon, boolean isHeader) {
		this(title, icon, isHeader, 0);
	}

	public NavigationItem(String title, IconDrawable icon, boolean isHeader, int counter) {
		this.title = title;
		this.icon = icon;
		this.isHeader = isHeader;
		this.counter = counter;
	}
}
