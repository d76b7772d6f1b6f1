/*
 * Web view callbacks for a post page: when the page finishes it hides the progress layout, loads
 * the featured image into the header and sets up the fading action bar; load errors hide the
 * progress layout and show the description. Web links are taken out of the web view: image links
 * open GalleryActivity, others go to an external viewer.
 */
package br.com.eldalio.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import br.com.eldalio.R;
import br.com.eldalio.util.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.squareup.picasso.Picasso;

class PostWebViewClient extends WebViewClient {

	/**
	 * outer instance post activity
	 */
	final PostActivity activity;

	/**
	 * featured image view
	 */
	private final ImageView imageView;

	/**
	 * construct callback
	 * 
	 * @param postActivity
	 * @param imageView
	 */
	PostWebViewClient(PostActivity postActivity, ImageView imageView) {
		activity = postActivity;
		this.imageView = imageView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		if (activity.progressLayout.getVisibility() == View.VISIBLE) {
			activity.progressLayout.setVisibility(View.GONE);
		}

		// The server base comes from the "eldalio.server" system property, falling back to the
		// portal address, and the featured path is appended under wp-content/uploads; the
		// placeholder shows until the image loads.
		Picasso.with(activity.context)
				.load(System.getProperty("eldalio.server", "http://portal.example") + "/wp-content/uploads/" + activity.featuredImage)
				.placeholder(R.drawable.default_news)
				.into(imageView);

		// Runs on each onPageFinished, so it repeats whenever the page loads again.
		activity.fadingActionBar.initActionBar(activity);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (activity.progressLayout.getVisibility() == View.VISIBLE) {
			activity.progressLayout.setVisibility(View.GONE);
		}

		AppUtils.showText(activity.context, description);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean override = false;

		// handle links
		if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
			Pattern imagePattern = Pattern.compile("([^\\s]+(\\.(?i)(jpg|png|gif|bmp))$)");
			Matcher imageMatcher = imagePattern.matcher(url);

			if (imageMatcher.matches()) {
				Intent intent = new Intent(activity.context, GalleryActivity.class);
				intent.putExtra("url", url);
				activity.context.startActivity(intent);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.context.startActivity(intent);
			}

			override = true;
		}
		// true keeps the web view from loading the URL itself; non-http(s) or null URLs return
		// false and load inside the web view.
		return override;
	}

}
