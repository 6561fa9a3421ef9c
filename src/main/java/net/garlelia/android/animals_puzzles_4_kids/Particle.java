package net.garlelia.android.animals_puzzles_4_kids;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import net.fenvato.android.BitmapPool;
import net.fenvato.android.GameView;
import net.fenvato.android.LabelSprite;

/**
 * A star of the new-record burst on the results screen. It flies out from where it was made and
 * falls back; once it leaves the screen it is handed to the view, which puts a new one at the top.
 */
public final class Particle extends LabelSprite {

	/** Frames drawn since the burst began. */
	private static int frame = 0;

	private final int startX, startY, speedX, speedY, born;

	public Particle(GameView view, int x, int y) {
		super(view, createStar(view), x, y);
		hideFrame();
		startX = x;
		startY = y;
		born = frame;
		int speed = Math.max(1, view.getWidth() / 40);
		speedX = CardLayouts.randomIndex(speed * 2 + 1) - speed;
		speedY = -CardLayouts.randomIndex(speed * 2 + 1);
	}

	private static Bitmap createStar(GameView view) {
		int side = Math.max(1, view.getWidth() / 16);
		return Bitmap.createScaledBitmap(BitmapPool.getBitmap(R.drawable.star_win), side, side, true);
	}

	@Override
	public final void draw(Canvas canvas) {
		int t = frame - born;
		int x = startX + speedX * t - getWidth() / 2;
		int y = startY + speedY * t + t * t / 2 - getHeight() / 2;
		if (x + getWidth() < 0 || x > view.getWidth() || y > view.getHeight()) {
			view.onSpriteOffScreen(this);
		}
		else {
			setX(x);
			setY(y);
			super.draw(canvas);
		}
	}

	/** Called once a frame, after the frame's particles: the burst moves on by one frame. */
	public static void drawAll(Canvas canvas) {
		frame++;
	}

	/** Starts the burst's clock again. */
	public static void reset() {
		frame = 0;
	}
}
