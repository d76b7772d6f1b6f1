// Stand-in for ActionBar-PullToRefresh (PullToRefreshLayout), written for this project.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Holds the pullable views. A downward drag past the touch slop while no child can scroll further
 * up is taken from the children, and once it passes PULL_DISTANCE pixels it starts a refresh.
 */
public class PullToRefreshLayout extends FrameLayout {

	private static final int PULL_DISTANCE = 100;

	private OnRefreshListener listener;
	private boolean pullable;
	private boolean refreshing;
	private float startY = Float.NaN;
	private final int touchSlop;

	public PullToRefreshLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Called by ActionBarPullToRefresh.SetupWizard. */
	void setListener(OnRefreshListener listener, boolean pullable) {
		this.listener = listener;
		this.pullable = pullable;
	}

	public void setRefreshComplete() {
		refreshing = false;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return handlePull(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handlePull(event);
		return pullable;
	}

	/**
	 * True while the drag is a pull, so the layout takes the gesture before a child scrolls (the
	 * parent is asked first, at the same slop).
	 */
	private boolean handlePull(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float pulled = event.getY() - startY;
			if (pullable && !refreshing && pulled > touchSlop && atTop()) {
				if (pulled > PULL_DISTANCE) {
					startY = Float.NaN;
					refreshing = true;
					if (listener != null) {
						listener.onRefreshStarted(this);
					}
				}
				return true;
			}
			break;
		default:
			startY = Float.NaN;
		}
		return false;
	}

	private boolean atTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE && child.canScrollVertically(-1)) {
				return false;
			}
		}
		return true;
	}
}
