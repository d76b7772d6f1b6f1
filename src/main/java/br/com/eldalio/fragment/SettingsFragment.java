/*
 * Shows the settings list, backed by SettingsAdapter and the app's private shared preferences.
 * onCreateView opens the preferences into a static field, overwriting it on each view creation so
 * other classes in the package read the same instance, and then sets the adapter. updateSettings
 * cancels refreshTimer and starts a SettingsUploadTask.
 */
package br.com.eldalio.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;

import br.com.eldalio.R;

public class SettingsFragment extends ListFragment {
    Context context;
    static SharedPreferences preferences;
    private SettingsAdapter adapter;
    Timer refreshTimer;

    final void updateSettings() {
        System.out.println("Updating settings...");
        // refreshTimer must be set before this runs; Timer.cancel discards its scheduled tasks so
        // none fire after the upload starts.
        this.refreshTimer.cancel();
        new SettingsUploadTask(this).execute(new Void[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_section, container, false);
        this.context = getActivity();
        preferences = context.getSharedPreferences("br.com.eldalio", Context.MODE_PRIVATE);
        this.adapter = new SettingsAdapter(this, this.context);
        setListAdapter(adapter);

        return view;
    }
}
