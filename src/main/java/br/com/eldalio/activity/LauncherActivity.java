/*
 * Entry activity that starts NavigationMain and finishes at once, so back from NavigationMain does
 * not return here.
 */
package br.com.eldalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.eldalio.NavigationMain;

public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startActivity(new Intent(this, NavigationMain.class));
		finish();
	}

}
