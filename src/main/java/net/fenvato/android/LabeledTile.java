/*
 * Level tile drawn plainly, since the char tag turns off tinting, with its level number at the
 * top-left and a star rating and label below it. Its value holds the level, and code 20 submits
 * the score for that level instead of taking the base action.
 */
package net.fenvato.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class LabeledTile extends Sprite2 {
	private String label;
	private int stars;
	public LabeledTile(GameView context, float x, float y, Bitmap bmp, int code, int level, String label, int stars) {
		super(context, x, y, bmp, code, (char)0);
		value = level;
		this.label = label;
		this.stars = stars;
	}

	@Override
	public final void draw (Canvas canvas) {
		super.draw(canvas);

		Paint paint = game.createInkPaint();
		canvas.drawText(value + "", Math.round(posX - getWidth() * 0.02f), Math.round(posY + getHeight() * 0.02f), paint);
		game.drawStarsLabel(canvas,  stars,
			Math.round(posX + getWidth() * 0.2f), Math.round(posY + getHeight() * 0.95f), Math.round(getWidth() * 0.6f), Math.round(getHeight() * 0.25f));
		String title = label;
		// The label is centred horizontally at 110% of the height, below the tile.
		canvas.drawText(title, posX + getWidth() / 2 - GameView.measureText(label, paint) / 2, Math.round(posY + getHeight() * 1.1), paint);
	}


	@Override
	public final void onClick() {
		if (code == 20) {
			game.submitScore(value);
		} else
			super.onClick();
	}
}
