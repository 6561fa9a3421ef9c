/*
 * Handles the Refuse button by finishing the activity that showed the license, leaving the
 * accepted flag unset.
 */
package net.fenvato.android;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaRefuseListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	EulaRefuseListener(Activity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
