/*
 * Checks the level grid reached by play(11): six tiles a page, which tiles are locked, their score
 * labels and stars, and paging with the forward and back buttons. tiles() picks the LabeledTile
 * entries out of view.resultButtons, since that list also holds the paging and back buttons.
 */
package net.fenvato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.garlelia.android.animals_puzzles_4_kids.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The game-mode screen and the level grid of individual puzzles. */
public class GridTest extends GameTest {

	/**
	 * Keeps the tiles in list order, which is the order of their level numbers on the page.
	 */
	private List<LabeledTile> tiles() {
		List<LabeledTile> tiles = new ArrayList<>();
		for (Object b : view.resultButtons) {
			if (b instanceof LabeledTile) {
				tiles.add((LabeledTile) b);
			}
		}
		return tiles;
	}

	@Test
	public void gridShowsSixLevelsAndLocksThoseNotReached() {
		start();
		// A saved row for level 1 with 200 points and 3 stars makes level 1 played, so the grid
		// enables it and the level after it, and locks the rest.
		ScoreDatabase.saveScore(1, 1, 1, 200, 3);
		play(11);
		assertEquals(13, view.getState());
		List<LabeledTile> tiles = tiles();
		assertEquals(6, tiles.size());
		for (int i = 0; i < 6; i++) {
			assertEquals(i + 1, tiles.get(i).getValue());
			assertEquals(i < 2, tiles.get(i).isEnabled()); // played, and the one after it
		}
		assertEquals("200", ReflectionHelpers.getField(tiles.get(0), "label"));
		assertEquals(3, (int) ReflectionHelpers.getField(tiles.get(0), "stars"));
		// A level that was never played shows the label "0".
		assertEquals("0", ReflectionHelpers.getField(tiles.get(1), "label")); // never played

		// A tap on a locked tile leaves the grid showing and plays the no_no sound.
		tap(tiles.get(2)); // locked
		assertEquals(13, view.getState());
		assertTrue(played(R.raw.no_no));
		tap(view.resultButtons, 14); // the first page's back button
		assertEquals(12, view.getState());
	}

	@Test
	public void gridPagesForwardAndBack() {
		start();
		play(11);
		// Code 16 pages forward and 17 back; with six a page, the first tiles read 1, 7 and 13,
		// and the last page ends on level 18.
		tap(view.resultButtons, 16);
		assertEquals(7, tiles().get(0).getValue());
		tap(view.resultButtons, 16);
		assertEquals(13, tiles().get(0).getValue());
		assertEquals(18, tiles().get(5).getValue());
		// The last page has no forward button.
		for (Object b : view.resultButtons) {
			assertFalse(((Sprite2) b).getCode() == 16);
		}
		tap(view.resultButtons, 17);
		assertEquals(7, tiles().get(0).getValue());
		tap(view.resultButtons, 17);
		// Two steps back return to the first page, whose code 14 button leads to state 12, the
		// mode screen play(11) passed through.
		tap(view.resultButtons, 14);
		assertEquals(12, view.getState());
	}
}
