// Stand-in for FadingActionBar (FadingActionBarHelper), written for this project.
package com.manuelpeinado.fadingactionbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** Gives the action bar a faint background so the header image shows under it. */
public class FadingActionBarHelper {

	private static final int HEADER_ALPHA = 40;

	private int backgroundResId;

	public FadingActionBarHelper() {
	}

	public FadingActionBarHelper actionBarBackground(int drawableResId) {
		backgroundResId = drawableResId;
		return this;
	}

	public void initActionBar(Activity activity) {
		Drawable background = backgroundResId != 0
				? activity.getResources().getDrawable(backgroundResId).mutate()
				: new ColorDrawable(Color.BLACK);
		background.setAlpha(HEADER_ALPHA);
		activity.getActionBar().setBackgroundDrawable(background);
	}
}
