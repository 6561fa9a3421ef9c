/*
 * Checks the rules under the rounds directly: rateStars on given values, record keeping, the board
 * size of levels past the size table, and the ScoreDatabase queries. stars() writes game type,
 * score, hits and errors onto the view and returns what rateStars sets.
 */
package net.fenvato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import net.garlelia.android.animals_puzzles_4_kids.PuzzleGameView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules that the rounds rest on: stars, records, board sizes and the score queries. */
public class RulesTest extends GameTest {

	private int stars(int gameType, int score, int hits, int errors) {
		view.gameType = gameType;
		view.score = score;
		view.hits = hits;
		view.errors = errors;
		view.rateStars();
		return view.stars;
	}

	@Test
	public void starsFollowHitsAndFaults() {
		start();
		play(11);
		tap(view.resultButtons, 15); // a 3 x 3 board: 4500 ms a puzzle, 2 faults a hit
		// A score of 0 gives 0 stars. In game type 1 stars fall with faults: 0 gives 3, 1 gives 2,
		// 2 or more give 1. In type 0 they follow hits: 2 give 3, 1 gives 2, 0 gives 1.
		assertEquals(0, stars(1, 0, 1, 0));
		assertEquals(3, stars(1, 10, 1, 0));
		assertEquals(2, stars(1, 10, 1, 1));
		assertEquals(1, stars(1, 10, 1, 2));
		assertEquals(1, stars(1, 10, 1, 9));
		assertEquals(3, stars(0, 10, 2, 0));
		assertEquals(2, stars(0, 10, 1, 0));
		assertEquals(1, stars(0, 10, 0, 0));
	}

	@Test
	public void aLowerScoreKeepsTheRecord() {
		start();
		ScoreDatabase.saveScore(1, 1, 1, 5000, 3);
		play(11);
		tap(view.resultButtons, 15);
		// Solving this 3 by 3 board scores far below 5000, so newRecord stays false and the stored
		// best is kept.
		solve();
		waitFor(() -> view.getState() == 18);
		assertFalse(view.newRecord);
		assertEquals(5000, ScoreDatabase.getBestScore(1, 1, 1));
	}

	@Test
	public void levelsPastTheTableTakeItsLastSize() {
		start();
		net.garlelia.android.animals_puzzles_4_kids.PuzzleBoard board =
				new net.garlelia.android.animals_puzzles_4_kids.PuzzleBoard((PuzzleGameView) view, 12);
		assertEquals(49, board.pieces.size());
	}

	@Test
	public void scoreQueries() {
		// Only the database is opened here; this test never launches the activity.
		ScoreDatabase.init(RuntimeEnvironment.getApplication());
		// An empty database gives -1 for a best score and null for the top summary.
		assertEquals(-1, ScoreDatabase.getBestScore(1, 0, 1));
		assertNull(ScoreDatabase.getTopScoreSummary(1, 0));
		for (int level = 1; level <= 9; level++) {
			// Levels 1 to 9 get 10 * level points and level % 3 stars, e.g. level 4 gets 40 points
			// and 1 star.
			ScoreDatabase.saveScore(level, 0, 1, 10 * level, level % 3);
		}
		// Saving level 2 again replaces its row even with a lower score, so its best becomes 5,
		// not 20.
		ScoreDatabase.saveScore(2, 0, 1, 5, 1); // replaces the row of level 2
		ScoreDatabase.saveScore(4, 1, 1, 99, 3); // another difficulty
		assertEquals(5, ScoreDatabase.getBestScore(2, 0, 1));
		// The top summary is the row with the highest score, written as level_score_stars.
		assertEquals("9_90_0", ScoreDatabase.getTopScoreSummary(1, 0));
		assertEquals(Arrays.asList("2_5_1", "3_30_0", "4_40_1", "5_50_2", "6_60_0", "7_70_1", "8_80_2"),
				ScoreDatabase.getScoreList(1, 0, 2));
		// queryScores with true lists by score, highest first, three rows.
		assertEquals(Arrays.asList("9_90_0", "8_80_2", "7_70_1"), ScoreDatabase.queryScores(1, 0, 1, 3, true));
		assertEquals("4_40_1", ScoreDatabase.getScoreSummary(1, 0, 4));
	}
}
