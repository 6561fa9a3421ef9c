package net.fenvato.android;

import android.content.DialogInterface;

/**
 * Listener for pressing OK or CANCEL on alert.
 */
final class ModeDialogListener implements DialogInterface.OnClickListener {

	/** Activity principal del juego. */
	final BaseMainActivity activity;
	
	/** Modo que decide el nivel a iniciar. */
	private final int mode;

	/**
	 * Constructor.
	 * 
	 * @param mainActivity The current activity.
	 * @param dialogMode Modo que decide el nivel a iniciar.
	 * 
	 */
	ModeDialogListener(final BaseMainActivity mainActivity, final int dialogMode) {
		super();
		activity = mainActivity;
		mode = dialogMode;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		if (mode == 0) {
			activity.setGameState(13);
		} else {
			activity.setGameState(0);
		}
		activity.dialogShown = false;
	}

}
