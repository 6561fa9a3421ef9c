/*
 * The device's part, not the game's: under Robolectric a SurfaceView's holder gives no canvas and
 * calls no callback. This shadow's holder gives a canvas on a bitmap of the view's size, and
 * start(view) tells the view's callbacks that its surface is there, as a phone does once the
 * activity is laid out. Tests and DeviceRunner use it.
 */
package net.garlelia.android.animals_puzzles_4_kids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class DeviceSurface extends ShadowSurfaceView {
	@RealObject private SurfaceView view;
	private final Holder holder = new Holder();

	/** The holder: each frame is drawn on the bitmap `frame`. */
	public final class Holder extends FakeSurfaceHolder {
		public volatile Bitmap frame;

		@Override
		public Canvas lockCanvas() {
			if (frame == null || frame.getWidth() != view.getWidth() || frame.getHeight() != view.getHeight()) {
				frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			}
			return new Canvas(frame);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}
	}

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}

	/** Creates the view's surface at the view's laid-out size. */
	public static Holder start(SurfaceView view) {
		Holder h = ((DeviceSurface) Shadow.extract(view)).holder;
		for (SurfaceHolder.Callback callback : new ArrayList<>(h.getCallbacks())) {
			callback.surfaceCreated(h);
			callback.surfaceChanged(h, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
		return h;
	}
}
