package net.fenvato.android;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Listener for pressing OK or CANCEL on alert.
 */
final class NameInputListener implements DialogInterface.OnClickListener {

	/** Activity principal del juego. */
	final BaseMainActivity activity;
	
	/**  EditText to have reference from pressing. */
	private final EditText input;

	/**
	 * Constructor.
	 * 
	 * @param mainActivity The current activity.
	 * @param ip EditText with the nickname.
	 * 
	 */
	NameInputListener(final BaseMainActivity mainActivity, final EditText ip) {
		activity = mainActivity;
		input = ip;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		final String value = input.getText().toString().trim();
		activity.saveNickname(value);

		Toast.makeText(activity.getApplicationContext(), value, Toast.LENGTH_SHORT).show();
	}

}
