package br.com.eldalio;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Creates the one Analytics tracker at process start. getTracker returns null until onCreate has
 * run.
 */
public class EldalioApp extends Application {

	/** Referências do Google Analytics */
	private static GoogleAnalytics analytics;
	private static Tracker tracker;
	/** Kept here: SharedPreferences holds its listeners only weakly. */
	private PreferenceChangeListener preferenceListener;
	
	public static Tracker getTracker() {
		return tracker;
	}
	
	// Inicia o tracker do GA
	private void initAnalytics() {
		analytics = GoogleAnalytics.getInstance(EldalioApp.this);
		tracker = analytics.newTracker("UA-XXXXXXXX-X");
		analytics.setDryRun(false);
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Listens on the default preferences file, not "br.com.eldalio".
		preferenceListener = new PreferenceChangeListener(this);
		sharedPref.registerOnSharedPreferenceChangeListener(preferenceListener);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initAnalytics();
	}
}
