package net.fenvato.android;

import android.os.Handler;
import android.os.Message;

/** Paint the progress. */
final class ProgressHandler extends Handler {

	/** Activity principal del juego. */
	final BaseMainActivity activity;

	/**
	 * Constructor.
	 * 
	 * @param mainActivity The current activity.
	 * 
	 * 
	 */
	ProgressHandler(final BaseMainActivity mainActivity) {
		super();
		activity = mainActivity;
	}

	@Override
	public final void handleMessage(final Message msg) {
		final int total = msg.arg1;
		activity.progressDialog.setProgress(total);
		// Close the progress bar dialog after it has gone thru the progress 100 steps
		if (total >= 100) {
			activity.dismissDialog(BaseMainActivity.LEVEL_DIALOG_ID);
			// Stop the thread
			activity.loader.stopRunning();
		}
	}
}
