/*
 * Gives the sliding tab strip each tab's indicator and divider color from the PageEntry at that
 * position in TabsFragment.tabs, so position must be a valid index into that list.
 */
package br.com.eldalio.fragment;

import br.com.eldalio.sliding.TabColorizer;

/*
 * Set the colors of Tabs
 */
class TabColors implements TabColorizer {
	final TabsFragment fragment;
	
	TabColors(TabsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public int getIndicatorColor(int position) {
		return fragment.tabs.get(position).indicatorColor();
	}

	@Override
	public int getDividerColor(int position) {
		return fragment.tabs.get(position).dividerColor();
	}

}
