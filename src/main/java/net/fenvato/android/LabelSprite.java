/*
 * Sprite that draws a white frame around its bounds unless hideFrame was called. Its text paint is
 * the light paint, grown until it fills the sprite's width.
 */
package net.fenvato.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class LabelSprite extends Sprite {
	/**
	 * -1 when the sprite is built from a position instead of bounds.
	 */
	protected int id = -1;

	private boolean showFrame = true;

	public final void hideFrame() {
		showFrame = false;
	}

	public LabelSprite(GameView context, Bitmap bitmap, int x, int y) {
		super(context, bitmap, null, x, y);
		id = -1;

	}

	public LabelSprite(GameView context, Bitmap bitmap, int id, Rect bounds) {
		super(context, bitmap, bounds);
		this.id = id;
	}

	@Override
	public void draw (Canvas canvas) {
		if (showFrame) {
			PuzzleBoard.drawWhiteFrame(canvas, getBounds());
		}
		super.drawAt(canvas, getX(), getY());
	}

	@Override
	public final Paint createPaint() {
		Paint paint = view.createLightPaint();
		// -1 means the paint's default size is the starting point. The grown size stays in
		// textSize, so later calls start from it.
		if (textSize == -1) {
			textSize = (int) paint.getTextSize();
		}
		paint.setTextSize(textSize);
		// Grow the text until it fills two thirds of the width
		while (GameView.getTextHeight(paint) < getWidth() * 2 / 3) {
			textSize++;
			paint.setTextSize(textSize);
		}
		paint.setColor(PuzzleBoard.getBorderColor());
		return paint;
	}
}
