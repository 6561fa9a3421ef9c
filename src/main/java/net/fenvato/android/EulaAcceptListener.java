/*
 * Dialog button handler that records acceptance by writing true under eula.accepted in the given
 * preferences, the flag EulaDialog checks on later calls.
 */
package net.fenvato.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class EulaAcceptListener implements DialogInterface.OnClickListener {
	private final SharedPreferences preferences;
	private final Activity activity;

	EulaAcceptListener( SharedPreferences preferences, Activity activity) {
		this.preferences = preferences;
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.preferences.edit().putBoolean("eula.accepted", true).commit();
		if (activity instanceof SettingsActivity) {
		}
	}
}
