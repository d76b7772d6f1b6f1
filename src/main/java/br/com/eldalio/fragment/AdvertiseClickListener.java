/*
 * Validates the advertise form held by AdvertiseFragment, hides the keyboard for its four fields,
 * then either shows one generic error toast or starts an AdvertiseTask. The fragment attaches this
 * listener in onCreateView, after the fields it reads are bound.
 */
package br.com.eldalio.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.eldalio.R;
import br.com.eldalio.util.AppUtils;

/*
 * Click listener to send contact to advertise
 */
class AdvertiseClickListener implements View.OnClickListener {
	final AdvertiseFragment fragment;
	
	AdvertiseClickListener(AdvertiseFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// Every check runs and only sets hasError, so all four fields are required and the e-mail
		// must also pass AppUtils.isValidEmail; a single empty field is enough for the same one
		// message.
		boolean hasError = false;

        if (fragment.nameField.getText().toString().length() == 0) {
            hasError = true;
        }
        if (fragment.emailField.getText().toString().length() == 0 || !AppUtils.isValidEmail(fragment.emailField.getText().toString())) {
            hasError = true;
        }
        if (fragment.websiteField.getText().toString().length() == 0) {
            hasError = true;
        }
        if (fragment.messageField.getText().toString().length() == 0) {
            hasError = true;
        }
        
        InputMethodManager inputMethodManager = (InputMethodManager) fragment.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(fragment.nameField.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(fragment.emailField.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(fragment.websiteField.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(fragment.messageField.getWindowToken(), 0);
     
        if (hasError) {
        	AppUtils.showToast(fragment.context, R.string.error_contact);
        } else {
        	// The button stays disabled while the mail is sent, so repeated taps start no second
        	// task; AdvertiseTask.onSent enables it again after both success and failure.
        	fragment.sendButton.setEnabled(false);
        	new AdvertiseTask(fragment).execute();
        }
	}
}
