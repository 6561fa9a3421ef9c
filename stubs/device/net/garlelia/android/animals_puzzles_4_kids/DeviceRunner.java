/*
 * The device's part for a person playing here, not the game's code: Robolectric hosts the app, and
 * this runner does what a phone does around it. It launches MainActivity on a portrait screen,
 * gives the game its surface (DeviceSurface), and reads typed lines from standard input:
 *   tap X Y | drag X1 Y1 X2 Y2 | key back | key menu | dialog yes | dialog no | text WORD
 *   home | wait MS | shot FILE | quit
 * After each line it prints the game's state; it prints each toast and each dialog as they appear.
 * Coordinates are the game view's. Start it with stubs/device/play.sh (see the README).
 */
package net.garlelia.android.animals_puzzles_4_kids;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.fenvato.android.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSurface.class, qualifiers = "w480dp-h800dp-port-mdpi")
public class DeviceRunner {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private GameView view;
	private DeviceSurface.Holder surface;
	private int toastsShown, dialogsShown;
	private long lastTouch;

	@Test
	public void play() throws IOException {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = activity.game;
		settle(100);
		surface = DeviceSurface.start(view);
		settle(200);
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+");
			try {
				if (w[0].equals("quit")) {
					break;
				} else if (w[0].equals("tap")) {
					touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
					touch(MotionEvent.ACTION_UP, w[1], w[2]);
				} else if (w[0].equals("drag")) {
					touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
					touch(MotionEvent.ACTION_MOVE, w[3], w[4]);
					touch(MotionEvent.ACTION_UP, w[3], w[4]);
				} else if (w[0].equals("key")) {
					int code = w[1].equals("menu") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK;
					activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
					activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				} else if (w[0].equals("dialog")) {
					((AlertDialog) ShadowDialog.getLatestDialog()).getButton(w[1].equals("yes")
							? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
				} else if (w[0].equals("text")) {
					View field = Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
					((EditText) field).setText(line.trim().substring(5));
				} else if (w[0].equals("home")) {
					home();
				} else if (w[0].equals("wait")) {
					settle(Long.parseLong(w[1]));
				} else if (w[0].equals("shot")) {
					shot(w[1]);
				} else if (!w[0].isEmpty()) {
					System.out.println("? " + line);
				}
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
			settle(200);
			report();
		}
		activity.finish();
	}

	/** Home pressed, the game's surface gone; then the game opened again and its surface back. */
	private void home() {
		controller.userLeaving().pause().stop();
		for (SurfaceHolder.Callback callback : new ArrayList<>(surface.getCallbacks())) {
			callback.surfaceDestroyed(surface);
		}
		settle(200);
		controller.restart().start().resume();
		DeviceSurface.start(view);
	}

	/** A finger on the view; a new touch comes no sooner than the game takes one. */
	private void touch(int action, String x, String y) {
		if (action == MotionEvent.ACTION_DOWN) {
			sleep(lastTouch + ReflectionHelpers.<Integer>getField(view, "touchDelay") + 20 - System.currentTimeMillis());
		}
		MotionEvent event = MotionEvent.obtain(0, 0, action, Float.parseFloat(x), Float.parseFloat(y), 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		lastTouch = System.currentTimeMillis();
	}

	/** Lets the game run for a while: its frames, clock and server answers come in. */
	private void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper();
			sleep(Math.min(20, end - System.currentTimeMillis()));
		} while (System.currentTimeMillis() < end);
		ShadowLooper.idleMainLooper();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(Math.max(0, millis));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void report() {
		List<Toast> toasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsShown < toasts.size(); toastsShown++) {
			System.out.println("toast: " + ReflectionHelpers.getField(Shadows.shadowOf(toasts.get(toastsShown)), "text"));
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsShown < dialogs.size(); dialogsShown++) {
			Dialog d = dialogs.get(dialogsShown);
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
				System.out.println("dialog: " + Shadows.shadowOf((AlertDialog) d).getTitle() + " / "
						+ Shadows.shadowOf((AlertDialog) d).getMessage());
			} else {
				System.out.println("dialog: " + Shadows.shadowOf(d).getTitle());
			}
		}
		System.out.println("state " + view.getState());
	}

	/** The screen: the activity's window with the game's surface in its place. */
	private void shot(String file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		canvas.drawColor(Color.BLACK);
		root.draw(canvas);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		synchronized (surface) {
			if (surface.frame != null) {
				canvas.drawBitmap(surface.frame, at[0], at[1], null);
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("shot " + file);
	}
}
