/*
 * Backs a navigation list of NavigationItem rows, where headers are disabled and use their own
 * layout. Views are recycled through a NavigationItemHolder stored as the view tag. The set of
 * checked positions decides each row's accent view, title colour and icon tint, and setChecked and
 * clearChecked redraw the list. A visible counter shows a value from the hosting NavigationMain,
 * so for such rows the context must be one.
 */
package br.com.eldalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.eldalio.NavigationMain;
import br.com.eldalio.R;
import br.com.eldalio.util.IconHelper;

import java.util.HashSet;

public class NavigationAdapter extends ArrayAdapter<NavigationItem> {

	private Context context;
	/**
	 * Holds positions, not items, so adding or reordering items moves the check onto whatever row
	 * sits at that index.
	 */
	private HashSet<Integer> checkedPositions;

	public NavigationAdapter(Context context) {
		super(context, 0);
		this.context = context;

		checkedPositions = new HashSet<Integer>();
	}

	public void clearChecked() {
		checkedPositions.clear();
		notifyDataSetChanged();
	}

	public void setChecked(int position, boolean value) {

		if (value)
			checkedPositions.add(position);
		else
			checkedPositions.remove(position);

		notifyDataSetChanged();
	}

	public void addItem(NavigationItem item) {
		add(item);
	}

	public void addHeader(String title) {
		add(new NavigationItem(title, null, true));
	}

	@Override
	public int getItemViewType(int position) {
		// Two view types stop a header view being recycled for an item or the reverse, because the
		// layout is only chosen when a new view is inflated.
		return (this.getItem(position).isHeader ? 0 : 1);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		return !(this.getItem(position).isHeader);
	}

	/**
	 * Reset at the start of each getView, so it only carries state within one call.
	 */
	private NavigationItemHolder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		holder = null;
		NavigationItem menuItem = this.getItem(position);

		if (convertView == null) {
			int idLayout = menuItem.isHeader ? R.layout.navigation_header_title
					: R.layout.navigation_item_counter;

			convertView = LayoutInflater.from(this.getContext()).inflate(
					idLayout, null);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView counterTextView = (TextView) convertView
					.findViewById(R.id.counter);
			View icon = convertView.findViewById(R.id.icon);
			View viewNavigation = convertView
					.findViewById(R.id.viewNavigation);

			LinearLayout numberSectoinLayout = (LinearLayout) convertView
					.findViewById(R.id.ns_menu_row);

			// Views the layout lacks are stored as null, which the checks below allow for.
			convertView.setTag(new NavigationItemHolder(title, counterTextView,
					icon, numberSectoinLayout, viewNavigation));
		}

		if (holder == null && convertView != null) {
			Object tag = convertView.getTag();
			if (tag instanceof NavigationItemHolder) {
				holder = (NavigationItemHolder) tag;
			}
		}

		if (menuItem != null && holder != null) {

			if (holder.title != null)
				holder.title.setText(menuItem.title);

			if (holder.counter != null) {

				// The item's counter only toggles visibility; the number shown comes from
				// NavigationMain.getCounterValue().
				if (menuItem.counter > 0) {
					holder.counter.setVisibility(View.VISIBLE);

					holder.counter.setText("" + ((NavigationMain) getContext()).getCounterValue());
				} else
					holder.counter.setVisibility(View.GONE);
			}

			if (holder.icon != null) {

				if (menuItem.icon != null) {
					holder.icon.setVisibility(View.VISIBLE);

					if (IconHelper.isJellyBeanOrLater())
						holder.icon.setBackground(menuItem.icon);
					else
						holder.icon.setBackgroundDrawable(menuItem.icon);
				} else
					holder.icon.setVisibility(View.GONE);
			}

		}

		// Non-header rows use holder.title, holder.viewNavigation and menuItem.icon without null
		// checks, so each such item needs an icon and a layout that contains those views.
		if (!menuItem.isHeader) {
			if (checkedPositions.contains(position)) {

				holder.viewNavigation.setVisibility(View.VISIBLE);
				holder.title.setTextColor(context.getResources().getColor(
						R.color.orange_dark));
				// The tint is applied to the item's own IconDrawable, so it stays until the row is
				// drawn again.
				menuItem.icon.color(context.getResources().getColor(
						R.color.orange_dark));

				convertView
						.setBackgroundResource(R.drawable.seletor_item_navigation);
			} else {

				holder.viewNavigation.setVisibility(View.GONE);
				holder.title.setTextColor(context.getResources().getColor(
						R.color.paulo));
				menuItem.icon.color(context.getResources().getColor(
						R.color.paulo));

				convertView
						.setBackgroundResource(R.drawable.seletor_item_navigation);
			}
		}

		return convertView;
	}

}
