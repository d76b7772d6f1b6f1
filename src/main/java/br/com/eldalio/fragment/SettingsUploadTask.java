/*
 * Posts this device's notification and tracking choices, with its GCM token and Android id, to
 * devices/settings.json off the main thread. doInBackground hands off to uploadSettings, which
 * keeps the client and the outcome in fields. onPostExecute then reads both on the main thread, so
 * any error text shown comes from the same client that made the post.
 */
package br.com.eldalio.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import br.com.eldalio.api.ApiClient;
import br.com.eldalio.util.AppUtils;

/**
 * Sends both settings of this device to the server, as "1"/"0".
 */
class SettingsUploadTask extends AsyncTask<Void, Void, String> {
    final SettingsFragment fragment;
    private Context context;
    private ApiClient client;
    private boolean success;

    SettingsUploadTask(SettingsFragment fragment) {
        this.fragment = fragment;
        // The application context, since the fragment may be gone when the upload ends.
        context = fragment.context.getApplicationContext();
    }

    protected String uploadSettings(Void... params) {
        // Notifications default to on and tracking to off when never set; the two values come from
        // different preference stores.
        boolean notifications = SettingsFragment.preferences.getBoolean("notifications", true);
        boolean tracking = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("trackingPreference", false);

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // Without a stored registration id the token is sent as an empty string.
        parameters.add(new BasicNameValuePair("token", SettingsFragment.preferences.getString("registration_id", "")));
        parameters.add(new BasicNameValuePair("deviceUnique", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        parameters.add(new BasicNameValuePair("notifications", notifications ? "1" : "0"));
        parameters.add(new BasicNameValuePair("trackingPreference", tracking ? "1" : "0"));

        client = new ApiClient(context);
        success = client.sendPost("devices/settings.json", parameters);
        // The return value is unused; onPostExecute relies on the fields set above.
        return null;
    }

    @Override
    protected String doInBackground(Void... params) {
        return uploadSettings(params);
    }

    @Override
    protected void onPostExecute(String result) {
        if (!success) {
            AppUtils.showText(context, client.getError());
        }
    }
}
