/*
 * Runs one picture-swap puzzle. An animal picture is blended onto a background, scaled to the
 * board, cut into a rows-by-columns grid of tile buttons, and shuffled so that no tile starts in
 * place. The player picks a tile, drags it and releases it over another enabled tile. The two
 * tiles then swap list positions and bounds, tiles that land in place are disabled, and time and
 * moves are credited. A state machine shared with the superclass drives input: state 2 accepts
 * picks, states 3 and 4 count touchDelay frames down in draw, and state 5 follows once the puzzle
 * is solved. Holding the question tile shows the whole picture until release.
 */
package net.garlelia.android.animals_puzzles_4_kids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import net.fenvato.android.BitmapPool;
import net.fenvato.android.CardButton;
import net.fenvato.android.LabelSprite;
import net.fenvato.android.SoundManager;

/**
 * Tile list positions double as grid cells. A tile is in place when its position in pieces equals
 * its own index, and tiles in place are disabled so they can no longer be picked.
 */
public final class PuzzleBoard extends CardLayouts {
    

	// {rows, columns} per level
	protected static final int levelSizes[][] = new int[][] {
		{3, 2},
		{3, 3},
		{4, 3},
		{4, 4},
		{5, 4},
		{5, 5},
		{6, 5},
		{6, 6},
		{7, 6},
		{7, 7}
	};
    
	
	/**
	 * Searched by indexOfValue with animalIndex to pick the sound from soundIds[0] that plays on
	 * solving, and passed to loadCardSound. getAnimalImage wraps indexes into this array.
	 */
	public static final int animalImages[] = {
		R.drawable.cat, R.drawable.dog, R.drawable.lion, R.drawable.elephant,
		R.drawable.cow, R.drawable.owl, R.drawable.sheep, R.drawable.mouse,
		R.drawable.horse, R.drawable.monkey, R.drawable.duck, R.drawable.chick,
		R.drawable.bear, R.drawable.pig, R.drawable.goat, R.drawable.frog,
		R.drawable.parrot, R.drawable.bee
	};
	
	/**
	 * Holds the same entries as animalImages. The constructor without an animal argument takes its
	 * picture from this array through nextRotated.
	 */
	protected static int animalIds[] = new int[] {
		R.drawable.cat, R.drawable.dog, R.drawable.lion, R.drawable.elephant,
		R.drawable.cow, R.drawable.owl, R.drawable.sheep, R.drawable.mouse,
		R.drawable.horse, R.drawable.monkey, R.drawable.duck, R.drawable.chick,
		R.drawable.bear, R.drawable.pig, R.drawable.goat, R.drawable.frog,
		R.drawable.parrot, R.drawable.bee
	};
	
	private Bitmap boardBitmap;
	/**
	 * An index into levelSizes, clamped to its last entry by startLevel.
	 */
	protected int level = 1;
	private int margin, boardWidth, boardHeight, cellWidth, cellHeight;
	private int animalIndex = -1;
	private LabelSprite questionTile = null;
	/**
	 * True from a touch on the question tile until onRelease. While it is set, draw shows the
	 * whole picture instead of the tiles.
	 */
	private boolean dragging = false;
	private CardButton firstPicked = null, secondPicked = null;
	private int firstIndex = -1, secondIndex = -1;
	/**
	 * Home bounds of the picked tile, saved before dragging moves it. A release over no tile uses
	 * them to put the tile back, and swapPieces uses them to hand that cell to the other tile.
	 */
	private Rect pickedRect = null;
	/**
	 * Once set, this stays true. It stops the solve sound and the time credit from repeating, and
	 * it sends draw to state 5.
	 */
	private boolean finished = false;
	protected int rows = 3, columns = 3;
	

	
	
	public PuzzleBoard(PuzzleGameView gameView, int animalIndex, int levelIndex) {
		super(gameView);
		// composeBoard must run before startLevel, because it sets margin, boardWidth and
		// boardHeight, which buildTiles uses to size the cells.
		boardBitmap = composeBoard(BitmapPool.loadUncached(animalIndex));
		startLevel(animalIndex, levelIndex);
	}
	

	public PuzzleBoard(PuzzleGameView gameView, int levelIndex) {
		super(gameView);
		this.animalIndex = nextRotated(animalIds);
		boardBitmap = composeBoard(BitmapPool.loadUncached(animalIndex));
		startLevel(animalIndex, levelIndex);
	}
	
	
	
	private Bitmap composeBoard(Bitmap tile) {
		// Example: a 1000x600 view with a 100-pixel bar gives a margin of 20 and a 960x460 board.
		margin = Math.round(game.getWidth() * 0.02f);
		boardWidth = game.getWidth() - margin * 2;
		boardHeight = game.getHeight() - barHeight - margin * 2;
		
		Bitmap background = BitmapPool.getBitmap(R.drawable.bg_puzzle);
		Bitmap blended = overlayBitmap(background, tile);
		Bitmap scaled = Bitmap.createScaledBitmap(blended, 
				Math.round(boardWidth), Math.round(boardHeight), true);
		return scaled;
	}
	

	private void startLevel(int animalIndex, int levelIndex) {

		// set level
		if (levelIndex < levelSizes.length) {
			// Indexes past the table, such as 12, clamp to 9, the 7x7 level.
			level = levelIndex;
		}
		else {
			level = levelSizes.length - 1;
		}
		rows = getRows(level);
		columns = getColumns(level);
		reset();
		// This must follow reset, which clears animalIndex to -1.
		this.animalIndex = animalIndex;

		// setup question tile
		Rect cardRect = new Rect(game.getWidth() * 5 / 6, 0, 
				game.getWidth(), game.getWidth() / 6);
		// Example: a width of 900 gives the top-right square (750,0,900,150), which the inset of
		// 20 on each side shrinks to 110x110.
		cardRect.inset(game.getWidth() / 45, game.getWidth() / 45); // margins
        Bitmap tempBack = BitmapPool.getBitmap(R.drawable.question);
        int cardWidth = cardRect.width(), cardHeight = cardRect.height();
        Bitmap cardBack = Bitmap.createScaledBitmap(tempBack, cardWidth, cardHeight, true);
		questionTile = new LabelSprite(game, cardBack, animalIndex, cardRect);
		questionTile.hideFrame();

		// setup soundOnCard
		loadCardSound(soundIds[0], animalImages, this.animalIndex);
		buildTiles();
		shufflePieces();
		
		// reshuffle until no tile is in its correct place
		while (countMismatched() <= rows * columns - 1) {
			// countMismatched disables each tile it finds in place, so every tile is enabled again
			// before the next shuffle.
			enableAllTiles();
			shufflePieces();
		}

	}
	

	private static void drawTint(Canvas canvas, Rect destRect, int tintColor) {
		Paint p = new Paint();
		p.setColor(tintColor);
		p.setStyle(Paint.Style.FILL);
		// Alpha 150 of 255 leaves the tile partly visible under the tint.
		p.setAlpha(150);
		canvas.drawRect(destRect, p);
	}
	

	public static int getRows(int level) {
		if (level < levelSizes.length) {
			return levelSizes[level][0];
		}
		else {
			// Levels past the table reuse its last size, so getRows(12) is 7.
			return levelSizes[levelSizes.length - 1][0];
		}
		
	}
	

	public static int getColumns(int level) {
		if (level < levelSizes.length) {
			return levelSizes[level][1];
		}
		else {
			return levelSizes[levelSizes.length - 1][1];
		}
		
	}
	

    public static int getAnimalImage(int index) {
        // Wraps with modulo, so index 20 gives the third entry, lion.
        return animalImages[index % animalImages.length];
    }
    
    
	private Rect getBoardRect() {
		int left = Math.round(margin);
		// Integer cell sizes can leave the table a little narrower than the board: a 960-pixel
		// board over 7 columns gives 137-pixel cells and a 959-pixel table.
		int tableWidth = cellWidth * columns;
		int tableHeight = cellHeight * rows;
		return new Rect(left, barHeight + left, tableWidth + left, 
				tableHeight + barHeight + left);
	}
	

	private void enableAllTiles() {
		for (int i = 0; i < pieces.size(); i++) {
			CardButton card = pieces.get(i);
			card.setEnabled(true);
		}
	}
	
    
    private int countMismatched() {
    	int totalBad = 0;
    	for (int i = 0; i < pieces.size(); i++) {
    		CardButton card = pieces.get(i);
    		// Besides counting, this disables every tile it finds in place, which is how solved
    		// cells stop taking picks. It never re-enables a tile.
    		if (i != card.getIndex()) {
    			totalBad++;
    		}
    		else {
    			card.setEnabled(false);
    		}
    	}
    	return totalBad;
    }
    
    
	private void buildTiles() {
        float x = 0, y = barHeight + margin;
        int index = 0;
        // Integer division: any leftover pixels of boardWidth or boardHeight go unused.
        cellWidth = boardWidth / columns;
        cellHeight = boardHeight / rows;
        for (int row = 0; row < rows; row++) {
        	for (int col = 0; col < columns; col++) {
        		
        		// destination rect of the tile
        		int l = Math.round(x), t = Math.round(y);
        		int r = Math.round(cellWidth + x), b = Math.round(cellHeight + y);
        		Rect dest = new Rect(l, t, r, b);
        		// Shifts the tile right by the margin to match the left edge of getBoardRect. The
        		// top already includes the margin through y.
        		dest.offset(Math.round(margin), 0);
        		x += cellWidth;
        		Bitmap bitmap = Bitmap.createBitmap(boardBitmap, 
        			Math.round(col * cellWidth - 0.5f), 
        			Math.round(row * cellHeight - 0.5f), 
        			Math.round(cellWidth), Math.round(cellHeight), null, true);
        		
        		// build button
        		CardButton button = new CardButton(game, dest, bitmap, this, index);
        		pieces.add(button);
        		
        		index++;
        	}
        	x = 0;
        	y += cellHeight;
        }
        
        
        
	}

    @Override
    public final void onTouch(float x, float y) {
    	if (!questionTile.contains(x, y)) {

            // select last fronts
            for (int i = pieces.size() - 1; i >= 0; i--) {
            	CardButton button = pieces.get(i);
            	if (button.contains(x, y)) {
            		button.onClick();
            		return;
            	}
            }
    	}
    	else {
    		dragging = true;
    	}

    } 

	@Override
	public final void draw(Canvas canvas) {
		super.draw(canvas);
		
		// after a swap (state 3 or 4), wait before accepting input again
		if (isState(3) || isState(4)) {
			touchDelay--;
			if (touchDelay <= 0) {
				if (!finished) {
					// Returning to state 2 clears the finished swap's picks and resets the
					// two-frame delay for the next swap.
					setState(2);
		        	firstIndex = -1;
		        	secondIndex = -1;
		        	firstPicked = null;
		        	secondPicked = null;
		        	pickedRect = null;
		        	touchDelay = 2;
				}
				else {
					setState(5);
				}
			}
		}
		
		if (questionTile != null) {
	    	questionTile.draw(canvas);
		}
		if (!dragging) {
	    	for (int i = 0; i < pieces.size(); i++) {
	    		CardButton button = pieces.get(i);
	    		if (!button.isEnabled()) { // disabled tiles first, so enabled ones draw on top
	    			button.draw(canvas);
	    		}
	    	}
	    	for (int i = 0; i < pieces.size(); i++) {
	    		CardButton button = pieces.get(i);
	    		if (button.isEnabled()) {
	    			button.draw(canvas);
	    		}
	    	}
	    	
	    	// draw picked
	    	if (firstPicked != null) {
	    		// The picked tile is drawn again after the others so the dragged tile stays on
	    		// top, then it is greyed.
	    		firstPicked.draw(canvas);
	            drawTint(canvas, firstPicked.getBounds(), Color.GRAY);
	    	}
	    	
	    	// draw correct/bad selection
	        if (firstPicked != null && secondPicked != null) {
                // A picked tile gets a red tint when indexOfPieceId of its id differs from that
                // id.
                int firstCorrect = indexOfPieceId(firstPicked.getIndex()), 
                	secondCorrect = indexOfPieceId(secondPicked.getIndex());
                if (firstCorrect != firstPicked.getIndex()) {
                	drawTint(canvas, firstPicked.getBounds(), Color.RED);
                }
                if (secondCorrect != secondPicked.getIndex()) {
                	drawTint(canvas, secondPicked.getBounds(), Color.RED);
                }
	        }
		}
		else {
			drawBoardImage(canvas);
		}
		
    	drawBorder(canvas);
	}

    @Override
    protected final void swapPieces(CardButton firstPick, CardButton secondPick) {
    	if (pickedRect != null && secondPick != null && firstPick != null) {
    		// firstPick sits wherever it was dragged, so its home cell comes from pickedRect
    		// rather than from its current bounds.
    		firstPick.setBounds(secondPick.getBounds());
    		secondPick.setBounds(pickedRect);
            int indexOne = pieces.indexOf(firstPick), indexTwo = pieces.indexOf(secondPick);

            // Swapping the list slots keeps each list position equal to its grid cell, which
            // countMismatched relies on.
            pieces.set(indexOne, secondPick);
            pieces.set(indexTwo, firstPick);
    	}
    	else {
    		super.swapPieces(firstPick, secondPick);
    	}
    	
    }

	@Override
	public final boolean pickPiece(CardButton pickedCard) {
		int index = pickedCard.getIndex();
		// A pick is taken only in state 2 and only when no tile is already picked. Otherwise it is
		// ignored, but true is still returned.
		if (isState(2)) {
	    	if (firstPicked == null) {
            	firstIndex = index;
            	CardButton thisCard = null;
            	for (int i = 0; i < pieces.size(); i++) {
            		thisCard = pieces.get(i);
            		if (index == thisCard.getIndex()) {
            			break;
            		}
            	}
            	firstPicked = thisCard;
            	// The bounds are saved here, before dragPicked moves the tile.
            	pickedRect = firstPicked.getBounds();
	    	}
		}
    	return true;
	}     
	

	public final boolean dragPicked(float x, float y) {
		if (firstPicked != null && isState(2)) {
			Rect oldBounds = firstPicked.getBounds();
			// Centres the tile on the pointer at its own size: a 100x80 tile at (300,200) gets
			// (250,160,350,240).
			Rect bounds = new Rect((int) x - oldBounds.width() / 2, 
					(int) y - oldBounds.height() / 2, 
					(int) x + oldBounds.width() / 2, 
					(int) y + oldBounds.height() / 2);
	    	firstPicked.setBounds(bounds);
		}
    	return true;
	}     
	

	@Override
	protected final void reset() {
		super.reset();
		animalIndex = -1;
    	firstIndex = -1;
    	secondIndex = -1;
    	firstPicked = null;
    	secondPicked = null;
    	pickedRect = null;
    	// Two frames of delay in state 3 or 4 before draw accepts input again.
    	touchDelay = 2;
    	setState(2);
	}
	

	public final void drawBoardImage(Canvas canvas) {
		// Scales the whole composed picture into the board rectangle. This is shown while the
		// question tile is held.
		Rect source = new Rect(0, 0, boardBitmap.getWidth(), boardBitmap.getHeight());
        canvas.drawBitmap(boardBitmap, source, getBoardRect(), null);
	}

	
    public final boolean onRelease(float x, float y) {
    	dragging = false;
    	
		// find selected
        CardButton secondPick = null;
        // Finds the topmost enabled tile under the pointer, skipping the dragged tile because it
        // also lies under the pointer.
        for (int i = pieces.size() - 1; i >= 0; i--) {
            CardButton thisBtn = pieces.get(i);
            if (thisBtn.contains(x, y) && thisBtn.isEnabled()) {
            	if (firstPicked != null && firstPicked.equals(thisBtn)) {
            		continue;
            	}
            	secondPick = thisBtn;
            	break;
            }
        }
        
    	if (firstPicked != null && isState(2)) {
    		
    		if (secondPick == null) {
    			// With no target, the tile snaps back to its saved cell and the pick is dropped.
    			firstPicked.setBounds(pickedRect);
    			firstPicked = null;
    			pickedRect = null;
    			return true;
    		}
    		
    		if (firstPicked != null && firstPicked.equals(secondPick)) {
    			return true;
    		}

    		secondPicked = secondPick;

    		// swap cell images and positions
	    	swapPieces(firstPicked, secondPicked);
	
	    	// determine match
	        if (firstPicked != null && secondPicked != null) {
	        	// puzzle solved
	        	if (countMismatched() == 0) {
	        		if (!finished) {
                        // The animal's position in animalImages chooses its sound from
                        // soundIds[0].
                        int correctIndex = indexOfValue(animalImages, animalIndex);
	        			SoundManager.playSound(soundIds[0][correctIndex]);
	        		}
	        		finished = true;
	            	// Once the puzzle is solved, every tile is disabled, which ends picking.
	            	for (int i = pieces.size() - 1; i >= 0; i--) {
	            		CardButton thisCard = pieces.get(i);
	            		thisCard.setEnabled(false);
	            	}
	        	}
	        	
	        	
	        	// match 
                int firstCorrect = indexOfPieceId(firstPicked.getIndex()), 
                	secondCorrect = indexOfPieceId(secondPicked.getIndex());
                // When indexOfPieceId confirms neither tile, state 4 follows with no reward.
                // Otherwise the confirmed tiles are disabled, 500 is added to the time unless
                // finished, and state 3 follows. Both states wait touchDelay frames in draw.
                if (firstCorrect != firstPicked.getIndex() && secondCorrect != secondPicked.getIndex()) {
                	setState(4);
                }
                else {
                	// one is correct

                	if (firstCorrect == firstPicked.getIndex()) { // good
                		firstPicked.setEnabled(false);
                	}
                	if (secondCorrect == secondPicked.getIndex()) { // good
                		secondPicked.setEnabled(false);
                	}
            		countMove();
	        		if (!finished) {
	        			game.addTime(500);
	        		}
                	setState(3);
                }
	        }

    	}
    	
    	return true;
    }

	
	@Override
	public final int getTimeBonus() {
		// Example: a 3x2 board gives 3000, and a 7x7 board gives 24500.
		return rows * columns * 500;
	}
	

	public final void drawBorder(Canvas canvas) {
        Rect tableRect = getBoardRect();
        Paint rim = new Paint();
        rim.setStyle(Paint.Style.STROKE);
        // Integer division: a 1080-wide canvas gives a 5-pixel rim.
        rim.setStrokeWidth(canvas.getWidth() / 200);
        rim.setColor(borderColor);
        canvas.drawRect(tableRect, rim);
	}

    
    @Override
    public final int getFaultThreshold() {
		// Integer division: a 3x2 board gives 1, and a 7x7 board gives 12.
		return rows * columns / 4;
	}

	@Override
	public final void playFinishSound() {
		// Id 18 is the slot that MusicManager loads with the very_good clip.
		SoundManager.playSound(18);
	}
	
}
