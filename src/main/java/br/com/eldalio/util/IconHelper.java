package br.com.eldalio.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import br.com.eldalio.R;

/**
 * Icons and colours of the drawer and the tabs. Both arrays are indexed by position: icons by the
 * drawer/tab position, colors by the role the callers give it (5 menu icons, 6 tab indicator,
 * 9 logout button).
 */
public class IconHelper {

	public static String[] icons = {
			"fa_newspaper_o",
			"fa_home",
			"fa_calendar",
			"fa_users",
			"fa_group",
			"fa_bullhorn",
			"fa_info_circle",
			"fa_envelope",
			"fa_cog",
			"fa_sign_out"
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
	 * Icon icons[i] drawn in colors[colour].
	 */
	public static com.a.a.a.a_2 getIcon(Context context, int i, int colour) {
		com.a.a.a.a_2 icon = new com.a.a.a.a_2(context, icons[i]);
		icon.a(context.getResources().getColor(colors[colour]));
		return icon;
	}

	/**
	 * Background in colors[colour] that turns darker while pressed. i is the position of the view
	 * it is made for; only the colour decides how it looks.
	 */
	public static Drawable createBackground(Context context, int i, int colour) {
		int normal = context.getResources().getColor(colors[colour]);
		int pressed = Color.rgb(Color.red(normal) * 3 / 4, Color.green(normal) * 3 / 4, Color.blue(normal) * 3 / 4);

		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressed));
		background.addState(new int[0], new ColorDrawable(normal));
		return background;
	}

	public static boolean isJellyBeanOrLater() {
		return Build.VERSION.SDK_INT >= 16;
	}
}
