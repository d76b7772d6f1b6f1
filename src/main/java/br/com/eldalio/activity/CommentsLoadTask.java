/*
 * Fetches the comment tree for the activity's post in the background, then on the UI thread
 * inflates one view per comment into the activity's comments layout and recurses into "children"
 * with a deeper indent. The request outcome is kept in the client and success fields between
 * doInBackground and onPostExecute. Each rendered comment gets a reply button wired to
 * ReplyClickListener with its split agent string.
 */
package br.com.eldalio.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.eldalio.R;
import br.com.eldalio.api.ApiClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CommentsLoadTask extends AsyncTask<Void, Void, String> {

	/**
	 * outer instance comments activity
	 */
	final CommentsActivity activity;

	private ApiClient client;
	private boolean success;

	/**
	 * comments load task
	 * 
	 * @param commentsActivity
	 */
	CommentsLoadTask(CommentsActivity commentsActivity) {
		activity = commentsActivity;
	}

	/**
	 * render comments
	 * 
	 * @param root
	 * @param offset
	 */
	private void renderComments(JSONArray root, int offset) {
		// Each entry is added before its children, so replies appear directly below their parent
		// in depth-first order.
		for (int i = 0; i < root.length(); i++) {
			LinearLayout view = (LinearLayout) View.inflate(activity.context, R.layout.comment_view, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The left margin grows by 40 per nesting level: depth 0 gets 0, depth 2 gets 80; the
			// bottom margin is always 10.
			params.setMargins(20 * 2 * offset, 0, 0, 10);

			try {
				JSONObject comment = root.getJSONObject(i);
				// Split on ':'; ReplyClickListener uses the parts only when there are exactly two.
				String[] agentData = comment.getJSONObject("Comment").getString("comment_agent").split(":");

				TextView author = (TextView) view.findViewById(R.id.author);
				author.setText(comment.getJSONObject("Comment").getString("comment_author"));

				TextView message = (TextView) view.findViewById(R.id.message);
				message.setText(comment.getJSONObject("Comment").getString("comment_content"));

				// Server timestamps come as yyyy-MM-dd HH:mm:ss and are reshown as weekday, day,
				// month and year in the default locale.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date date = format.parse(comment.getJSONObject("Comment").getString("comment_date"));

				format = new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.getDefault());
				String formatted = format.format(date);

				TextView dateText = (TextView) view.findViewById(R.id.date);
				dateText.setText(formatted);

				ImageButton reply = (ImageButton) view.findViewById(R.id.reply);
				reply.setOnClickListener(new ReplyClickListener(this, agentData));

				// The view is added before children are rendered; a JSON or date error in one
				// comment skips it and its children, and the loop goes on with the next sibling.
				activity.commentsLayout.addView(view, params);

				if (!comment.isNull("children")) {
					renderComments(comment.getJSONArray("children"), offset + 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected String doInBackground(Void... params) {
		client = new ApiClient(activity.context);
		try {
			// If Post.ID cannot be read, the exception is caught and success stays false, so
			// nothing is rendered.
			success = client
					.sendGet("comments/view/"
							+ activity.post
									.getJSONObject("Post")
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
				// The response must be a top-level JSON array; if parsing fails the layout stays
				// empty but the progress bar still hides.
				renderComments(new JSONArray(client.getResponse()), 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		activity.progressBar.setVisibility(View.GONE);
	}
}
