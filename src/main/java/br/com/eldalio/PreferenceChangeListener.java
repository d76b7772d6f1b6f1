/*
 * Keeps Google Analytics opt-out in step with the "trackingPreference" setting whenever that
 * preference changes.
 */
package br.com.eldalio;

import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener{

    final EldalioApp app;

    PreferenceChangeListener(EldalioApp application){
        app = application;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        if (key.equals("trackingPreference")){
            boolean value = sharedPreferences.getBoolean(key, false);
            // true opts out; a missing value reads as false, which keeps tracking on.
            GoogleAnalytics.getInstance(app.getApplicationContext()).setAppOptOut(value);
        }
    }
}
