package net.fenvato.android;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.garlelia.android.animals_puzzles_4_kids.DeviceSurface;
import net.garlelia.android.animals_puzzles_4_kids.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Starts the game as the device does and plays it with taps, keys and dialog buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurface.class, qualifiers = "w480dp-h800dp-port-mdpi")
public abstract class GameTest {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected GameView view;
	private long lastTap;

	@Before
	public void freshProcess() {
		// Each test is a new start of the app: its process-wide singletons begin empty.
		ReflectionHelpers.setStaticField(BitmapPool.class, "instance", null);
		ReflectionHelpers.setStaticField(ScoreDatabase.class, "instance", null);
		ReflectionHelpers.setStaticField(SoundManager.class, "instance", null);
		ReflectionHelpers.setStaticField(TextResources.class, "instance", null);
	}

	@After
	public void leave() {
		if (view != null) {
			view.gameThread.stopRunning();
		}
	}

	/** Launches MainActivity; the licence is showing. */
	protected MainActivity launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = activity.game;
		idle();
		return activity;
	}

	/** Launches, accepts the licence and gives the game its surface: the main menu shows. */
	protected void start() {
		launch();
		click(DialogInterface.BUTTON_POSITIVE);
		DeviceSurface.start(view);
		idle();
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Presses a button of the showing dialog. */
	protected static void click(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(which).performClick();
		idle();
	}

	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			SystemClock.sleep(20);
			idle();
		}
	}

	private void touch(int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A tap, once the view takes taps again (touchDelay ms after the last one). */
	protected void tap(float x, float y) {
		long wait = lastTap + view.touchDelay + 20 - System.currentTimeMillis();
		if (wait > 0) {
			SystemClock.sleep(wait);
		}
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		lastTap = System.currentTimeMillis();
		idle();
	}

	protected void drag(float x1, float y1, float x2, float y2) {
		long wait = lastTap + view.touchDelay + 20 - System.currentTimeMillis();
		if (wait > 0) {
			SystemClock.sleep(wait);
		}
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		touch(MotionEvent.ACTION_UP, x2, y2);
		lastTap = System.currentTimeMillis();
		idle();
	}

	protected static Sprite2 find(List buttons, int code) {
		for (Object b : buttons) {
			if (((Sprite2) b).getCode() == code) {
				return (Sprite2) b;
			}
		}
		throw new AssertionError("no button with code " + code);
	}

	/** Taps the middle of the button with this code. */
	protected void tap(List buttons, int code) {
		android.graphics.Rect r = find(buttons, code).getBounds();
		tap(r.exactCenterX(), r.exactCenterY());
	}
}
