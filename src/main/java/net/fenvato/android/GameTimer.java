/*
 * Background stopwatch run as an AsyncTask. doInBackground counts tenths of a second in a sleep
 * loop and publishes each reading, and onProgressUpdate passes it in milliseconds to the game
 * view's setTimeLeft. execute must receive the GameView as its first parameter. pause freezes
 * counting and publishing, and stop ends the loop after the current sleep.
 */
package net.fenvato.android;

import android.os.AsyncTask;

public final class GameTimer extends AsyncTask {
	GameView game;
	volatile boolean running = false;
	volatile boolean paused = false;
	int minutes = 0;
	int seconds = 0;
	int hours = 0;
	int tenths = 0;
	private int tickMillis = 100;

	private Long runTimer(GameView... games) {
		running = true;
		game = games[0];
		try {
			while (running) {
				if ( ! paused) {
					tenths++;
					if (tenths == 10) {
						tenths = 0;
						seconds++;
					}
					if (seconds == 60) {
						seconds = 0;
						minutes++;
					}
					if (minutes == 60) {
						minutes = 0;
						hours++;
					}
				}
				Thread.sleep(tickMillis);
				if ( ! paused) {
					this.publishProgress(hours, minutes, seconds, tenths);
				}
			}
		} catch (InterruptedException e) {
			System.out.println(e.getMessage());
		}
		return 0L;
	}

	public final int getElapsedMillis() {
		return toMillis(hours, minutes, seconds, tenths);
}

	private static int toMillis(int hours, int minutes, int seconds, int tenths) {
		// E.g. 1 h 2 min 3 s 4 tenths gives 3723 × 1000 + 400 = 3723400.
		return ((hours * 3600) + (minutes * 60) + seconds) * 1000 + (tenths * 100);
	}


 	public final void pause() {
		paused = true;
	}

	public final void resume() {
		paused = false;
	}

	public final void stop () {
		 running = false;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return runTimer ((GameView) params[0]);
	}

	@Override
	protected final void onPostExecute(Object result) {
	}

	@Override
	protected final void onProgressUpdate(Object... p) {
			game.setTimeLeft(toMillis((Integer) p[0], (Integer) p[1], (Integer) p[2], (Integer) p[3]));
	}
}
