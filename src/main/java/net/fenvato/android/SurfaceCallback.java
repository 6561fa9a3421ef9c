/*
 * Drives a GameView from surface lifecycle events: creation starts its loop thread, each size
 * change rescales and reloads the background and marks the view ready, and destruction stops the
 * loop and clears BitmapPool.
 */
package net.fenvato.android;

import android.util.Log;
import android.view.SurfaceHolder;

/**
 * Notifier SurfaceView.
 */
final class SurfaceCallback implements SurfaceHolder.Callback {
	/** Referencia a juego actual. */
	final GameView gameView;

	/**    Inicialización con la clase actual.*/
	SurfaceCallback(final GameView gv) {
		super();
		gameView = gv;
	}

	@Override
	public final void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		Log.d("GameView", "SurfaceHolder.Callback()::::surfaceChanged width=" + width + " height=" + height);

		gameView.baseY = gameView.getHeight() / 4;
		gameView.backgroundBitmap = BitmapPool.decodeRaw(gameView.getBackgroundId(0));
		// Scale is the view width over the decoded background width, so a 720-wide view with a
		// 360-wide bitmap gives 2.0; it is read before the bitmap is recycled below.
		gameView.scale = (float) gameView.getWidth() / gameView.backgroundBitmap.getWidth();
		Log.d("GameView", "SurfaceHolder.Callback()::::surfaceChanged bmpLogo.width=" + gameView.backgroundBitmap.getWidth()
			+ " bmpLogo.height=" + gameView.backgroundBitmap.getHeight());
		Log.d("GameView", "SurfaceHolder.Callback()::::surfaceChanged scaleCorrection=" + gameView.scale);
		gameView.setLoading();// keep showing loading screen

		// The decoded bitmap was needed only for its width, so it is recycled and replaced by the
		// pooled copy.
		if (gameView.backgroundBitmap != null) {
			gameView.backgroundBitmap.recycle();
			gameView.backgroundBitmap = null;
		}
		gameView.backgroundBitmap = BitmapPool.getBitmap(gameView.getBackgroundId(0));

		// Change State si no estoy listo
		if ((gameView.state == -2) || (gameView.state == -1)) {
			// Only states -2 and -1 move to 0; any other state survives a size change.
			gameView.setState(0);
		}

		GameView.setReady(gameView);
	}

	@Override
	public final void surfaceCreated(final SurfaceHolder holder) {
		Log.d("GameView", "SurfaceHolder.Callback()::::surfaceCreated");
		GameView.initGameLoopThread(gameView);
	}

	@Override
	public final void surfaceDestroyed(final SurfaceHolder holder) {
		Log.d("GameView", "SurfaceHolder.Callback()::::surfaceDestroyed");
		GameView.stopGameLoopThread(gameView);
		BitmapPool.clear();
	}

}
