/*
 * Opens the current post on the portal site in the Chrome app, building the address from the
 * post's post_name. Because the intent names Chrome's package, startActivity throws
 * ActivityNotFoundException when Chrome is absent; only JSON errors are caught.
 */
package br.com.eldalio.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.json.JSONException;

class OpenInChromeListener implements View.OnClickListener {

	/**
	 * outer instance post activity
	 */
	final PostActivity activity;

	OpenInChromeListener(PostActivity postActivity) {
		activity = postActivity;
	}

	@Override
	public void onClick(View view) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri data = Uri.parse("http://portal.example/" + activity.postData.getJSONObject("Post").getString("post_name"));
			intent.setData(data);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage("com.android.chrome");
			activity.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
