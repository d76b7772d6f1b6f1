/*
 * Posts this device's push registration to the server's devices/update.json on an AsyncTask
 * background thread. It runs only when a registration_id is stored in the br.com.eldalio
 * preferences. It sends platform, token, ANDROID_ID, app version name, model and OS release, plus
 * userId when a saved profile exists. GcmIntentService creates it after each notification; its
 * result is always null and the ApiClient outcome is not read.
 */
package br.com.eldalio.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import br.com.eldalio.api.ApiClient;
import br.com.eldalio.model.Profile;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the device registration data to the server
 * 
 */
class DeviceUpdateTask extends AsyncTask<Void, Void, String>
{
    /**
     * Recreated on each updateDevice call from the service's application context.
     */
    private ApiClient apiClient;
    final GcmIntentService service;

    DeviceUpdateTask(GcmIntentService service)
    {
        this.service = service;
    }

    protected String updateDevice(Void... params)
    {
        Context context = service.getApplicationContext();
        apiClient = new ApiClient(service.getApplicationContext());

        SharedPreferences prefs = context.getSharedPreferences("br.com.eldalio", Context.MODE_PRIVATE);
        String token = prefs.getString("registration_id", "");

        // An empty token means no registration is stored, so nothing is sent and null is returned.
        if (!token.isEmpty())
        {
            String model = Build.MODEL;
            String os = Build.VERSION.RELEASE;

            // Stays empty if the package lookup fails, so the version parameter is then sent as an
            // empty string.
            String versionName = "";
            try
            {
                //obtem a versão atual
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            Profile profile = null;
            Gson gson = new Gson();

            // The profile preference holds a Gson-serialised Profile; when it is empty, profile
            // stays null and no userId is added.
            if (!prefs.getString("profile", "").isEmpty())
            {
                profile = gson.fromJson(prefs.getString("profile", null), Profile.class);
            }

            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("platform", "android"));
            parameters.add(new BasicNameValuePair("token", token));
            parameters.add(new BasicNameValuePair("deviceUnique", android_id));
            parameters.add(new BasicNameValuePair("version", versionName));
            parameters.add(new BasicNameValuePair("model", model));
            parameters.add(new BasicNameValuePair("os", os));

            if (profile != null)
                parameters.add(new BasicNameValuePair("userId", String.valueOf(profile.id)));

            // The boolean result and any response or error stored in apiClient are ignored here.
            apiClient.sendPost("devices/update.json", parameters);
        }

        return null;
    }

    @Override
    protected String doInBackground(Void... params)
    {
        return updateDevice(params);
    }
}
