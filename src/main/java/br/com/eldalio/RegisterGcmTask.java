/*
 * Obtains a GCM registration id in the background, registers it with the API when a device id
 * exists, and saves it with the app version.
 */
package br.com.eldalio;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

class RegisterGcmTask extends AsyncTask {

    final NavigationMain mainActivity;

    RegisterGcmTask(NavigationMain activity) {
        mainActivity = activity;
    }

    protected String registerWithGcm(Void... voids) {

        String msg = "";
        try {
            if (mainActivity.gcmClient == null) {
                mainActivity.gcmClient = GoogleCloudMessaging.getInstance(mainActivity.getApplicationContext());
            }
            // Set before registerNotifications, because RegisterDeviceTask reads this field for
            // its token.
            mainActivity.registrationId = mainActivity.gcmClient.register(mainActivity.senderId);
            msg = "Device registered.";

            // The register path needs the device id, so no request is sent without it.
            if(mainActivity.deviceId != null) {
                mainActivity.registerNotifications();
            }
            // Saved with the current app version, so getRegistrationId returns it until the
            // version changes.
            mainActivity.storeRegistrationId(mainActivity.getApplicationContext(), mainActivity.registrationId);
        } catch (IOException e) {
            // Nothing is saved on failure, so the next onCreate finds no id and registers again.
            msg = "Error :" + e.getMessage();
        }
        return msg;
    }

    protected void logResult(String msg){
        Log.i("GCM Demo", msg);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return registerWithGcm((Void[])params);
    }

    @Override
    protected void onPostExecute(Object msg) {
        logResult((String) msg);
    }

}
