package net.fenvato.android;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Thread paints actual progress on every loop step (pumping each time to the ProgressHandler).
 */
public final class ProgressThread extends Thread {
	/** The Handler that will receive the update pushes. */
	Handler handler;

	/** Members. */
	final BaseMainActivity activity;
	int progress;
	volatile int running;

	/**
	 * Constructor.
	 * 
	 * @param mainActivity The current activity.
	 * @param progressHandler Thread will pump progress updates to this handler.
	 */

	public ProgressThread(final BaseMainActivity mainActivity, final Handler progressHandler) {
		super();
		activity = mainActivity;

		handler = progressHandler;
	}

	/** Set running to 0 to stop the thread. */
	public final void stopRunning() {
		running = 0;
	}

	@Override
	public final void run() {
		running = 1;
		progress = 0;
		while (running == 1) {

			try {

				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.e("ERROR", "Thread Interrupted");
			}
			// Send update message to handler
			final Message msg = handler.obtainMessage();
			// Add data to message
			msg.arg1 = progress;
			// Send message
			handler.sendMessage(msg);
			progress++;
		}
	}
}
