package net.fenvato.android;

import android.content.DialogInterface;

/**
 * Listener for pressing OK or CANCEL on alert.
 */
final class QuitDialogListener  implements DialogInterface.OnClickListener {

	/** Activity principal del juego. */
	final BaseMainActivity activity;
	
	/**
	 * Constructor.
	 * 
	 * @param mainActivity The current activity.
	 * 
	 */
	QuitDialogListener(final BaseMainActivity mainActivity) {
		super();
		activity = mainActivity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		activity.markExiting();
		dialog.cancel();
		activity.dialogShown = false;
	}

}
