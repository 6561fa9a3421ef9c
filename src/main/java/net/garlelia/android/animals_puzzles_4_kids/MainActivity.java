package net.garlelia.android.animals_puzzles_4_kids;

import android.os.Bundle;

import net.fenvato.android.BaseMainActivity;
import net.fenvato.android.EulaDialog;

/**
 * The start: lays out the game view under the ad strip, applies the saved sound settings and shows
 * the licence on the first start.
 */
public final class MainActivity extends BaseMainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		resources = GameResources.getInstance(this);
		super.onCreate(savedInstanceState);
		PuzzleGameView view = new PuzzleGameView(this);
		game = view;
		gameLayout.addView(view);
		view.applySettings(this);
		EulaDialog.showEula(this);
	}

	@Override
	public void onGameEvent(String level, int gameMode, int difficulty, String score) {
		game.sendResult(Integer.parseInt(level), gameMode, difficulty, Integer.parseInt(score));
	}
}
