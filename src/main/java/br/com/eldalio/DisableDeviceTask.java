/*
 * Posts the activity's GCM registration id as "token" to the device-disable API path, off the UI
 * thread, so this device stops getting notifications.
 */
package br.com.eldalio;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import br.com.eldalio.api.ApiClient;

class DisableDeviceTask extends AsyncTask{

    final LogoutClickListener logoutListener;
    private ApiClient apiClient;

    DisableDeviceTask(LogoutClickListener listener){
        logoutListener = listener;
    }

    protected String disableDevice(String ... params){
        List pairs;
        pairs = new ArrayList();
        pairs.add(new BasicNameValuePair("token", logoutListener.mainActivity.registrationId));
        apiClient = new ApiClient(logoutListener.mainActivity.getApplicationContext());
        // execute needs at least one id or params[0] throws; a device id "abc" gives
        // "devices/disable/abc/android.json".
        apiClient.sendPost("devices/disable/"+params[0]+"/android.json",pairs);
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast works because LogoutClickListener passes a String[], which becomes the params
        // array itself.
        return disableDevice((String[])params);
    }

}
