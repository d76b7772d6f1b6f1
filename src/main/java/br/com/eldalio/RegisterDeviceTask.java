/*
 * Registers this device with the API off the UI thread, posting the registration id to a path
 * built from the device id, then logs whether the post succeeded.
 */
package br.com.eldalio;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import br.com.eldalio.api.ApiClient;

class RegisterDeviceTask extends AsyncTask{

    final NavigationMain mainActivity;
    private ApiClient apiClient;
    /**
     * Written in the background and read by logResult on the UI thread; AsyncTask makes that write
     * visible to onPostExecute.
     */
    private boolean success;

    RegisterDeviceTask(NavigationMain activity){
        mainActivity = activity;
    }

    protected String registerDevice(Void ... params){
        List pairs;
        pairs = new ArrayList();
        pairs.add(new BasicNameValuePair("token", mainActivity.registrationId));
        apiClient = new ApiClient(mainActivity.getApplicationContext());
        // A device id "abc" gives "devices/register/abc/android.json"; RegisterGcmTask calls this
        // only after setting registrationId.
        success = apiClient.sendPost("devices/register/"+mainActivity.deviceId +"/android.json", pairs);
        return null;
    }

    protected void logResult(String msg){
        if (success){
            Log.i("GCM Demo", "Success register device for notification.");
        } else {
            Log.i("GCM Demo", "Failed to register device for notification.");
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return registerDevice((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // result is always null, so the log relies on success alone.
        logResult((String) result);
    }
}
