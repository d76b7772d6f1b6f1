package br.com.eldalio.adapter;

public class NavigationItem {

	public String title;
	public com.a.a.a.a_2 icon;
	public boolean isHeader;
	public int counter;

	/**
	 * Shorter forms make a non-header item, and counter defaults to 0.
	 */
	public NavigationItem(String title, com.a.a.a.a_2 icon) {
		this(title, icon, false);
	}

	public NavigationItem(String title, com.a.a.a.a_2 icon, boolean isHeader) {
		this(title, icon, isHeader, 0);
	}

	public NavigationItem(String title, com.a.a.a.a_2 icon, boolean isHeader, int counter) {
		this.title = title;
		this.icon = icon;
		this.isHeader = isHeader;
		this.counter = counter;
	}
}
