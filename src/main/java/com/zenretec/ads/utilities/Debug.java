package com.zenretec.ads.utilities;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Development checks. A failed assertion is reported through Log and the caller goes on.
 */
public class Debug {

	public static void assertion(boolean condition) {
		assertion(condition, "Assertion failed");
	}

	public static void assertion(boolean condition, String format, Object... args) {
		if (!condition) {
			// A failed check only logs and the caller goes on. Code after an assertion must cope
			// with the condition being false.
			Log.logError(format, args);
		}
	}

	public static void assertNotNull(Object object, String name) {
		// The name is passed as an arg, so a "%" in it is not read as a format.
		assertion(object != null, "'%s' is null", name);
	}

	public static void fail(String message) {
		Log.e(message);
	}

	/**
	 * Shows a dialog to the app's developer.
	 */
	public static void showMessage(Context context, String title, String format, Object... args) {
		// Must run on the UI thread, with a context that can show a window.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(StringUtils.tryFormatString(format, args))
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
