// Stand-in for the navigation icon drawable library (com.a.a.a.a_2), written for this project.
package com.a.a.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A navigation icon: one solid circle in its colour, about 32dp across. */
public class a_2 extends Drawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String icon;
	private final int size;

	public a_2(Context context, String icon) {
		this.icon = icon;
		this.size = Math.round(32 * context.getResources().getDisplayMetrics().density);
		paint.setStyle(Paint.Style.FILL);
	}

	/** Sets the colour and redraws. */
	public void a(int color) {
		paint.setColor(color);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public String toString() {
		return "a_2 " + icon;
	}
}
