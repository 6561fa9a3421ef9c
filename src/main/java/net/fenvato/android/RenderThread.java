/*
 * Render loop thread that locks the game view's surface, draws one frame through onDraw and posts
 * it, aiming at one frame per 100 ms. setRunning(true) must be called before start, or run exits
 * at once. stopRunning clears the flag and interrupts any sleep.
 */
package net.fenvato.android;

import android.graphics.Canvas;

public final class RenderThread extends Thread {
	private GameView game;
	private Canvas canvas;
	long sleepTime = 100L;

	private boolean running = false;

	public RenderThread(GameView game) {
		this.game = game;
		this.canvas = new Canvas();
	}

	public final GameView getGame() {
		return game;
	}

	public final void setRunning(boolean run) {
		running = run;
	}

	public final boolean isRunning() {
		return running;
	}

	public final void stopRunning () {
		running = false;
		super.interrupt();
	}

	public final void drawFrame () {
		Canvas canvas = null;
		try {
			canvas = game.getHolder().lockCanvas();
			synchronized (game.getHolder()) {
				game.onDraw(canvas);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (canvas != null) {
				game.getHolder().unlockCanvasAndPost(canvas);

			}
		}
	}

	@Override
	public final void run() {
		while (this.running) {
			long cycleStartTime = System.currentTimeMillis();
			drawFrame();
			// The sleep fills the rest of 100 ms, e.g. 30 ms of drawing sleeps 70. It is at least
			// 10 ms even when drawing overruns.
			sleepTime = 100L - (System.currentTimeMillis() - cycleStartTime);
			try {
				Thread.sleep(Math.max(10L, sleepTime));
			} catch (Exception e) {
			}
		}
	}
}
