/*
 * Drives the main menu and the options screen by tapping buttons by their codes, then reads back
 * both the view's state and what the activity stored in its preferences. saved() returns -1 for a
 * key never written, so a match shows that a tap both changed a setting and stored it.
 */
package net.fenvato.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The main menu and the options screen. */
public class MenuTest extends GameTest {

	/**
	 * Reads the activity's own private preferences; -1 means the key was never written.
	 */
	private int saved(String key) {
		return activity.getPreferences(Context.MODE_PRIVATE).getInt(key, -1);
	}

	@Test
	public void menuOpensOptionsAndTheGameModes() {
		start();
		tap(view.menuButtons, 10);
		assertEquals(16, view.getState());
		tap(view.extraButtons, 4);
		assertEquals(0, view.getState());
		tap(view.menuButtons, 14);
		assertEquals(12, view.getState());
		// Code 4 goes back to the menu, state 0, from both options and the mode screen.
		tap(view.endButtons, 4);
		assertEquals(0, view.getState());
	}

	@Test
	public void soundButtonCyclesSoundMusicOffAndSoundOff() {
		start();
		String[] toasts = {"Music off", "Sound off", "Sound on"};
		// The sound button cycles through modes 1, 2 and 0; toasts[(mode + 2) % 3] picks each
		// mode's toast, e.g. mode 1 gives index 0, "Music off", and mode 0 gives index 2, "Sound
		// on".
		for (int mode : new int[] {1, 2, 0}) {
			tap(view.menuButtons, 3);
			assertEquals(mode, SoundManager.getState());
			assertEquals(mode, saved("sonido"));
			assertEquals(toasts[(mode + 2) % 3], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void linkButtonsOpenTheirAddresses() {
		start();
		// Every TextButton on the menu must start a view intent; substring(0, 4) accepts a scheme
		// of either http or https.
		for (Object button : view.menuButtons) {
			if (button instanceof TextButton) {
				tap((TextButton) button);
				Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, intent.getAction());
				assertEquals("http", intent.getData().getScheme().substring(0, 4));
			}
		}
	}

	@Test
	public void optionsChangeTheMusicAndTheDifficulty() {
		start();
		tap(view.menuButtons, 10);
		// findGroup takes the AnimatedSprite with code 8; one tap stores song 1 and changes the
		// title the sound manager reports.
		tap(findGroup(view.extraButtons, 8));
		assertEquals(1, saved("song"));
		assertEquals("Twinkle twinkle little star", view.soundManager.getSongTitle());

		// One tap on group 5 sets difficulty 2, stores it under "dificultad", and the toast names
		// the board it gives: 3 columns, 4 rows.
		tap(findGroup(view.extraButtons, 5));
		assertEquals(2, view.getDifficulty());
		assertEquals(2, saved("dificultad"));
		assertEquals("Difficulty:Hard Columns: 3 Rows: 4", ShadowToast.getTextOfLatestToast());

		// The plain code 8 button opens local scores, state 10, and code 4 there returns to
		// options, 16.
		tap(view.extraButtons, 8);
		assertEquals(10, view.getState());
		tap(view.gameButtons, 4);
		assertEquals(16, view.getState());
	}

	@Test
	public void scoresSwitchListsAnotherDifficulty() {
		start();
		// The two rows differ in their second argument; the list first shows only the first row,
		// and tapping group 2 switches to a list holding only the other.
		ScoreDatabase.saveScore(2, 1, 0, 30, 1);
		ScoreDatabase.saveScore(4, 2, 0, 90, 3);
		openLocalScores();
		assertEquals("2_30_1", view.scoreLines.get(0));
		tap(findGroup(view.gameButtons, 2));
		assertEquals(1, view.scoreLines.size());
		assertEquals("4_90_3", view.scoreLines.get(0));
	}
}
