package net.garlelia.android.animals_puzzles_4_kids;

import net.fenvato.android.GameView;

/**
 * The game's layer over the engine's board: the level pictures, the animals' sounds, the height
 * of the header above the board and the frames a board waits after a swap.
 */
public abstract class CardLayouts extends net.fenvato.android.PuzzleBoard {

	/**
	 * layouts[0] holds the level pictures, the same drawables in the same order as
	 * PuzzleBoard.animalImages. They are listed here because PuzzleBoard's statics are set after
	 * these.
	 */
	public static final int[][] layouts = new int[][] { {
		R.drawable.cat, R.drawable.dog, R.drawable.lion, R.drawable.elephant,
		R.drawable.cow, R.drawable.owl, R.drawable.sheep, R.drawable.mouse,
		R.drawable.horse, R.drawable.monkey, R.drawable.duck, R.drawable.chick,
		R.drawable.bear, R.drawable.pig, R.drawable.goat, R.drawable.frog,
		R.drawable.parrot, R.drawable.bee
	} };

	/** soundIds[0] holds one sound per picture, in the same order. */
	protected static final int[][] soundIds = new int[][] { {
		R.raw.cat, R.raw.dog, R.raw.lion, R.raw.elephant,
		R.raw.cow, R.raw.owl, R.raw.sheep, R.raw.mouse,
		R.raw.horse, R.raw.monkey, R.raw.duck, R.raw.chick,
		R.raw.bear, R.raw.pig, R.raw.goat, R.raw.frog,
		R.raw.parrot, R.raw.bee
	} };

	/** Height of the header above the board: the view's base line. */
	protected int barHeight;

	/** Frames the board still waits after a swap before it takes the next move. */
	protected int touchDelay;

	public CardLayouts(GameView gameView) {
		super(gameView);
		barHeight = baseY;
	}
}
