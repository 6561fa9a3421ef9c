/*
 * Shows a license dialog on each showEula call until it is accepted, reading its text from the
 * EULA asset and storing acceptance in the private eula preferences file. Accepting sets the flag
 * through EulaAcceptListener, while refusing or cancelling finishes the activity. The last dialog
 * created stays in a static field so isDialogShowing can report on it.
 */
package net.fenvato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.Display;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public final class EulaDialog {
    static AlertDialog dialog = null;
    /**
     * Swallows close errors. Null is allowed when the stream was never opened.
     */
    private static void closeQuietly(Closeable closeableResource) {
        try {
            if (closeableResource != null) {
                closeableResource.close();
            }
        } catch (IOException e) {
        }
    }

    public static boolean isDialogShowing() {
    	if (dialog != null) {
    		return dialog.isShowing();
    	} else
    		return false;
    }

    /**
     * Returns true only when the license was already accepted. False means the dialog was just
     * shown, and the outcome arrives through the listeners.
     */
    public static boolean showEula(Activity activity) {
    	boolean eulaMostrado = false;
        final SharedPreferences preferences = activity.getSharedPreferences("eula", Activity.MODE_PRIVATE);
        if (!preferences.getBoolean("eula.accepted", false)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("License");
            builder.setCancelable(true);
            builder.setPositiveButton("Accept", new EulaAcceptListener(preferences, activity));
            builder.setNegativeButton("Refuse", new EulaRefuseListener(activity));
            builder.setOnCancelListener(new EulaCancelListener(activity));
            builder.setMessage(loadEulaText(activity));

            dialog = builder.create();

            dialog.show();
            Display display = activity.getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            // Sized after show to the full display width and 85% of its height, e.g. 1920 gives
            // 1632.
            dialog.getWindow().setLayout( width, Math.round(height * 0.85F));
        } else {
        	eulaMostrado = true;
        }
        return eulaMostrado;
    }

    public static boolean isEulaAccepted(Activity activity) {
    	final SharedPreferences preferences = activity.getSharedPreferences("eula", Activity.MODE_PRIVATE);
    	return preferences.getBoolean("eula.accepted", false);
    }

    /**
     * Each line keeps a trailing newline. An IOException yields empty text, and the dialog still
     * appears.
     */
    private static CharSequence loadEulaText(Activity activity) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(activity.getAssets().open("EULA")));
            String line;
            final StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) {
                buffer.append(line).append('\n');
            }
            return buffer;
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }
}
