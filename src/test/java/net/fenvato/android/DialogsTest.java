/*
 * Checks three dialogs: the nickname prompt, the credits text and the loading progress dialog.
 * Each test first calls start(), so the licence is already accepted and the main menu shows before
 * any dialog opens. Each dialog is reached through Robolectric's latest-dialog shadow, so every
 * check must come right after the call that showed it.
 */
package net.fenvato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The nickname, credits and loading dialogs. */
public class DialogsTest extends GameTest {

	/**
	 * Each call opens a new nickname dialog, whose custom view is the text field itself, so each
	 * use of the returned field belongs to a different dialog.
	 */
	private EditText nicknameField() {
		view.showNicknameDialog();
		return (EditText) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	@Test
	public void nicknameIsSavedTrimmedAndCancelKeepsIt() {
		start();
		assertEquals("player1", nicknameField().getText().toString());
		// The spaces around the name are there so the saved value proves the input is trimmed.
		nicknameField().setText("  Bo ");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Bo", view.getPlayerNickname());
		// Cancel must leave the nickname saved by the earlier dialog unchanged.
		nicknameField().setText("Other");
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Bo", view.getPlayerNickname());
	}

	@Test
	public void creditsShowTheCreditsAndClose() throws Exception {
		start();
		activity.showCreditsDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The expected text is read from the CREDITS asset, so the check follows whatever that
		// file holds.
		String credits = new String(activity.getAssets().open("CREDITS").readAllBytes());
		assertEquals(credits, Shadows.shadowOf(dialog).getMessage().toString());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(activity.dialogShown);
	}

	@Test
	public void loadingDialogCountsToAHundredAndCloses() {
		start();
		activity.showDialog(0);
		assertTrue(activity.progressDialog.isShowing());
		// waitFor polls under the view's holder lock until the dialog closes by itself; its
		// progress must then read 100.
		waitFor(() -> !activity.progressDialog.isShowing());
		assertEquals(100, activity.progressDialog.getProgress());
	}
}
