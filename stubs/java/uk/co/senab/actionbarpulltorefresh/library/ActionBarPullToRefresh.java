// Stand-in for ActionBar-PullToRefresh (ActionBarPullToRefresh), written for this project.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/** Sets a PullToRefreshLayout up inside an existing view group. */
public class ActionBarPullToRefresh {

	private ActionBarPullToRefresh() {
	}

	public static SetupWizard from(Activity activity) {
		return new SetupWizard(activity);
	}

	public static class SetupWizard {
		private final Activity activity;
		private ViewGroup viewGroup;
		private boolean allPullable;
		private OnRefreshListener listener;

		SetupWizard(Activity activity) {
			this.activity = activity;
		}

		public SetupWizard insertLayoutInto(ViewGroup viewGroup) {
			this.viewGroup = viewGroup;
			return this;
		}

		public SetupWizard allChildrenArePullable() {
			allPullable = true;
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		/** Moves the group's children into the layout and puts the layout in their place. */
		public void setup(PullToRefreshLayout layout) {
			ViewGroup group = viewGroup != null ? viewGroup
					: (ViewGroup) activity.findViewById(android.R.id.content);
			while (group.getChildCount() > 0) {
				View child = group.getChildAt(0);
				group.removeViewAt(0);
				layout.addView(child, child.getLayoutParams());
			}
			group.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layout.setListener(listener, allPullable);
		}
	}
}
