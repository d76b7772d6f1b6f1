package br.com.eldalio.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify.IconValue;

import br.com.eldalio.R;

/**
 * Icons and colours of the drawer and the tabs. Both arrays are indexed by position: icons by the
 * drawer/tab position, colors by the role the callers give it (5 menu icons, 6 tab indicator,
 * 9 logout button).
 */
public class IconHelper {

	public static IconValue[] icons = {
			IconValue.fa_newspaper_o,
			IconValue.fa_home,
			IconValue.fa_calendar,
			IconValue.fa_users,
			IconValue.fa_group,
			IconValue.fa_bullhorn,
			IconValue.fa_info_circle,
			IconValue.fa_envelope,
			IconValue.fa_cog,
			IconValue.fa_sign_out
	};

	public static int[] colors = {
			R.color.icon_blue,
			R.color.icon_green,
			R.color.icon_red,
			R.color.icon_purple,
			R.color.icon_yellow,
			R.color.icon_menu,
			R.color.icon_tab_indicator,
			R.color.icon_dark,
			R.color.icon_light,
			R.color.icon_logout
	};

	/**
	 * Icon icons[position] drawn in colors[colour].
	 */
	public static IconDrawable getIcon(Context context, int position, int colour) {
		return new IconDrawable(context, icons[position]).color(context.getResources().getColor(colors[colour]));
	}

	/**
	 * Background in colors[colour] that turns darker while pressed. position is that of the view
	 * it is made for; only the colour decides how it looks.
	 */
	public static Drawable createBackground(Context context, int position, int colour) {
		int normal = context.getResources().getColor(colors[colour]);
		int pressed = Color.rgb(Color.red(normal) * 3 / 4, Color.green(normal) * 3 / 4, Color.blue(normal) * 3 / 4);

		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressed));
		background.addState(new int[0], new ColorDrawable(normal));
		return background;
	}

	public static boolean isJellyBeanOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
