/*
 * Base class for a puzzle screen drawn inside a GameView: the constructor reads its sizes from the
 * game, picks a random border colour from the static palette, and leaves the board in state 2. The
 * pieces are CardButton objects held in a list; onTouch searches it from the end, and swapPieces
 * exchanges both the screen bounds and the list positions of two pieces. setState reports outcomes
 * back to the game as misses, errors, bonus, time and a next game state, and counts them in ticks
 * and bonusCount. palette, borderColor and shuffleIndex are static, so every board shares them.
 */
package net.fenvato.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.garlelia.android.animals_puzzles_4_kids.R;

public abstract class PuzzleBoard {
    /**
     * Set to 1 during construction and 2 once built; once it is 5, setState accepts only 1 or 2.
     */
    private int state;
    protected GameView game;
    private int ticks;
    /**
     * Position in the array last passed to nextRotated, shared by every board.
     */
    protected static int shuffleIndex;
    private int bonusCount;
    protected int gridSize;
    protected int margin;
    public static int[] palette;
    protected static int borderColor;
    protected Bitmap image;
    protected int baseY;
    protected int offset;
    protected List<CardButton> pieces;
    protected int titleId;
    protected int centerY;
    
    /**
     * Needs a non-null GameView. margin first gets 10 and is then replaced by 4% of the game
     * width, for example round(500*0.04) = 20.
     */
    public PuzzleBoard(GameView gameView) {
        state = 1;
        gridSize = 9;
        offset = 0;
        image = null;
        ticks = 0;
        bonusCount = 0;
        
        margin = 10;
        
        pieces = new ArrayList();
        game = gameView;
        titleId = R.string.puzzle;
        
        margin = Math.round(game.getWidth() * 0.04f);
        
        pieces.clear();
        baseY = game.getBaseY();
        int color = randomIndex(palette.length);
        borderColor = palette[color];
        centerY = Math.round(game.getLightTextHeight());
        state = 2;
    }
    
    public static int getPlacedBonus() {
        return 15;
    }
    
    public abstract int getFaultThreshold();
    
    /**
     * Draws again while the value is in except, at most 30 times, then returns the last draw even
     * if it is excluded. For max 1, randomIndex always gives 0, so except {0} still yields 0.
     */
    public static int pickRandomExcluding(final int max, final int... except) {
        int value = randomIndex(max);
        int attempts = 0;
        while (indexOfValue(except, value) != -1 && attempts < 30) {
            value = randomIndex(max);
            ++attempts;
        }
        return value;
    }
    
    public abstract boolean pickPiece(final CardButton piece);
    
    // shuffles the list while it still starts with the cat image, otherwise steps to the next entry
    public static int nextRotated(final int[] values) {
        // values must be non-empty, and a shuffle changes the caller's array in place. After a
        // shuffle the index restarts at 0, so the new first entry is returned. Otherwise the index
        // wraps: with length 4 and index 3 it becomes 4 % 4 = 0.
        if (R.drawable.cat == values[0]) {
            for (int i = 0; i < values.length; ++i) {
                int idx = randomIndex(values.length);
                int temp = values[i];
                values[i] = values[idx];
                values[idx] = temp;
            }
            shuffleIndex = 0;
        }
        else {
            shuffleIndex = ++shuffleIndex % values.length;
        }
        return values[shuffleIndex];
    }
    
    /**
     * Returns the first matching position, or -1 for a null array or no match.
     */
    public static int indexOfValue(final int[] arr, final int value) {
        if (arr != null) {
            for (int i = 0; i < arr.length; ++i) {
                if (arr[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    /**
     * Centres the foreground on a copy of the background. For a 100x80 background and a 60x80
     * foreground, left = 40/2 = 20 and top = 0. A foreground larger in one direction is placed at
     * 0 there and cropped. A null foreground returns the background object itself.
     */
    public static Bitmap overlayBitmap(final Bitmap background, final Bitmap foreground) {
        if (foreground != null) {
            final Bitmap bmOverlay = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
            final Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(background, new Matrix(), null);
            final int left = (background.getWidth() - foreground.getWidth() > 0) ? (background.getWidth() - foreground.getWidth()) : 0;
            final int top = (background.getHeight() - foreground.getHeight() > 0) ? (background.getHeight() - foreground.getHeight()) : 0;
            canvas.drawBitmap(foreground, left / 2, top / 2, null);
            return bmOverlay;
        }
        return background;
    }
    
    /**
     * Scans from the last piece so later entries win where bounds overlap; only the first hit is
     * clicked.
     */
    public void onTouch(final float x, final float y) {
        for (int i = pieces.size() - 1; i >= 0; --i) {
            final CardButton button = pieces.get(i);
            if (button.contains(x, y)) {
                button.onClick();
                break;
            }
        }
    }
    
    /**
     * MULTIPLY scales each channel by the colour, so white areas take the colour and black stays
     * black; the bitmap is scaled with filtering to fill rect.
     */
    public static void drawTinted(final Canvas canvas, final Bitmap bitmap, final Rect rect, final int color) {
        final PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;
        final BitmapDrawable shaderDrawable = new BitmapDrawable(bitmap);
        shaderDrawable.setColorFilter(color, mode);
        shaderDrawable.setFilterBitmap(true);
        shaderDrawable.setBounds(rect);
        shaderDrawable.draw(canvas);
    }
    
    /**
     * A stroke width of 0 draws a one-pixel hairline; right and bottom are pulled in by 1 to stay
     * inside the rect's exclusive edges.
     */
    public static void drawWhiteFrame(final Canvas canvas, final Rect rect) {
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(0.0f);
        canvas.drawRect(new Rect(rect.left, rect.top, rect.right - 1, rect.bottom - 1), paint);
    }
    
    /**
     * soundIds runs parallel to imageIds; nothing loads if imageId is absent or soundIds is
     * shorter than its position.
     */
    protected static void loadCardSound(final int[] soundIds, final int[] imageIds, final int imageId) {
        final int index = indexOfValue(imageIds, imageId);
        if (index >= 0 && index < soundIds.length) {
            SoundManager.loadSound(soundIds[index], soundIds[index]);
        }
    }
    
    public static int getFaultPenalty() {
        return -10;
    }
    
    public static void drawBorder(final Canvas canvas, final Rect rect) {
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // Integer division: a 480 px canvas gives a width of 2, and a canvas under 200 px gives 0,
        // a hairline.
        paint.setStrokeWidth(canvas.getWidth() / 200);
        paint.setColor(borderColor);
        canvas.drawRect(new Rect(rect.left, rect.top, rect.right - 1, rect.bottom - 1), paint);
    }
    
    /**
     * A bound of zero or less is treated as 3. For bound 4, nextInt(12) % 4 spreads evenly over
     * 0..3 because 12 is a multiple of 4.
     */
    public static int randomIndex(int bound) {
        final Random random = new Random();
        if (bound <= 0) {
            bound = 3;
        }
        if (bound <= 0) {
            throw new IllegalArgumentException("ERROR max <= 0");
        }
        return random.nextInt(bound * 3) % bound;
    }
    
    /**
     * When the game is in state 18, the new state is stored but none of the effects below run.
     * State 3 counts a tick, a miss and the bonus; state 4 also counts bonusCount and an error and
     * plays sound 15.
     */
    public final void setState(final int newState) {
        if (state != 5 || newState == 1 || newState == 2) {
            state = newState;
            if (game.getState() != 18) {
                // Plays the finish sound, and adds time only for game type 0. A miss is counted
                // only for level ids below 16, and the game then moves to state 8.
                if (state == 5) {
                    System.gc();
                    ++ticks;
                    playFinishSound();
                    game.applyBonus();
                    if (game.getGameType() == 0) {
                        game.addTime(getTimeBonus());
                    }
                    final boolean countMiss = game.getCurrentLevelId() < 16;
                    if (countMiss) {
                        game.addMiss();
                    }
                    game.setState(8);
                }
                else if (state == 3) {
                    ++ticks;
                    game.addMiss();
                    game.applyBonus();
                }
                else if (state == 4) {
                    ++bonusCount;
                    ++ticks;
                    game.addMiss();
                    game.addError();
                    game.applyBonus();
                    SoundManager.playSound(15);
                }
            }
        }
    }
    
    public void draw(final Canvas canvas) {
        drawBoard(canvas);
    }
    
    /**
     * Both buttons must be in pieces, since a -1 from indexOf makes set throw; swapping a button
     * with itself changes nothing.
     */
    protected void swapPieces(final CardButton btn1, final CardButton btn2) {
        if (btn1 != null && btn2 != null) {
            final Rect rect = btn1.getBounds();
            btn1.setBounds(btn2.getBounds());
            btn2.setBounds(rect);

            int idx = pieces.indexOf(btn1);
            int idx2 = pieces.indexOf(btn2);
            pieces.set(idx, btn2);
            pieces.set(idx2, btn1);
        }
    }
    
    public abstract void playFinishSound();
    
    public static int getBorderColor() {
        return borderColor;
    }
    
    /**
     * Draws the titleId resource centred horizontally at height centerY.
     */
    public final void drawBoard(final Canvas canvas) {
        game.drawResource(canvas, titleId, canvas.getWidth() / 2, centerY);
    }
    
    public final boolean isState(final int value) {
        return state == value;
    }
    
    /**
     * Returns the list position of the piece whose getIndex matches, or -1.
     */
    protected final int indexOfPieceId(final int pieceId) {
        for (int i = 0; i < pieces.size(); ++i) {
            if (pieceId == pieces.get(i).getIndex()) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Clears only the counters; state and pieces stay as they are.
     */
    protected void reset() {
        ticks = 0;
        bonusCount = 0;
    }
    
    public int getTimeBonus() {
        return 500;
    }
    
    protected final void countMove() {
        ++ticks;
    }
    
    /**
     * Runs two passes, swapping each position with a random other one; because swapPieces also
     * exchanges bounds, the pieces move on screen too.
     */
    protected final void shufflePieces() {
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < pieces.size(); ++j) {
                final int k = pickRandomExcluding(pieces.size(), new int[] { j });
                final CardButton btn1 = pieces.get(j);
                final CardButton btn2 = pieces.get(k);
                swapPieces(btn1, btn2);
            }
        }
    }
    
    static {
        palette = new int[] { Color.CYAN, 0xffde87aa, 0xff80ff80, 0xffffb380, 0xffffdd55, 0xffa05a2c };
        borderColor = Color.BLACK;
        shuffleIndex = 0;
    }
}
