package net.fenvato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.garlelia.android.animals_puzzles_4_kids.R;

import org.junit.Test;

/** Time trial: puzzles against a 60 s clock until it runs out. */
public class TimeTrialTest extends GameTest {

	private void startTrial() {
		start();
		play(12);
		assertEquals(0, view.getGameType());
		assertEquals(1, view.getState());
		// presses count once the clock has run 600 ms
		waitFor(() -> view.timerTask.getElapsedMillis() > 600 && view.timeRemaining < 60000);
	}

	@Test
	public void solvedPuzzleAddsTimeAndTheRoundEndsOnTimeout() {
		startTrial();
		PuzzleBoard first = view.board;
		solve();
		waitFor(() -> view.getHits() == 2);
		assertTrue(view.board != first);
		assertEquals(1, view.getState());
		// 500 ms for each move that placed a piece before the last, and rows x columns x 500
		assertEquals(60000 + 500 * (view.misses - 1) + 9 * 500, view.timeLimit);

		view.timeLimit = view.timerTask.getElapsedMillis(); // the clock runs out
		waitFor(() -> view.getState() == 18);
		assertTrue(played(R.raw.alarm_clock));
		assertTrue(view.newRecord);
		assertEquals(3, view.stars);
		assertEquals(view.score, ScoreDatabase.getBestScore(view.getHits(), 1, 0));
		tap(view.gameButtons, 4);
		assertEquals(12, view.getState());
	}

	@Test
	public void everyThirdPuzzleIsALevelHarder() {
		startTrial();
		view.hits = 3;
		solve();
		waitFor(() -> view.getHits() == 4);
		// difficulty 1 + (4 - 1) / 3 = levelSizes[2]: 4 rows, 3 columns
		assertEquals(12, view.board.pieces.size());
	}
}
