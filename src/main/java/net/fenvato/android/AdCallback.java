package net.fenvato.android;

import com.google.ads.AdListener;

/** Callback para los banners de admob. */
final class AdCallback implements AdListener {

	/** Activity principal del juego. */
	final BaseMainActivity activity;

	/** Constructor del objeto realizando asignación de referencia.*/
	AdCallback(final BaseMainActivity mainActivity) {
		super();
		activity = mainActivity;
	}

}
