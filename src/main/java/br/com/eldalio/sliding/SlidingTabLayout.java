/*
 * Builds one equal-width text tab per pager page and keeps tab and page selection in step both
 * ways. A click moves the pager, and the page-change callback marks the tab, redraws the strip and
 * scrolls to centre the tab. TabStrip holds the tabs and paints dividers and the underline in
 * colours from the TabColorizer, so nothing is painted until one is set.
 */
package br.com.eldalio.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs over a ViewPager, one per page title. A tab click selects its page; the selected
 * tab is underlined in the colorizer's indicator colour and tabs are separated by its divider
 * colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final TabStrip strip;
	private ViewPager viewPager;
	private TabColorizer colorizer;
	private final float density;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Pixels per dp, used to scale the padding, the divider stroke and the underline height.
		density = getResources().getDisplayMetrics().density;
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		strip = new TabStrip(context);
		addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		this.colorizer = colorizer;
		strip.invalidate();
	}

	/**
	 * The pager must already have its adapter; its titles are read once, here.
	 */
	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		strip.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// 12 dp; on a density 2 screen tabs get 24 px top and bottom and 48 px left and right.
		int padding = (int) (12 * density);

		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTypeface(Typeface.DEFAULT_BOLD);
			tab.setAllCaps(true);
			tab.setPadding(2 * padding, padding, 2 * padding, padding);
			tab.setOnClickListener(new TabClickListener(i));
			// Width 0 with weight 1 splits the strip's width evenly among the tabs; fill-viewport
			// keeps the strip at least as wide as this view.
			strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}

		pager.setOnPageChangeListener(new PageListener());
		// The listener fires only when the page changes, so the page already showing is marked
		// here.
		strip.select(pager.getCurrentItem());
	}

	private class TabClickListener implements View.OnClickListener {
		private final int position;

		TabClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(position);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			strip.select(position);
			View tab = strip.getChildAt(position);
			// Centres the tab: with the tab at left 600 and 200 wide in a 400-wide view, the
			// scroll target is 600 - 100 = 500.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Holds the tab views and draws the underline of the selected one and the dividers.
	 */
	private class TabStrip extends LinearLayout {
		private final Paint paint = new Paint();
		private int selected;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default; without this no dividers or underline appear.
			setWillNotDraw(false);
		}

		void select(int position) {
			selected = position;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setSelected(i == position);
			}
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (colorizer == null || getChildCount() == 0) {
				return;
			}
			int height = getHeight();
			// Dividers span the middle half of the strip's height, one at the right edge of every
			// tab but the last.
			int gap = height / 4;

			paint.setStrokeWidth(density);
			for (int i = 0; i < getChildCount() - 1; i++) {
				paint.setColor(colorizer.getDividerColor(i));
				float x = getChildAt(i).getRight();
				canvas.drawLine(x, gap, x, height - gap, paint);
			}

			View tab = getChildAt(selected);
			paint.setColor(colorizer.getIndicatorColor(selected));
			canvas.drawRect(tab.getLeft(), height - 3 * density, tab.getRight(), height, paint);
		}
	}
}
