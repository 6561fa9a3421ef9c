/*
 * Plays level 1 of the individual puzzles on a 3 by 3 board and checks scoring, faults, locking of
 * placed pieces, the results screen and its next and retry buttons. Moves are GameTest drags
 * between piece bounds, and waitFor(board.isState(2)) between moves lets the board settle after a
 * swap before the next drag.
 */
package net.fenvato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import java.util.List;

import net.garlelia.android.animals_puzzles_4_kids.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Individual puzzles: a level from the grid is played, solved and ends on the results. */
public class PuzzleTest extends GameTest {

	/**
	 * Code 15 on the grid opens level 1, so every test here starts on round 1.
	 */
	private void playFirstLevel() {
		start();
		play(11);
		tap(view.resultButtons, 15);
	}

	@Test
	public void solvedPuzzleEndsOnTheResultsWithARecord() {
		playFirstLevel();
		assertEquals(1, view.getState());
		assertEquals(1, view.getRound());
		// difficulty 1 of levelSizes: 3 rows, 3 columns
		assertEquals(9, view.board.pieces.size());
		// solve() drags each misplaced piece to its place until all nine are in order.
		solve();
		waitFor(() -> view.getState() == 18);
		assertTrue(played(R.raw.cat));
		assertTrue(played(R.raw.very_good));
		assertEquals(0, view.errors);
		// Each counted swap adds 15 and a solve with no fault adds 50; e.g. 6 swaps give 15 * 6 +
		// 50 = 140.
		assertEquals(15 * view.misses + 50, view.score);
		assertTrue(view.newRecord);
		assertEquals(3, view.stars);
		assertEquals(view.score, ScoreDatabase.getBestScore(1, 1, 1));
		// The new record fills the burst with 20 particles.
		assertEquals(20, ((List) ReflectionHelpers.getField(view, "particles")).size());

		// Code 6 on the results starts the next round, 2.
		tap(view.gameButtons, 6); // next
		assertEquals(1, view.getState());
		assertEquals(2, view.getRound());
	}

	@Test
	public void resultsOfferRetryAndBackToTheGrid() {
		playFirstLevel();
		solve();
		waitFor(() -> view.getState() == 18);
		PuzzleBoard solved = view.board;
		// Code 7 retries round 1 on a new board with the score back at 0.
		tap(view.gameButtons, 7); // retry
		assertEquals(1, view.getState());
		assertEquals(1, view.getRound());
		assertNotEquals(solved, view.board);
		assertEquals(0, view.score);
		// handleBack opens the exit dialog, and Yes returns to the grid, state 13.
		view.handleBack();
		click(android.content.DialogInterface.BUTTON_POSITIVE);
		assertEquals(13, view.getState());
	}

	@Test
	public void pieceDroppedInItsPlaceLocksAndAWrongSwapIsAFault() {
		playFirstLevel();
		PuzzleBoard board = view.board;
		// A piece dropped where it belongs is locked and scores 15.
		int j = board.indexOfPieceId(0);
		CardButton piece = board.pieces.get(j);
		drag(piece.getBounds(), board.pieces.get(0).getBounds());
		assertSame(piece, board.pieces.get(0));
		assertFalse(piece.isEnabled());
		assertEquals(15, view.score);
		waitFor(() -> board.isState(2));

		// A swap that places neither piece is a fault: -10, the no-no sound.
		int a = -1, b = -1;
		// Starts at 1 because position 0 is now locked; the pair found has neither piece in place
		// and neither belonging in the other's place, so swapping them places neither.
		for (int i = 1; i < 9 && b < 0; i++) {
			for (int k = 1; k < 9; k++) {
				int pi = board.pieces.get(i).getIndex(), pk = board.pieces.get(k).getIndex();
				if (i != k && pi != i && pk != k && pi != k && pk != i) {
					a = i;
					b = k;
					break;
				}
			}
		}
		// a stays -1 if no such pair exists on this shuffle.
		assertTrue(a > 0);
		drag(board.pieces.get(a).getBounds(), board.pieces.get(b).getBounds());
		assertEquals(1, view.errors);
		// The fault takes 10 from the 15 scored before: 15 - 10 = 5.
		assertEquals(5, view.score);
		assertTrue(played(R.raw.no_no));
		waitFor(() -> board.isState(2));

		// A piece dropped on no piece goes back where it was.
		CardButton moved = board.pieces.get(a);
		Rect before = moved.getBounds();
		// The drop point at y = 5 lies above the board, where no piece is.
		drag(before.exactCenterX(), before.exactCenterY(), before.exactCenterX(), 5);
		assertEquals(before, moved.getBounds());
		assertSame(moved, board.pieces.get(a));
		// misses counts the two swaps; the drop on no piece adds none.
		assertEquals(2, view.misses);
	}

	@Test
	public void questionCardShowsTheWholePicture() {
		playFirstLevel();
		PuzzleBoard board = view.board;
		// Pressing the centre of the top-right square of side width / 6 holds the question card:
		// dragging is set while held and cleared on release, and the board is back in state 2.
		int side = view.getWidth() / 6;
		press(view.getWidth() - side / 2, side / 2);
		assertTrue((Boolean) ReflectionHelpers.getField(board, "dragging"));
		touch(android.view.MotionEvent.ACTION_UP, view.getWidth() - side / 2, side / 2);
		assertFalse((Boolean) ReflectionHelpers.getField(board, "dragging"));
		assertTrue(board.isState(2));
	}
}
