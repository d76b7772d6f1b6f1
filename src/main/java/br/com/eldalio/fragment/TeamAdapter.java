/*
 * Turns each team member JSON object into a row with a rounded avatar, a name and a description.
 * The list it shows is the fragment's teamMembers itself, so entries added there appear once the
 * adapter is notified.
 */
package br.com.eldalio.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.eldalio.R;
import br.com.eldalio.util.RoundedTransform;

/**
 * List adapter over fragment.teamMembers: avatar, name and description of each member.
 */
class TeamAdapter extends ArrayAdapter<JSONObject> {
	private LayoutInflater inflater;
	final TeamFragment fragment;

	TeamAdapter(TeamFragment teamFragment, Context context) {
		// ArrayAdapter never inflates resource 0 here, since getView is overridden.
		super(context, 0, teamFragment.teamMembers);
		fragment = teamFragment;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject member = getItem(position);
		View rowView = inflater.inflate(R.layout.team_row, null);

		ImageView avatar = (ImageView) rowView.findViewById(R.id.team_avatar);
		TextView name = (TextView) rowView.findViewById(R.id.team_name);
		TextView description = (TextView) rowView.findViewById(R.id.team_description);

		// Fields are read in order, so a member without "description" still shows its name but
		// gets no avatar request; the exception is only logged.
		try {
			name.setText(member.getString("display_name"));
			description.setText(member.getString("description"));
			Picasso.with(fragment.context)
					.load(member.getString("avatar"))
					.transform(new RoundedTransform(40, 0))
					.into(avatar);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rowView;
	}
}
