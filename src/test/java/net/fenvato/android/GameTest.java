package net.fenvato.android;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.media.SoundPool;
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
import org.robolectric.Shadows;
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
	private long lastTap;
	protected MainActivity activity;
	protected GameView view;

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

	/** Waits until the condition holds between two of the view's frames or state changes. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!holds(condition)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			pause(20);
			idle();
		}
	}

	private boolean holds(BooleanSupplier condition) {
		synchronized (view.getHolder()) {
			return condition.getAsBoolean();
		}
	}

	/** Waits on the wall clock, by which the view spaces its taps (touchDelay ms). */
	protected static void pause(long millis) {
		try {
			Thread.sleep(Math.max(0, millis));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger put down and held. */
	protected void press(float x, float y) {
		pause(lastTap + view.touchDelay + 10 - System.currentTimeMillis());
		touch(MotionEvent.ACTION_DOWN, x, y);
		lastTap = System.currentTimeMillis();
		idle();
	}

	protected void touch(int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	protected void tap(float x, float y) {
		press(x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle();
	}

	protected void drag(float x1, float y1, float x2, float y2) {
		pause(lastTap + view.touchDelay + 10 - System.currentTimeMillis());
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

	protected static AnimatedSprite findGroup(List buttons, int code) {
		for (Object b : buttons) {
			if (b instanceof AnimatedSprite && ((Sprite2) b).getCode() == code) {
				return (AnimatedSprite) b;
			}
		}
		throw new AssertionError("no button group with code " + code);
	}

	/** Whether the game's sound pool has played this sound resource. */
	protected static boolean played(int resId) {
		SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "soundPool");
		return Shadows.shadowOf(pool).wasResourcePlayed(resId);
	}

	/** Opens the menu's play button, then one of the game modes (11 puzzles, 12 time trial). */
	protected void play(int mode) {
		tap(view.menuButtons, 14);
		tap(view.endButtons, mode);
	}

	/** Drags the piece that belongs at position i there, until every piece is in place. */
	protected void solve() {
		PuzzleBoard board = view.board;
		for (int i = 0; i < board.pieces.size(); i++) {
			if (board.pieces.get(i).getIndex() != i) {
				waitFor(() -> board.isState(2));
				int j = board.indexOfPieceId(i);
				drag(board.pieces.get(j).getBounds(), board.pieces.get(i).getBounds());
			}
		}
	}

	protected void drag(Rect from, Rect to) {
		drag(from.exactCenterX(), from.exactCenterY(), to.exactCenterX(), to.exactCenterY());
	}

	/** Taps the middle of the button with this code. */
	protected void tap(List buttons, int code) {
		tap(find(buttons, code));
	}

	protected void tap(Sprite2 button) {
		Rect r = button.getBounds();
		tap(r.exactCenterX(), r.exactCenterY());
	}

	/** Options, then local scores. */
	protected void openLocalScores() {
		tap(view.menuButtons, 10);
		tap(view.extraButtons, 8);
	}
}
