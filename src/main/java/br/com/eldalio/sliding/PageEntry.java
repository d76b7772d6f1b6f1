package br.com.eldalio.sliding;

import android.support.v4.app.Fragment;

import com.joanzapata.android.iconify.Iconify.IconValue;

import br.com.eldalio.fragment.NewsFragment;

/**
 * One news tab. Its id is the category it lists ("0" is every category).
 */
public class PageEntry {

	private final int id;
	private final String title;
	private final int indicatorColor;
	private final int dividerColor;
	private final IconValue icon;

	public PageEntry(int id, String title, int indicatorColor, int dividerColor, IconValue icon) {
		this.id = id;
		this.title = title;
		this.indicatorColor = indicatorColor;
		this.dividerColor = dividerColor;
		this.icon = icon;
	}

	/**
	 * A new fragment on each call; the pager adapter asks only once per page.
	 */
	public Fragment getFragment() {
		return NewsFragment.newInstance(String.valueOf(id));
	}

	public CharSequence getTitle() {
		return title;
	}

	public int indicatorColor() {
		return indicatorColor;
	}

	public int dividerColor() {
		return dividerColor;
	}
}
