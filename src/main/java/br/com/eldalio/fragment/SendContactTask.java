package br.com.eldalio.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import br.com.eldalio.R;
import br.com.eldalio.util.AppUtils;
import br.com.eldalio.util.MailSender;

/**
 * Background task that mails the contact form with a device footer appended. The form is cleared
 * once the send worked; a failed send keeps it for another try.
 */
class SendContactTask extends AsyncTask<String, Void, String> {
    final ContactFragment contactFragment;

    SendContactTask(ContactFragment fragment) {
        contactFragment = fragment;
    }

    protected void onPreExecute() {
        contactFragment.getActivity().setProgressBarIndeterminateVisibility(true);
    }

    @Override
    protected String doInBackground(String... strings) {
        return sendContact(strings);
    }

    /**
     * Every failure, including a missing package entry or a mail error, is printed and gives the
     * server error message as the result; a sent mail gives null.
     */
    protected String sendContact(String... strings) {
        String version = null;

        try {
            PackageManager pm = contactFragment.context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(contactFragment.context.getPackageName(), 0);
            version = info.versionName;
            // Footer separated from the message by a dashed line: device model, then "Android
            // <release>", then "NewsApp <versionName>".
            String device = "\n\n----------------\n" + Build.MODEL + "\nAndroid " + Build.VERSION.RELEASE + "\nNewsApp " + version;
            MailSender mailSender = new MailSender("sender@mail.example", "MAIL_PASSWORD");
            mailSender.send(contactFragment.subjectField.getText().toString(), contactFragment.messageField.getText().toString() + device, contactFragment.emailField.getText().toString(), "team@mail.example");
        } catch(Exception e) {
            e.printStackTrace();
            return contactFragment.context.getString(R.string.server_error);
        }

        return null;
    }

    protected void onPostExecute(String result) {
        if(result != null) {
            contactFragment.getActivity().setProgressBarIndeterminateVisibility(false);
            AppUtils.showMessage(contactFragment.context, result);
            contactFragment.getActivity().invalidateOptionsMenu();
            return;
        }
        // Name and email are kept only when a "profile" preference exists. Subject and message are
        // always cleared.
        if(ContactFragment.preferences.getString("profile", null) == null) {
            contactFragment.nameField.setText("");
            contactFragment.emailField.setText("");
        }

        contactFragment.subjectField.setText("");
        contactFragment.messageField.setText("");
        contactFragment.getActivity().setProgressBarIndeterminateVisibility(false);
        AppUtils.showMessage(contactFragment.context, R.string.success_contact);
        contactFragment.getActivity().invalidateOptionsMenu();
    }

}
