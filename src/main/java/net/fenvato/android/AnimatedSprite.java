/*
 * Sprite that shows one bitmap from a list of frames. On each click it steps to the next frame and
 * passes that frame index to a game setting chosen by its code. The frame index lives in the
 * inherited value field, so getValue reports the current frame. Drawing and hit testing use the
 * size the base class reports.
 */
package net.fenvato.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.List;

public final class AnimatedSprite extends Sprite2 {
	private List frames;
	public AnimatedSprite (GameView context, float x, float y, List frames, int code, int iniFrame) {
		super(context, x, y, (Bitmap)frames.get(1), code, (byte)0);
		this.frames = frames;
		// value doubles as the frame index that draw and onClick read.
		this.value = iniFrame;
		}

	public final void draw (Canvas canvas) {
		Rect src = new Rect (0, 0, ((Bitmap)frames.get(value)).getWidth(), ((Bitmap)frames.get(value)).getHeight());
		Rect dst = new Rect (Math.round(posX), Math.round(posY), Math.round(posX + getWidth()), Math.round(posY + getHeight()));
		if (game != null && drawWithGame) {
			GameView.drawTinted(canvas, ((Bitmap)frames.get(value)), dst);
		} else
			canvas.drawBitmap(((Bitmap)frames.get(value)), src, dst, null);
	}

	public final boolean contains (float px, float py) {
		if (px > posX
				&& px < posX + getWidth()
				&& py > posY
				&& py < posY + getHeight()) {
			return true;
		}
		return false;
	}


	@Override
	public final void onClick() {
		// Cycle to the next frame before applying its index
		value = ++value % frames.size();
		// A disabled sprite still advances its frame but only plays sound 15. With 3 frames, value
		// 2 wraps to 0.
		if (isEnabled()) {
			SoundManager.playSound(10);
			// Codes other than 1 to 6 and 8 change nothing beyond the frame and the sound.
			switch (getCode()) {
			case 1:
				game.setTheme(value);
				break;
			case 2: game.setSubLevel(value);
				break;
			case 3: game.setSoundMode(value);
				break;
			case 4: game.setLevelGroup(value);
				break;
			case 5:
				game.setDifficulty(value);
				break;
			case 6:
				game.setOption(value);
				break;
			case 8: game.selectSong(value);
			}
		} else {
			SoundManager.playSound(15);
		}


}

}
