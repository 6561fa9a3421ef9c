/*
 * Rectangular board cell that draws either a bitmap stretched to its bounds or a centred, shadowed
 * text label, with a frame and border while enabled. Its size comes from its own width and height
 * fields rather than the bitmap. setBounds moves it and rescales the bitmap only on a large size
 * change. The text paint is built and sized on the first text draw and then reused.
 */
package net.fenvato.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

/**
 * Board cell sized by its own width and height; clicks go to the board's pickPiece. It is always
 * created with code 23.
 */
public final class CardButton extends Sprite2 {
	protected PuzzleBoard board = null;
	private int index = -1;
	private int width = 0;
	private int height = 0;
	/**
	 * Read only when textPaint is first built, so later changes have no effect.
	 */
	protected boolean boldText = false;
	/**
	 * -1 means the paint's default size is the starting point.
	 */
	protected int textSize = -1;
	protected Paint textPaint = null;
	public CardButton(GameView gameView, Rect bounds, Bitmap bmp, PuzzleBoard board, int index) {
		// The base constructor calls getWidth while width is still 0, so posX and posY end up as
		// bounds.left and bounds.top clamped inside the view.
		super(gameView, bounds.left, bounds.top, bmp, 23);
		width = bounds.right - bounds.left;
		height = bounds.bottom - bounds.top;
		if (bmp != null) {
			// The stored bitmap is a scaled copy matching the bounds, so draw paints it at the
			// top-left corner without a destination rectangle.
			bitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
		}
		this.board = board;
		this.index = index;
	}

	public final Rect getBounds () {
		return new Rect (Math.round(posX), Math.round(posY), Math.round(posX + width), Math.round(posY + height));
	}

	@Override
	public final void draw (Canvas canvas) {
		Rect bounds = getBounds();
		if (enabled) {
			PuzzleBoard.drawWhiteFrame(canvas, bounds);
		}
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
		} else {
			if (text == null) text = "Error no asignado ni bmp, ni str";
			if (textPaint == null) {
				if (boldText) {
					textPaint = game.createCustomPaint();
					if (textSize == -1) {
						textSize = (int)textPaint.getTextSize();
					}
					textPaint.setTextSize(textSize);
					// Grows one unit at a time until the text height reaches two thirds of the
					// width, e.g. 60 px for a 90 px cell. It never shrinks a larger starting size.
					while (GameView.getTextHeight(textPaint) < width * 2 / 3) {
						textSize++;
						textPaint.setTextSize(textSize);
					}
					textPaint.setColor(PuzzleBoard.getBorderColor());
				} else {
					textPaint = game.createLightPaint();
					if (textSize == -1) {
						textSize = (int)textPaint.getTextSize();
					}
					textPaint.setTextSize(textSize);
					// The light paint stops at half the width instead.
					while (GameView.getTextHeight(textPaint) < width / 2) {
						textSize++;
						textPaint.setTextSize(textSize);
					}
					textPaint.setColor(PuzzleBoard.getBorderColor());
				}
			}
			int h = Math.round(GameView.getTextHeight(textPaint));
			// Uses integer division of width, so a 91 px cell centres at 45.
			float xDst = posX + width / 2 - GameView.measureText(text, textPaint) / 2;
			// The baseline sits a third of the text height below the middle, lowering the glyphs
			// toward the vertical centre.
			float yDst = posY + height / 2 + GameView.getTextHeight(textPaint) / 3;
			// The offset grows with text size, e.g. 70 px text gives 2 px.
			float shadowOffset = h / 35F;
			int currentPaintColor = textPaint.getColor();
			// Dark drop shadow under the text
			textPaint.setColor(Color.DKGRAY);
			canvas.drawText(text, xDst + shadowOffset, yDst + shadowOffset, textPaint);
			textPaint.setColor(currentPaintColor);
			canvas.drawText(text, xDst, yDst, textPaint);
		}
		// The border is drawn last so it sits over the bitmap or text.
		if (enabled) {
			PuzzleBoard.drawBorder(canvas, bounds);
		}
	}

	public final void setBounds(Rect bounds) {
			posX = bounds.left;
			posY = bounds.top;
			int oldWidth = width;
			int oldHeight = height;
			width = bounds.right - bounds.left;
			height = bounds.bottom - bounds.top;
			// At width 100 the bitmap is rescaled only when the old width differs by more than 20.
			// It rescales the current bitmap.
			boolean resized = Math.abs(oldWidth - width) > width / 5 || Math.abs(oldHeight - height) > height / 5;
			if (resized && bitmap != null) {
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
				Log.d("MyResponseButton", "setBounds scaledBitmap::oldWidth=" + oldWidth + " oldHeight=" + oldHeight + " width=" + width + " height=" + height);
			}
	}

	@Override
	public final int getWidth() {
		return width;
	}

	@Override
	public final int getHeight() {
		return height;
	}

	@Override
	public final void onClick() {
		// A disabled cell plays no sound, unlike the base class.
		if (isEnabled()) {
			SoundManager.playSound(10);
			if (board != null)
				board.pickPiece(this);
		}
	}

	public final int getIndex () {
		return index;
	}

	public final String toString () {
		String str = "";
		str += "indice=" + index;
		str += " card=" + board;
		str += " bounds=" + getBounds();
		str += " " + super.toString();
		return str;
	}
}
