/*
 * Checks sending and listing scores locally and online against an HTTP server started from
 * ScoreServer on port 80 before each test and stopped after it. Requests finish off the main
 * thread, so each test waits with waitFor for a toast or a change of state instead of asserting at
 * once. view.scores holds the JSON rows of the online page shown, and page and totalPages track
 * the paging the server reports.
 */
package net.fenvato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import scoreserver.ScoreServer;

/** Local and online scores, with the score server's stand-in on scores.example (127.0.0.1). */
public class ScoresTest extends GameTest {
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Started before every test, so each test begins with the server up unless it stops it
		// itself.
		server = ScoreServer.start(80);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Enters and saves a nickname through the same dialog the player uses.
	 */
	private void nickname(String name) {
		view.showNicknameDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(dialog).getView()).setText(name);
		click(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Polls until the latest toast reads exactly this text.
	 */
	private void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Options, then online highscores: the first page of the chosen difficulty. */
	private void openOnline() {
		tap(view.menuButtons, 10);
		tap(view.extraButtons, 9);
		// Both conditions matter: state 11 alone can come before the rows have arrived.
		waitFor(() -> view.getState() == 11 && view.scores != null);
	}

	@Test
	public void newRecordIsSentFromTheResultsAndListedOnline() throws JSONException {
		start();
		// The toast later shows "Ann", so the spaces are trimmed before the name is sent.
		nickname("  Ann ");
		play(12);
		// Presses count only after the clock has run 600 ms.
		waitFor(() -> view.timerTask.getElapsedMillis() > 600);
		PuzzleBoard board = view.board;
		// One placing swap makes the score 15, the value sent and listed below.
		drag(board.pieces.get(board.indexOfPieceId(0)).getBounds(), board.pieces.get(0).getBounds());
		// A time limit of 0 ends the trial at once, which leads to the results, state 18.
		view.timeLimit = 0;
		waitFor(() -> view.getState() == 18);
		assertTrue(view.newRecord);
		// Code 20 sends the score; the toast confirms name and score.
		tap(view.gameButtons, 20);
		waitForToast("Score saved: Ann 15");

		// Back from the results to the mode screen, then back to the menu, where openOnline
		// starts.
		tap(view.gameButtons, 4);
		tap(view.endButtons, 4);
		openOnline();
		assertEquals("Ann", view.scores.getJSONObject(0).getString("user"));
		assertEquals(15, view.scores.getJSONObject(0).getInt("score"));
	}

	@Test
	public void bestLocalScoreIsSentFromLocalScores() {
		start();
		nickname("Kim");
		ScoreDatabase.saveScore(3, 1, 0, 70, 2);
		// The score sent is 40, from level 5, not the higher 70 of level 3.
		ScoreDatabase.saveScore(5, 1, 0, 40, 1);
		openLocalScores();
		assertEquals(10, view.getState());
		assertEquals(2, view.scoreLines.size());
		// The submit button is enabled only after a delay, so the tap must wait for it.
		waitFor(() -> find(view.gameButtons, 20).isEnabled());
		tap(view.gameButtons, 20);
		waitForToast("Score saved: Kim 40");
	}

	@Test
	public void onlinePagesOfTenOpenByTheNextButton() throws JSONException {
		start();
		// Eleven results of 101 to 111; resetting the toasts means each wait sees only the toast
		// of its own send.
		for (int i = 1; i <= 11; i++) {
			view.sendResult(i, 0, 1, 100 + i);
			waitForToast("Score saved: player1 " + (100 + i));
			ShadowToast.reset();
		}
		openOnline();
		// A page holds ten rows plus a footer, so 11 entries, with the best, 111, first.
		assertEquals(11, view.scores.length()); // ten rows and the footer
		assertEquals(111, view.scores.getJSONObject(0).getInt("score"));
		// Eleven rows at ten a page make 2 pages; code 19 opens the next one.
		waitFor(() -> view.totalPages == 2 && find(view.gameButtons, 19).isEnabled());
		tap(view.gameButtons, 19);
		// Page 2 holds the one remaining row, 101, and the footer.
		waitFor(() -> view.page == 2 && view.scores.length() == 2);
		assertEquals(101, view.scores.getJSONObject(0).getInt("score"));
		// totalPages is cleared and the page count is asked for again; seeing 2 once more while
		// page stays 2 shows the new count does not reset the page shown.
		view.totalPages = 0;
		new ServerTask(view, 1).execute(new Integer[] {4, 0, 1});
		waitFor(() -> view.totalPages == 2);
		assertEquals(2, view.page); // the page count keeps the page shown
		// Back on page 2 returns to page 1, which loads its 11 entries again; back on page 1
		// leaves for options, 16.
		tap(view.gameButtons, 4);
		assertEquals(1, view.page);
		waitFor(() -> view.scores.length() == 11);
		tap(view.gameButtons, 4);
		assertEquals(16, view.getState());
	}

	@Test
	public void aQuitTimeTrialDoesNotHoldBackScores() {
		start();
		play(12);
		waitFor(() -> view.timerTask.getElapsedMillis() > 100);
		// goBack and Yes leave the trial for the menu; its paused clock must not block a later
		// send.
		view.goBack();
		click(DialogInterface.BUTTON_POSITIVE); // its clock stays paused
		assertEquals(0, view.getState());
		view.sendResult(1, 0, 1, 50);
		waitForToast("Score saved: player1 50");
	}

	@Test
	public void pageCountOpensTheScores() {
		start();
		view.sendResult(1, 0, 1, 50);
		waitForToast("Score saved: player1 50");
		// The page count request alone opens the online scores, state 11, with one page.
		new ServerTask(view, 1).execute(new Integer[] {4, 0, 1});
		waitFor(() -> view.getState() == 11 && view.totalPages == 1);
	}

	@Test
	public void withNoServerTheConnectionErrorShows() {
		// Stopped before start, so every request of this test fails.
		server.stop(0);
		start();
		new ServerTask(view, 1).execute(new Integer[] {4, 0, 1});
		// A totalPages of -1 marks the failed request, and the message tells the player.
		waitFor(() -> view.getState() == 11 && view.totalPages == -1);
		assertEquals("Error: Server not response, check your connection", view.message);
		// handleBack returns to options, where code 9 asks for the online scores again and fails
		// with another message.
		view.handleBack();
		tap(view.extraButtons, 9);
		waitFor(() -> view.scores != null);
		assertEquals("Error in http connection", view.message);
	}

	@Test
	public void withNoLocalScoreNothingIsSent() {
		start();
		openLocalScores();
		assertTrue(view.scoreLines.isEmpty());
		// With no local rows the submit button stays disabled; calling submitCurrentScore directly
		// only shows a toast.
		waitFor(() -> !find(view.gameButtons, 20).isEnabled()); // no submit button is shown
		view.submitCurrentScore();
		assertEquals("Best score not found", ShadowToast.getTextOfLatestToast());
	}
}
