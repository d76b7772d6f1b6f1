/*
 * Loads full event details using the ID already held in activity.event, replaces activity.event
 * with the response and renders it into the activity's WebView by filling placeholders in the
 * bundled event.html asset. Any failure, whether the request, JSON, asset read or date parse,
 * shows a server error toast and finishes the activity. There is no onPreExecute, so the progress
 * bar is only hidden here.
 */
package br.com.eldalio.activity;

import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import br.com.eldalio.R;
import br.com.eldalio.api.ApiClient;
import br.com.eldalio.util.AppUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class EventLoadTask extends AsyncTask<Void, Void, String> {

	/**
	 * outer instance event activity
	 */
	final EventActivity activity;

	private ApiClient client;
	private boolean success;

	/**
	 * construct event load task
	 * 
	 * @param eventActivity
	 */
	EventLoadTask(EventActivity eventActivity) {
		activity = eventActivity;
	}

	@Override
	protected String doInBackground(Void... params) {
		client = new ApiClient(activity.context);
		try {
			// If the ID cannot be read, success stays false and onPostExecute closes the activity.
			success = client
					.sendGet("events/view/"
							+ activity.event
									.getJSONObject("Event")
									.getString("ID")
							+ ".json");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (success) {
			try {
				// get event data
				activity.event = new JSONObject(client.getResponse());

				activity.webView = (WebView) activity.findViewById(R.id.webView);
				String html = AppUtils.readAsset(activity.context, "event.html");

				// format dates
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date startDate = format.parse(activity.event.getJSONObject("Event").getString("start_date"));
				Date endDate = format.parse(activity.event.getJSONObject("Event").getString("end_date"));

				format = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault());
				String formattedStart = format.format(startDate);
				String formattedEnd = format.format(endDate);

				// render html with event data
				html = html.replace("$TITLE", activity.event.getJSONObject("Event").getString("post_title"))
						.replace("$CONTENT", activity.event.getJSONObject("Event").getString("post_content"))
						.replace("$LB_START", activity.getString(R.string.start))
						.replace("$START", formattedStart)
						.replace("$LB_END", activity.getString(R.string.end))
						.replace("$END", formattedEnd)
						.replace("$LB_ORGANIZER", activity.getString(R.string.organizer))
						.replace("$ORGANIZER", activity.event.getJSONObject("Organizer").getString("name"))
						.replace("$LB_LOCAL", activity.getString(R.string.local))
						.replace("$CITY", activity.event.getJSONObject("Venue").getString("city"))
						.replace("$COUNTRY", activity.event.getJSONObject("Venue").getString("country"));

				// A null base URL is passed and the page is given as UTF-8 HTML text.
				activity.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				activity.webView.getSettings().setJavaScriptEnabled(true);
			} catch (JSONException | IOException | ParseException e) {
				e.printStackTrace();
				Toast.makeText(activity.context, activity.getString(R.string.server_error), Toast.LENGTH_LONG).show();
				activity.finish();
			}
		} else {
			Toast.makeText(activity.context, activity.getString(R.string.server_error), Toast.LENGTH_LONG).show();
			activity.finish();
		}

		// Runs on every path, including after finish().
		activity.progressBar.setVisibility(View.GONE);
	}

}
