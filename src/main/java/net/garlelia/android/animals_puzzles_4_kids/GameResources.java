/*
 * Maps small integer ids from the shared game code to this app's localized strings and background
 * drawables, with one instance shared through getInstance. Callers pass a message id or a
 * background index and get back resolved text or a resource id. Ids outside the mapped sets yield
 * an empty string or -1.
 */
package net.garlelia.android.animals_puzzles_4_kids;

import android.content.Context;

import net.fenvato.android.TextResources;

public final class GameResources extends TextResources {
	
	/**
	 * The first call creates the shared instance and keeps the context it was given. Later calls
	 * return that same instance and ignore their argument. Because the method is synchronized, two
	 * threads racing on the first call cannot each build an instance.
	 */
	public static synchronized TextResources getInstance(Context appContext) {
		if (instance == null) {
			instance = new GameResources();
			context = appContext;
		}
		
		return instance;
	}
	

	@Override
	public final int getBackgroundId(int index) {
		// -1 is returned for any index other than 0 or 1, so unknown indexes get no drawable id.
		int resId = -1;
		switch (index) {
		case 0:
			resId = R.drawable.bg_logo;
			break;
		case 1:
			resId = R.drawable.bg_butterfly;
			break;
		default:
			break;
		}
		return resId;
	}
	

	@Override
	public final String getMessage(int messageId) {
		String returnMsg = "";
		// The cases are matched by value, not by position, so their order does not matter. Any
		// unlisted id, such as 1002, falls through to the default.
		switch (messageId) {
		case 0:
			returnMsg = getText(R.string.select);
			break;
		case 2:
			returnMsg = getText(R.string.select_level_highscore);
			break;
		case 1:
			returnMsg = getText(R.string.select_level);
			break;
		case 3:
			returnMsg = getText(R.string.game_mode);
			break;
		case 4:
			returnMsg = getText(R.string.options);
			break;
		case 5:
			returnMsg = getText(R.string.submit_score);
			break;
		case 6:
			returnMsg = getText(R.string.press_to_exit);
			break;
		case 7:
			returnMsg = getText(R.string.loading);
			break;
		case 8:
			returnMsg = getText(R.string.yes);
			break;
		case 9:
			returnMsg = getText(R.string.no);
			break;
		case 13:
			returnMsg = getText(R.string.select_gamemode_highscore);
			break;
		case 10:
			returnMsg = getText(R.string.sound_on);
			break;
		case 11:
			returnMsg = getText(R.string.sound_off);
			break;
		case 12:
			returnMsg = getText(R.string.music_off);
			break;

		case 14:
			returnMsg = getText(R.string.rank);
			break;
		case 15:
			returnMsg = getText(R.string.level);
			break;
		case 16:
			returnMsg = getText(R.string.user);
			break;
		case 17:
			returnMsg = getText(R.string.score);
			break;
		case 18:
			returnMsg = getText(R.string.not_scores);
			break;
		
		case 19:
			returnMsg = getText(R.string.total_record);
			break;
		case 20:
			returnMsg = getText(R.string.page);
			break;
		case 21:
			returnMsg = getText(R.string.stars);
			break;
		case 22:
			returnMsg = getText(R.string.best_score_not_found);
			break;
		case 23:
			returnMsg = getText(R.string.nick_error);
			break;
		case 24:
			returnMsg = getText(R.string.exit_game);
			break;
		case 25:
			returnMsg = getText(R.string.credits);
			break;
		case 26:
			returnMsg = getText(R.string.close);
			break;
		case 27:
			returnMsg = getText(R.string.difficulty);
			break;

		case 1000:
			returnMsg = getText(R.string.animals);
			break;
		case 1001:
			returnMsg = getText(R.string.numbers);
			break;

		case 1003:
			returnMsg = getText(R.string.alphabet);
			break;
		case 1004:
			returnMsg = getText(R.string.colors);
			break;
		case 1005:
			returnMsg = getText(R.string.shapes);
			break;
			
		case 1006:
			returnMsg = getText(R.string.random);
			break;

		default:
			returnMsg = "";
			break;
		}
		return returnMsg;
	}

}
