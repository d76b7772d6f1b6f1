package br.com.eldalio.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one drawer row, kept in the row's tag by NavigationAdapter.
 */
class NavigationItemHolder {

	final TextView title, counter;
	final View icon, viewNavigation;
	final LinearLayout layout;

	NavigationItemHolder(TextView title, TextView counter, View icon, LinearLayout layout, View viewNavigation) {
		this.title = title;
		this.counter = counter;
		this.icon = icon;
		this.layout = layout;
		this.viewNavigation = viewNavigation;
	}
}
