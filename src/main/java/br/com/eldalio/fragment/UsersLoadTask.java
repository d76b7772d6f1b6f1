/*
 * Fetches users.json in the background and, on the UI thread, fills TeamFragment.teamMembers with
 * each JSON object of the returned array, then sets a new TeamAdapter on the list. The progress
 * bar is hidden in every outcome. A failed request shows no message.
 */
package br.com.eldalio.fragment;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.eldalio.api.ApiClient;

/*
 * AsyncTask to load the members of the team
 */
class UsersLoadTask extends AsyncTask<String, Void, String> {
	final TeamFragment fragment;
	private ApiClient client;
	private boolean success;
	
	UsersLoadTask(TeamFragment fragment) {
		this.fragment = fragment;
	}
	
	protected String loadUsersInBackground(String... params) {
		client = new ApiClient(fragment.context);
		// The ApiClient is kept in a field so onUsersLoaded can read its response after the
		// background step.
		success = client.sendGet("users.json");
		return null;  
	}
	
	protected void onUsersLoaded(String result) {
		if (success) {
		    // The member list is replaced before parsing, so a JSONException partway through
		    // leaves teamMembers with only the objects read so far and sets no new adapter.
		    fragment.teamMembers = new ArrayList<JSONObject>();
		    try {
		    	JSONArray jsonArray = new JSONArray(client.getResponse());
		    	
		    	for (int i = 0; i < jsonArray.length(); i++) {
		    		fragment.teamMembers.add(jsonArray.getJSONObject(i));
		    	}
	        	fragment.adapter = new TeamAdapter(fragment, fragment.context);
	        	fragment.listView.setAdapter(fragment.adapter);
		    } catch (JSONException e) {
				e.printStackTrace();
			} finally {
				fragment.progressBar.setVisibility(View.GONE);
			}
		} else {
			fragment.progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		return loadUsersInBackground(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onUsersLoaded(result);
	}
}
