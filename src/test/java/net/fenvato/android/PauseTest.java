/*
 * Checks pausing and resuming a round: the back and menu keys open an exit dialog, leaving the
 * activity pauses the round and stops the game thread, and coming back asks again. key() sends a
 * full down and up pair through the activity and then runs the main looper, so dialogs and toasts
 * exist before the next assertion.
 */
package net.fenvato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Pausing a round, leaving the game and coming back, and the back key on the menu. */
public class PauseTest extends GameTest {

	private void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	@Test
	public void backWhilePlayingAsksToExit() {
		start();
		play(11);
		// Code 15 opens level 1 from the grid, so the round is an individual puzzle.
		tap(view.resultButtons, 15);
		key(KeyEvent.KEYCODE_BACK);
		// The exit dialog puts the view in state 2; No returns to state 1 and Yes to the grid,
		// state 13.
		assertEquals(2, view.getState());
		assertEquals("Exit game Yes or Not?", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, view.getState());
		key(KeyEvent.KEYCODE_BACK);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(13, view.getState());
	}

	@Test
	public void menuKeyPausesTheClockAndYesLeavesATimeTrialForTheMenu() {
		start();
		play(12);
		// Waiting until the clock has run makes the frozen reading below a real stop, not an
		// unstarted clock.
		waitFor(() -> view.timerTask.getElapsedMillis() > 300);
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(2, view.getState());
		// The first wait lets the pause take hold; the elapsed time must then stay the same over a
		// further 400 ms.
		pause(150);
		int elapsed = view.timerTask.getElapsedMillis();
		pause(400);
		assertEquals(elapsed, view.timerTask.getElapsedMillis());
		click(DialogInterface.BUTTON_POSITIVE);
		// In a time trial Yes leads to the menu, state 0, not to the grid.
		assertEquals(0, view.getState());
	}

	@Test
	public void leavingPausesTheRoundAndComingBackAsks() {
		start();
		play(12);
		waitFor(() -> view.timeRemaining < 60000);
		// Pausing and stopping the activity must put the round in state 2 and stop the game
		// thread.
		controller.pause().stop();
		assertEquals(2, view.getState());
		assertFalse(view.gameThread.isRunning());
		// Coming back shows a dialog again, and No resumes play in state 1.
		controller.restart().start().resume();
		idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, view.getState());
		int left = view.timeRemaining;
		// timeRemaining must keep falling after No, which proves the clock runs again.
		waitFor(() -> view.timeRemaining < left); // the clock runs on
		controller.pause().stop().destroy();
		// Destroying the activity must clear the SoundManager singleton.
		assertNull(SoundManager.getInstance());
	}

	@Test
	public void backOnTheMenuWarnsFirstThenLeaves() {
		start();
		// The first back on the menu only warns with a toast, and the activity keeps running; the
		// second one finishes it.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("Press again back button to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}
}
