package br.com.eldalio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.af;
import android.support.v4.app.am;

import br.com.eldalio.sliding.PageEntry;

import java.util.List;

public class SectionsPagerAdapter extends am {

	/**
	 * Kept by reference. Every override indexes this list, so its order is the page order and its
	 * size the count.
	 */
	private List<PageEntry> pages;

	public SectionsPagerAdapter(af fm, List<PageEntry> pages) {
		super(fm);
		this.pages = pages;
	}

	@Override
	public Fragment a(int position) {
		return pages.get(position).getFragment();
	}

	@Override
	public int b() {
		return pages.size();
	}

	@Override
	public CharSequence c(int position) {
		return pages.get(position).getTitle();
	}
}
