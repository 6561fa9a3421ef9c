/*
 * Supplies UI strings. getText looks up an Android string resource through a static context, and
 * getMessage maps fixed indexes to built-in English texts. The protected constructor and instance
 * methods let a subclass replace these defaults.
 */
package net.fenvato.android;

import android.content.Context;

public class TextResources {
	protected static TextResources instance = null;
	protected static Context context = null;
	protected TextResources() {
	}

	public static String getText (int resourceId) {
		// Returns an empty string until context is assigned.
		if (context != null)
			return context.getString(resourceId);
		else
			return "";
	}

	public int getBackgroundId(int index) {
		// Returns -1 for every index in this base class.
		return -1;
	}

	public String getMessage(int mensaje) {
		String str = "";
		switch (mensaje) {
		case 0: str = "Select"; break;
		case 1: str = "Select level"; break;
		case 2: str = "Select the level to see their highscores"; break;
		case 3: str = "Game mode"; break;
		case 4: str = "Options"; break;
		case 5: str = "Submit score"; break;
		case 6: str = "Press again back button to exit"; break;
		case 7: str = "Loading..."; break;
		case 8: str = "Yes"; break;
		case 9: str = "No"; break;
		case 10: str = "Sound on"; break;
		case 11: str = "Sound off"; break;
		case 12: str = "Music off"; break;
		case 13: str = "Select gamemode to see their highscores"; break;
		case 14: str = "Rank"; break;
		case 15: str = "Level"; break;
		case 16: str = "Player"; break;
		case 17: str = "Score"; break;
		case 18: str = "Not scores founds"; break;
		case 19: str = "Total records"; break;
		case 20: str = "page"; break;
		case 21: str = "Stars"; break;
		case 22: str = "Best score not found"; break;
		case 23: str = "Nick Error: Lenght between 1 and 10"; break;
		case 24: str = "Exit game Yes or Not?"; break;
		case 25: str = "Credits"; break;
		case 26: str = "Close"; break;
		case 27: str = "Difficulty"; break;
		}
		return str;
	}


}
