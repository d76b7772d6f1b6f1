/*
 * Static helpers with no shared state: toasts and OK-only dialogs for messages, a drawer subtitle
 * lookup, an e-mail syntax check, whole-file asset reading and a blocking image download.
 */
package br.com.eldalio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import br.com.eldalio.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Small helpers shared by the screens: messages, e-mail check, assets and image download.
 */
public class AppUtils {

	/**
	 * The drawer title at that position of nav_menu_items, shown as the action bar subtitle.
	 */
	public static CharSequence getSubtitle(Context context, int position) {
		// A position outside the array throws ArrayIndexOutOfBoundsException.
		return context.getResources().getStringArray(R.array.nav_menu_items)[position];
	}

	public static void showText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, int resId) {
		// Resolves the resource to text and reuses the string overload, so both forms show the
		// same dialog.
		showMessage(context, context.getString(resId));
	}

	public static void showMessage(Context context, String message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static void showError(Context context, String message) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.error_title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static boolean isValidEmail(CharSequence email) {
		// Null or empty input is rejected before the pattern runs.
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The whole asset as UTF-8 text.
	 */
	public static String readAsset(Context context, String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Bytes are decoded only after all are read, so a multi-byte UTF-8 character split
			// across two 4096-byte reads stays whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Downloads and decodes an image on the calling thread; null when anything fails.
	 */
	public static Bitmap loadImage(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each read wait at most 7000 ms before throwing a timeout, which the
			// catch turns into null.
			conn.setConnectTimeout(7000);
			conn.setReadTimeout(7000);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream itself gives null for data it cannot decode, in addition to the
				// null from the catch.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
