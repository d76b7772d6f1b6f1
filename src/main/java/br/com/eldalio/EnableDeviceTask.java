/*
 * Posts the saved GCM registration id as "token" to the device-enable API path, off the UI thread;
 * NavigationMain starts it only when a saved id exists and the device id is not null.
 */
package br.com.eldalio;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import br.com.eldalio.api.ApiClient;

class EnableDeviceTask extends AsyncTask {

    final NavigationMain mainActivity;
    private ApiClient apiClient;

    EnableDeviceTask(NavigationMain activity) {
        mainActivity = activity;
    }

    protected String enableDevice(String... params) {
        List pairs;
        pairs = new ArrayList();
        pairs.add(new BasicNameValuePair("token", mainActivity.registrationId));
        apiClient = new ApiClient(mainActivity.getApplicationContext());
        // A device id "abc" gives "devices/enable/abc/android.json"; an empty params array would
        // throw here.
        apiClient.sendPost("devices/enable/" + params[0] + "/android.json", pairs);
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast works because the caller passes a String[] to execute.
        return enableDevice((String[]) params);
    }
}
