/*
 * Pager adapter that serves fragments and titles from a list of PageEntry objects, matched by
 * index. The list is kept by reference, so its size at each getCount call sets the page count, and
 * getItem returns whatever fragment the entry holds.
 */
package br.com.eldalio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.eldalio.sliding.PageEntry;

import java.util.List;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

	private List<PageEntry> pages;

	public SectionsPagerAdapter(FragmentManager fm, List<PageEntry> pages) {
		super(fm);
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position).getFragment();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages.get(position).getTitle();
	}
}
