package com.zenretec.ads.utilities;

/**
 * SDK logging through android.util.Log under one tag. Debug messages are written only once the
 * level is Debug; warnings and errors always are. A message given no args is written as it is.
 */
public class Log {

	public enum LogLevel {
		Debug, Warn
	}

	private static final String TAG = "ZenreTecAds";

	/**
	 * Warn by default, so d() and logDebug() write nothing until setLogLevel(Debug) is called.
	 */
	private static LogLevel logLevel = LogLevel.Warn;

	public static void setLogLevel(LogLevel level) {
		logLevel = level;
	}

	public static void d(String message) {
		d(TAG, message);
	}

	public static void d(String tag, String message) {
		if (logLevel == LogLevel.Debug) {
			// String.valueOf writes a null message as "null".
			android.util.Log.d(tag, String.valueOf(message));
		}
	}

	public static void e(String message) {
		android.util.Log.e(TAG, String.valueOf(message));
	}

	public static void w(String format, Object... args) {
		android.util.Log.w(TAG, format(format, args));
	}

	public static void logDebug(String format, Object... args) {
		d(format(format, args));
	}

	public static void logWarn(String format, Object... args) {
		// Same as w().
		w(format, args);
	}

	public static void logError(String format, Object... args) {
		e(format(format, args));
	}

	public static void logException(Exception exception) {
		android.util.Log.e(TAG, String.valueOf(exception), exception);
	}

	public static void logException(Exception exception, String format, Object... args) {
		android.util.Log.e(TAG, format(format, args), exception);
	}

	private static String format(String format, Object... args) {
		// With no args the text is not formatted, so "100%" is written as it is. With args, a
		// format that does not fit is written unformatted.
		return (args == null || args.length == 0) ? format : StringUtils.tryFormatString(format, args);
	}
}
