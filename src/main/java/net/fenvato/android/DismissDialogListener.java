package net.fenvato.android;

import android.content.DialogInterface;

/**
 * Listener for pressing OK or CANCEL on alert.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {

	/** Activity principal del juego. */
	final BaseMainActivity activity;

	/**
	 * Constructor.
	 * 
	 * @param mainActivity The current activity.
	 * 
	 */
	DismissDialogListener(final BaseMainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		dialog.cancel();
	}
}
