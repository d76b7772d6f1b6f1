/*
 * Builds the team screen's views and starts one UsersLoadTask on each view creation. The fragment
 * is handed to the task so it can reach the list, the progress bar and the context fields below.
 */
package br.com.eldalio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.json.JSONObject;

import br.com.eldalio.R;

/**
 * The team list. UsersLoadTask fills teamMembers, sets the adapter and hides the progress bar.
 */
public class TeamFragment extends Fragment {
	Context context;
	ArrayList<JSONObject> teamMembers;
	TeamAdapter adapter;
	ListView listView;
	ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.team_fragment, container, false);
		// Set before the task starts, because TeamAdapter loads avatars through fragment.context.
		context = getActivity();
		listView = (ListView) view.findViewById(R.id.team_list);
		progressBar = (ProgressBar) view.findViewById(R.id.team_progress);

		new UsersLoadTask(this).execute();

		return view;
	}
}
