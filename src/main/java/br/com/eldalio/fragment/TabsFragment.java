/*
 * Hosts five sliding tabs. onCreate fills the tabs list, onCreateView inflates the pager layout,
 * and onViewCreated wires the ViewPager, its SectionsPagerAdapter and the SlidingTabLayout. The
 * same list feeds both the adapter and TabColors, so both see the entries in the same order.
 */
package br.com.eldalio.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.eldalio.R;
import br.com.eldalio.adapter.SectionsPagerAdapter;
import br.com.eldalio.sliding.PageEntry;
import br.com.eldalio.sliding.SlidingTabLayout;
import br.com.eldalio.util.IconHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Sliding Tabs
 */
public class TabsFragment extends Fragment {
	
	/**
	 * Filled in onCreate, which runs before onViewCreated, so the adapter receives all five
	 * entries.
	 */
	List<PageEntry> tabs = new ArrayList<PageEntry> ();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragmentviewpager, container, false);
    }
    
    @Override
    public void onViewCreated(View layout, Bundle savedInstanceState) {
		ViewPager pager=(ViewPager)layout.findViewById(R.id.mPager);
		// With five pages and a limit of 6 on each side of the current one, no page is ever beyond
		// the limit, so all five stay created while swiping.
		pager.setOffscreenPageLimit(6);
		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		pager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager(), tabs));
		
		SlidingTabLayout tabLayout=(SlidingTabLayout)layout.findViewById(R.id.mTabs);
		tabLayout.setBackgroundResource(R.color.white);
		tabLayout.setViewPager(pager);
		tabLayout.setCustomTabColorizer(new TabColors(this));
     }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each entry takes its position in the list as the first argument, a string title, the
		// color resource at IconHelper.colors[6], Color.GRAY and the icon at the same index.
		tabs.add(new PageEntry(0, getString(R.string.tab_one),
				getResources().getColor(IconHelper.colors[6]), Color.GRAY,
				IconHelper.icons[0]));
		tabs.add(new PageEntry(1, getString(R.string.tab_two),
				getResources().getColor(IconHelper.colors[6]), Color.GRAY,
				IconHelper.icons[1]));
		tabs.add(new PageEntry(2, getString(R.string.tab_three),
				getResources().getColor(IconHelper.colors[6]), Color.GRAY,
				IconHelper.icons[2]));
		tabs.add(new PageEntry(3, getString(R.string.tab_four),
				getResources().getColor(IconHelper.colors[6]), Color.GRAY,
				IconHelper.icons[3]));
		tabs.add(new PageEntry(4, getString(R.string.tab_five),
				getResources().getColor(IconHelper.colors[6]), Color.GRAY,
				IconHelper.icons[4]));
	}
}
