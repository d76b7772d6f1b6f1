/*
 * Fetches a post by id while showing the progress layout, puts the raw JSON and its featured file
 * name on the activity's intent as extras, then calls loadPost. A failed request shows the
 * client's error and closes the activity.
 */
package br.com.eldalio.activity;

import android.os.AsyncTask;
import android.view.View;

import br.com.eldalio.api.ApiClient;
import br.com.eldalio.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class PostLoadTask extends AsyncTask<Void, Void, String> {

	/**
	 * outer instance post activity
	 */
	final PostActivity activity;

	private ApiClient client;
	private String postId;
	private boolean succeeded;

	public PostLoadTask(PostActivity postActivity, String id) {
		activity = postActivity;
		postId = id;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.progressLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected String doInBackground(Void... voids) {
		client = new ApiClient(activity.context);
		succeeded = client.sendGet("posts/view/" + postId + ".json");

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (succeeded) {
			JSONObject data;
			try {
				data = new JSONObject(client.getResponse());
				// "post" is set before "featured", so if Featured.file is missing the catch still
				// lets loadPost run with only the "post" extra set.
				activity.intent.putExtra("post", client.getResponse());
				activity.intent.putExtra("featured", data.getJSONObject("Featured").getString("file"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			activity.loadPost();
		} else {
			// the post cannot be shown: say why and close
			AppUtils.showText(activity.context, client.getError());
			activity.finish();
		}
	}

}
