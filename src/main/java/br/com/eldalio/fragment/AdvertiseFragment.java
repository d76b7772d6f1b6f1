/*
 * Builds the advertise form, binds its fields for AdvertiseClickListener and AdvertiseTask, and
 * prefills it from a stored profile. The profile is Gson JSON stored under "profile" in the
 * private "br.com.eldalio" shared preferences. When it is present, the name and e-mail fields are
 * filled and locked.
 */
package br.com.eldalio.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.eldalio.R;
import br.com.eldalio.model.Profile;

import com.google.gson.Gson;

/**
 * Fragment to contact to advertise
 */
public class AdvertiseFragment extends Fragment {

    /**
     * Package-private fields, so the listener and the task in the same package read them directly.
     */
    Context context;
    /**
     * Static and reassigned on every onCreateView, so AdvertiseTask reads it through the class and
     * sees the instance from the latest view creation.
     */
    static SharedPreferences preferences;
    EditText nameField, emailField, websiteField, messageField;
    Button sendButton;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.advertise_activity, container, false);
        ((TextView) rootView.findViewById(R.id.ad_text)).setText(Html.fromHtml(getString(R.string.txt_advertise)));
        
		context = getActivity();
		preferences = context.getSharedPreferences("br.com.eldalio", Context.MODE_PRIVATE);

		nameField = (EditText) rootView.findViewById(R.id.et_name);
		emailField = (EditText) rootView.findViewById(R.id.et_email);
		websiteField = (EditText) rootView.findViewById(R.id.et_website);
		messageField = (EditText) rootView.findViewById(R.id.et_message);
		
		Gson gson = new Gson();
		if (preferences.getString("profile", null) != null) {
			
			Profile profile = gson.fromJson(preferences.getString("profile", null), Profile.class);
			
			// In the Profile built by LoginTask and RegisterTask, phone carries display_name and
			// name carries user_email, which matches these two fields.
			nameField.setText(profile.phone);
			emailField.setText(profile.name);
			
			// Locked fields keep the profile's values, and AdvertiseTask.onSent leaves them
			// untouched after a send while a profile is stored.
			nameField.setEnabled(false);
			emailField.setEnabled(false);
		}
		
		sendButton = (Button) rootView.findViewById(R.id.btn_send);
		sendButton.setOnClickListener(new AdvertiseClickListener(this));
		
        return rootView;
    }
}
