package net.fenvato.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

/** Clase auxiliar para activar el modo pantalla completa. */
public final class FullscreenHelper {

	/** Activa pantalla completa si la preferencia "fullscreen_mode" lo indica (por defecto sí).
	 * @param activity Activity principal del juego.
	 **/
	public static void applyFullscreen(final Activity activity) {
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		final boolean value = sharedPref.getBoolean("fullscreen_mode", true);
		if (value) {
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
			final Window w = activity.getWindow();
			w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

}
