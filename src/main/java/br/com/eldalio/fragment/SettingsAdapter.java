package br.com.eldalio.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import br.com.eldalio.R;

/**
 * The two settings, one checkbox row each, by preference key. "notifications" lives in
 * SettingsFragment.preferences; "trackingPreference" in the default preferences, where EldalioApp
 * listens for it. A change is saved at once and uploaded 2 s after the last change.
 */
class SettingsAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;
    final SettingsFragment fragment;

    SettingsAdapter(SettingsFragment settingsFragment, Context context) {
        super(context, 0);
        fragment = settingsFragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        add("notifications");
        add("trackingPreference");
    }

    private SharedPreferences preferencesFor(String key) {
        if (key.equals("trackingPreference")) {
            return PreferenceManager.getDefaultSharedPreferences(getContext());
        }
        return SettingsFragment.preferences;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String key = getItem(position);
        View rowView = inflater.inflate(R.layout.settings_row, null);

        TextView title = (TextView) rowView.findViewById(R.id.settings_title);
        CheckBox check = (CheckBox) rowView.findViewById(R.id.settings_check);

        // Notifications are on and the opt-out is off until the user changes them.
        boolean notifications = key.equals("notifications");
        title.setText(notifications ? R.string.settings_notifications : R.string.settings_tracking);
        check.setChecked(preferencesFor(key).getBoolean(key, notifications));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                saveSetting(key, isChecked);
            }
        });

        return rowView;
    }

    /**
     * Saves the value and restarts the fragment's timer, so quick changes are uploaded once.
     */
    void saveSetting(String key, boolean value) {
        preferencesFor(key).edit().putBoolean(key, value).commit();

        if (fragment.refreshTimer != null) {
            fragment.refreshTimer.cancel();
        }
        fragment.refreshTimer = new Timer();
        fragment.refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                fragment.updateSettings();
            }
        }, 2000);
    }
}
