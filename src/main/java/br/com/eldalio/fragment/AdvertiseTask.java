/*
 * Sends the advertise request as a mail on a background thread and resets the form on the UI
 * thread. onPreExecute turns on the activity's indeterminate progress indicator. sendInBackground
 * returns null or an error text. onSent turns the indicator off and re-enables the send button in
 * both cases.
 */
package br.com.eldalio.fragment;

import android.os.AsyncTask;

import br.com.eldalio.R;
import br.com.eldalio.util.AppUtils;
import br.com.eldalio.util.MailSender;

/*
 * AsyncTask to send contact to advertise
 */
class AdvertiseTask extends AsyncTask<String, Void, String> {

	final AdvertiseFragment fragment;
	
	AdvertiseTask (AdvertiseFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Any exception while building or sending the mail is logged and gives the server error
	 * message as the result, which onSent shows without clearing the form.
	 */
	protected String sendInBackground(String... params) {
		try {
			String version = fragment.context.getPackageManager().getPackageInfo(fragment.context.getPackageName(), 0).versionName;
    		// Example: website "a.com" and message "Hi" give "Website: a.com", a blank line, "Hi",
    		// a blank line, the dashes line, then the device model, "Android " plus the release,
    		// and "SampleApp " plus versionName, each on its own line.
    		String deviceData = "\n\n----------------\n" + 
    							android.os.Build.MODEL + "\n" +
    							"Android " + android.os.Build.VERSION.RELEASE + "\n" +
    							"SampleApp " + version;
            String message = fragment.messageField.getText().toString();
            String website = "Website: " + fragment.websiteField.getText().toString() + "\n\n";
            
            message = website + message + deviceData;
            
            MailSender sender = new MailSender("support@mail.example", "YOUR_MAIL_PASSWORD");

            sender.send("Anunciar", message, fragment.emailField.getText().toString(), "contact@mail.example");
        } catch (Exception e) {
            e.printStackTrace();
            return fragment.context.getString(R.string.server_error);
        }
		return null;  
	}
	
	/**
	 * A non-null result is the error text to show; the form keeps all its input on this path.
	 */
	protected void onSent(String result) {
		if (result != null) {
			fragment.getActivity().setProgressBarIndeterminateVisibility(false);
			AppUtils.showText(fragment.context, result);
			fragment.sendButton.setEnabled(true);
			return;
		}
		// Name and e-mail are cleared only when no profile is stored, because otherwise they hold
		// the locked profile values; website and message are always cleared after a send.
		if (AdvertiseFragment.preferences.getString("profile", null) == null) {
            fragment.nameField.setText("");
        	fragment.emailField.setText("");
        }
        fragment.websiteField.setText("");
        fragment.messageField.setText("");
        
        fragment.getActivity().setProgressBarIndeterminateVisibility(false);
        AppUtils.showToast(fragment.context, R.string.success_advertise);
        
        fragment.sendButton.setEnabled(true);
	}
	
	@Override
	protected String doInBackground(String... params) {
		return sendInBackground(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onSent(result);
	}
	
	@Override
	protected void onPreExecute() {
		fragment.getActivity().setProgressBarIndeterminateVisibility(true);
	}
}
