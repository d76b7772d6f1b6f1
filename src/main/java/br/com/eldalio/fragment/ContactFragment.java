/*
 * Builds the contact form, prefills and locks the name and e-mail from a stored profile, and sends
 * it from an options menu action. Validation matches the advertise form with a subject in place of
 * the website: all four fields are required, the e-mail must pass AppUtils.isValidEmail, and any
 * failure gives one generic toast. Valid input hides the send action and starts a SendContactTask
 * for this fragment, which can reach the package-private fields from the same package.
 */
package br.com.eldalio.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import br.com.eldalio.R;
import br.com.eldalio.model.Profile;
import br.com.eldalio.util.AppUtils;

import com.google.gson.Gson;

/**
 * Fragment to contact and give feedback
 */
public class ContactFragment extends Fragment {
	
	Context context;
	/**
	 * Static and reassigned in each onCreateView from the private "br.com.eldalio" preferences,
	 * the same file AdvertiseFragment opens.
	 */
	static SharedPreferences preferences;
	EditText nameField, emailField, subjectField, messageField;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Without this call the host does not call onCreateOptionsMenu for this fragment, and the
    	// send action never appears.
    	setHasOptionsMenu(true);
    	
        View rootView = inflater.inflate(R.layout.contact_fragment, container, false);
        
        context = getActivity();
        preferences = context.getSharedPreferences("br.com.eldalio", Context.MODE_PRIVATE);
        
        nameField = (EditText) rootView.findViewById(R.id.et_name);
		emailField = (EditText) rootView.findViewById(R.id.et_email);
		subjectField = (EditText) rootView.findViewById(R.id.et_subject);
		messageField = (EditText) rootView.findViewById(R.id.et_message);
		
		Gson gson = new Gson();
		if (preferences.getString("profile", null) != null) {
			
			// The stored profile's phone goes into the name field and its name into the e-mail
			// field, the same pairing the advertise form uses.
			Profile profile = gson.fromJson(preferences.getString("profile", null), Profile.class);
			
			nameField.setText(profile.phone);
			emailField.setText(profile.name);
			
			nameField.setEnabled(false);
			emailField.setEnabled(false);
		}
		
        return rootView;
    }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.contact, menu);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.send_contact) {
        	// All four checks always run, and any failure gives the same error_contact toast, so
        	// the message does not say which field is wrong.
        	boolean hasError = false;

	        if (nameField.getText().toString().length() == 0) {
	            hasError = true;
	        }
	        if (emailField.getText().toString().length() == 0 || !AppUtils.isValidEmail(emailField.getText().toString())) {
	            hasError = true;
	        }
	        if (subjectField.getText().toString().length() == 0) {
	            hasError = true;
	        }
	        if (messageField.getText().toString().length() == 0) {
	            hasError = true;
	        }
	        
	        // The keyboard is hidden for all four fields whether or not validation passed.
	        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
	        inputMethodManager.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
	        inputMethodManager.hideSoftInputFromWindow(subjectField.getWindowToken(), 0);
	        inputMethodManager.hideSoftInputFromWindow(messageField.getWindowToken(), 0);
		 
	        if (hasError) {
	        	AppUtils.showToast(context, R.string.error_contact);
	        } else {
	        	// Hiding the action means a second tap cannot start another task while this one
	        	// runs.
	        	item.setVisible(false);
	        	new SendContactTask(this).execute();
	        }
        }
		// Every item, send_contact included, returns the superclass result instead of true.
		return super.onOptionsItemSelected(item);
	} 
}
