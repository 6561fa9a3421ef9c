/*
 * Closes the activity when the license dialog is cancelled, such as with the back key, since the
 * dialog is built as cancelable.
 */
package net.fenvato.android;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaCancelListener implements DialogInterface.OnCancelListener {
	private final Activity activity;

	EulaCancelListener(Activity activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }
}
