/*
 * Plain-drawn image button with code 22 that opens its URL through the game view when enabled.
 * Disabled clicks make no sound.
 */
package net.fenvato.android;

import android.graphics.Bitmap;

public final class TextButton extends Sprite2 {
	private String url;


	public TextButton(GameView context, float x, float y, Bitmap img, String url) {
		super(context, x, y, img, 22, (char)0);
		this.url = url;
	}

	public final void onClick() {
		if (isEnabled()) {
			SoundManager.playSound(10);
			if (url != null) {
				game.openUrl(url);
		}
	}
	}

}
