/*
 * Keeps StaticVariable state across activity recreation. On save it packs that state under the
 * "bundle" key. On a recreated start it restores the state and reloads ConfigurationPreferences.
 */
package com.evverex.she.carte;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is non-null only when the activity is being recreated, so a fresh start
		// leaves StaticVariable and the preferences untouched here.
		if (savedInstanceState != null) {
			Bundle bundle = savedInstanceState.getBundle("bundle");
			StaticVariable.restoreState(bundle, getPackageName());
			// Loading shared Preferences
			new ConfigurationPreferences(this);
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		final Bundle bundle = StaticVariable.saveState(getPackageName());
		outState.putBundle("bundle", bundle);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
