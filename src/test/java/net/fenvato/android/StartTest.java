/*
 * Checks the first start: accepting the licence stores the acceptance, puts an AdView in the ad
 * strip and shows the main menu, while refusing it finishes the activity.
 */
package net.fenvato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;

import com.google.ads.AdView;

import org.junit.Test;

public class StartTest extends GameTest {
	@Test
	public void acceptedLicenceLeadsToTheMainMenu() {
		start();
		assertTrue(activity.getSharedPreferences("eula", Context.MODE_PRIVATE).getBoolean("eula.accepted", false));
		assertTrue(activity.adLayout.getChildAt(0) instanceof AdView);
		assertEquals(0, view.getState());
		// find throws when a code is missing, so these lines assert the menu holds buttons 10, 14
		// and 3.
		find(view.menuButtons, 10);
		find(view.menuButtons, 14);
		find(view.menuButtons, 3);
	}

	@Test
	public void refusedLicenceClosesTheGame() {
		// launch alone leaves the licence dialog showing, so No can be pressed on it.
		launch();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}
}
