/*
 * Base clickable sprite holding a bitmap or a text string, placed by a centre point clamped inside
 * the game view. Its code selects what onClick does, mostly switching the game view to a state,
 * and value carries an extra argument for some codes. Subclasses override getWidth, getHeight,
 * draw or onClick, and the constructor's position depends on those overrides.
 */
package net.fenvato.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;


public class Sprite2 {
	protected int code;
	protected Bitmap bitmap = null;
	protected String text = null;
	protected int value = 0;
	protected GameView game;
	public float posX;
	public float posY;

	protected boolean enabled = true;

	public Sprite2 (GameView context, float x, float y, Bitmap bmp, int code) {
		this.game = context;
		bitmap = bmp;
		text = null;
		// Centres on (x, y), then clamps inside the view; a 100 px sprite at x 20 gets posX 0
		// instead of -30. Overrides of getWidth and getHeight run here before subclass fields
		// are set.
		posX = Math.min(Math.max(x - getWidth() / 2, 0), context.getWidth() - getWidth()) ;
		posY = Math.min(Math.max(y - getHeight() / 2, 0), context.getHeight() - getHeight()) ;
		this.code = code;
		this.value = 0;
		this.drawWithGame = true;
	}

	/**
	 * When true, draw goes through GameView.drawTinted. The char constructor sets it false for
	 * plain drawing.
	 */
	boolean drawWithGame = true;

	/**
	 * The byte tag only selects this overload and behaves like the five-argument constructor.
	 */
	public Sprite2 (GameView context, float x, float y, Bitmap bmp, int code, byte tag) {
		this (context, x, y, bmp, code);
	}
	public Sprite2 (GameView context, float x, float y, Bitmap bmp, int code, char tag) {
		this (context, x, y, bmp, code);
		this.drawWithGame = false;
	}

	public Rect getBounds() {
		return new Rect (Math.round(posX), Math.round(posY), Math.round(posX + getWidth()), Math.round(posY + getHeight()));
	}


	public void draw(Canvas canvas) {
		// The source spans the reported size, which is the whole bitmap unless a subclass
		// overrides getWidth or getHeight.
		Rect src = new Rect (0, 0, this.getWidth(), this.getHeight());
		Rect dst = getBounds();
		if (bitmap != null) {
			if (game != null && drawWithGame) {
				GameView.drawTinted(canvas, bitmap, dst);
			} else
				canvas.drawBitmap(bitmap, src, dst, null);
		}
		if (text != null) {
			Paint textPaint = game.createInkPaint();
			float xDst = posX + getWidth() / 2 - GameView.measureText(text, textPaint);
			float yDst = posY + getHeight() / 2;
			canvas.drawText(text, xDst, yDst, textPaint);
		}
	}

	public final void setEnabled (boolean b) {
		enabled = b;
	}

	/**
	 * Bounds are exclusive, so with posX 10 and width 50, px 10 and 60 both miss.
	 */
	public boolean contains (float px, float py) {
		if (px > posX
				&& px < posX + getWidth()
				&& py > posY
				&& py < posY + getHeight()) {
			return true;
		}
		return false;
	}

	public final boolean isEnabled () {
		return enabled;
	}


	public final int getCode() {
		return code;
	}

	public final int getValue () {
		return value;
	}

	public int getWidth() {
		if (bitmap != null) {
			return bitmap.getWidth();
		} else {
			// With no bitmap, the width is the text's measured width in the ink paint and the
			// height is the title height.
			return (int) GameView.measureText(text, game.createInkPaint());
		}
	}

	public int getHeight() {
		if (bitmap != null) {
			return bitmap.getHeight();
		} else {
			return (int) game.getTitleHeight();
		}
	}

	public void onClick () {
		// Enabled clicks play sound 10 and disabled ones play sound 15. Codes without a case, such
		// as 5 or 13, only play the sound.
		if (enabled) {
			SoundManager.playSound(10);
			switch (code) {
			case 1:
				game.setState(1); break;
			case 2:
				game.setState(3); break;
			case 3:
				game.setState(5); break;
			case 4:
				game.handleBack(); break;
			case 6:
				game.setState(7); break;
			case 7:
				game.setState(4); break;
			case 8:
				game.setState(10); break;
			case 9:
				// With more than one game type it goes to state 22; otherwise it resets firstLevel
				// before state 21.
				if (game.getGameTypeCount() > 1)
					game.setState(22);
				else {
					game.resetFirstLevel();
					game.setState(21);
				}
				break;
			case 10:
				game.setState(16); break;
			case 11:
				game.setGameType(1); break;
			case 12:
				game.setGameType(0); break;
			case 14:
				game.setState(12); break;
			case 15:
				// The round is taken from value before state 1 is entered.
				game.setRound(value);
				game.setState(1);
				break;
			case 16:
				game.setState(14);
				break;
			case 17:
				game.setState(15);
				break;
			case 18:
				game.showNicknameDialog();
				break;
			case 19:
				game.nextPage();
				break;
			case 20:
				game.submitCurrentScore();
				break;
			case 21:
				game.nextStage();
				break;
			case 24:
				game.setState(20);
				break;
			case 25:
				// State 11 is entered before the selection is set from value.
				game.setState(11);
				game.setSelection(value);
				break;

			}
		} else {
			SoundManager.playSound(15);
		}
	}
}
