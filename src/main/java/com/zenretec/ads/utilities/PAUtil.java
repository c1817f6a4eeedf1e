/*
 * Collects static helpers used across the ad code: reading and writing app-private files and
 * Properties, reading an HTTP response body, building an email Intent, hex-encoding bytes,
 * formatting and parsing RFC 3339 timestamps, mapping screen density to a device family label, and
 * resolving the game id. The game id comes from a value set through setUserGameId, otherwise from
 * the PA_GAMEID meta-data on the context's activity and then on the application. If none is found
 * it falls back to "0" after a warning through Debug.showMessage. Many helpers log failures and
 * return null or false rather than throwing.
 */
package com.zenretec.ads.utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class PAUtil {
	/**
	 * Set by setUserGameId; while it is non-null it overrides any manifest value, and being static
	 * it lasts for the life of the process.
	 */
	private static String userGameId;
	private static final String DEFAULT_GAME_ID = "0";

	/**
	 * Returns null when the file is missing, cannot be opened or lacks the key. Load errors are
	 * only logged, and the lookup still runs afterward.
	 */
	public static String getProperty(Context ctx, String strSettingsFileName, String strBufferKey) {
		// Read the value from the properties file saved in the memory of the device.
		String strProperty = null;
		Properties mProperties = new Properties();
		InputStream mInputStream = null;
		// getFileStreamPath points into the app-private files directory, which is where
		// openFileInput reads from.
		File file = ctx.getFileStreamPath(strSettingsFileName);
		if (file.exists()) {
			try {
				Log.d(strSettingsFileName + " already exists");
				mInputStream = ctx.openFileInput(strSettingsFileName);
			} catch (FileNotFoundException e) {
				Log.d("File not found");
				Log.logException(e);
			}

			if (mInputStream != null) {
				try {
					mProperties.load(mInputStream);
				} catch (IOException e) {
					Log.d("Couldn't load " + strSettingsFileName);
					Log.logException(e);
				} finally {
					try {
						mInputStream.close();
					} catch (IOException e) {
						Log.logException(e);
					}
				}

				if (mProperties != null) {
					strProperty = mProperties.getProperty(strBufferKey);
				}
			} else {
				Log.d("Input stream for " + strSettingsFileName + " is null");
			}
		} else {
			Log.d(strSettingsFileName + " doesn't exists");
		}
		return strProperty;
	}

	/**
	 * Appends each line plus the line separator, so a non-empty body always ends with a separator
	 * and an empty body gives "". Any read error returns null instead.
	 */
	public static String getResponseString(HttpURLConnection aUrlConnection) {
		String strContent = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(aUrlConnection.getInputStream()));

			String line;
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				strContent = strContent + line + NL;
			}

			// Close the streams
			reader.close();

		} catch (Exception ex) {
			Log.d("Empty string");
			strContent = null;
			Log.logException(ex);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException exc) {
					Log.logException(exc);
				}
			}
		}

		Log.d("Response string : " + strContent);
		return strContent;
	}

	// Generates a file on SD card.
	public static void generateNoteOnSD(Context context, String sFileName, String sBody) {
		try {
			// Writes into a Notes folder in the external storage root, creating it if needed. The
			// file is overwritten, and a "Saved" toast confirms success.
			File root = new File(Environment.getExternalStorageDirectory(), "Notes");
			if (!root.exists()) {
				root.mkdirs();
			}
			File noteFile = new File(root, sFileName);
			FileWriter writer = new FileWriter(noteFile);
			try {
				writer.append(sBody);
				writer.flush();
			} finally {
				writer.close();
			}
			Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Log.logException(e);
		}
	}

	/**
	 * Replaces any earlier contents of the app-private file, because MODE_PRIVATE does not append.
	 * Returns false when opening, writing or closing fails. A null context throws
	 * IllegalArgumentException, which the IOException handler does not catch.
	 */
	public static boolean writeData(Context context, String fileName, String data) {
		boolean success = true;
		FileOutputStream fos = null;
		try {
			if (context != null) {
				fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			} else {
				throw new IllegalArgumentException("Context is null");
			}
			fos.write(data.getBytes());
		} catch (IOException exc) {
			Log.logError("Unable to write data to '%s': %s", fileName, exc.getMessage());
			success = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException exc) {
					Log.logError("Unable to write data to '%s': %s", fileName, exc.getMessage());
					success = false;
				}
			}
		}
		return success;
	}

	/**
	 * Returns the file text with a line separator after every line, or null when the file cannot
	 * be opened, read or closed. A null context throws out, as in writeData.
	 */
	public static String readData(Context context, String fileName) {
		String result = null;
		FileInputStream fis = null;
		try {
			if (context != null) {
				fis = context.openFileInput(fileName);
			} else {
				throw new IllegalArgumentException("Context is null");
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			StringBuffer buffer = new StringBuffer();
			String line;
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				buffer.append(line).append(NL);
			}
			result = buffer.toString();
		} catch (IOException exc) {
			Log.logError("Unable to read data from '%s': %s", fileName, exc.getMessage());
			result = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException exc) {
					Log.logError("Unable to read data from '%s': %s", fileName, exc.getMessage());
					result = null;
				}
			}
		}
		return result;
	}

	/**
	 * Stores the Properties in the format getProperty loads, replacing the file; failures are only
	 * logged.
	 */
	public static void writeProperties(Context context, String strFileName, Properties mProperties) {
		try {
			FileOutputStream fos = context.openFileOutput(strFileName, Context.MODE_PRIVATE);
			try {
				mProperties.store(fos, null);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			Log.d("Exception occurred unable to write the data to file");
			Log.logException(e);
		}
	}

	public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// EXTRA_CC takes a string array, as EXTRA_EMAIL does; a missing cc stays null.
		intent.putExtra(Intent.EXTRA_CC, (cc == null) ? null : new String[] { cc });
		// The message/rfc822 type limits the chooser to apps that handle email.
		intent.setType("message/rfc822");
		return intent;
	}

	/**
	 * Emits two lowercase hex digits per byte, high nibble first. The shift works on the
	 * sign-extended int, so the 0x0F mask is needed: for byte 0xFF (-1), -1 >>> 4 is 0x0FFFFFFF,
	 * which masks to 15 and gives 'f'. The low nibble 15 gives another 'f', so {0x0A, 0xFF}
	 * becomes "0aff".
	 */
	public static String convertToHex(byte[] data) {
		StringBuffer buf = new StringBuffer();
		for (byte aData : data) {
			int halfbyte = (aData >>> 4) & 0x0F;
			int two_halfs = 0;
			// The body runs exactly twice, because two_halfs is 0 at the first check and 1 at the
			// second, which ends the loop.
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9))
					buf.append((char) ('0' + halfbyte));
				else
					buf.append((char) ('a' + (halfbyte - 10)));
				halfbyte = aData & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	/**
	 * format3339(false) gives the date, the time with milliseconds and a zone offset, which is the
	 * form dateForTimestampInRFC3339Format parses.
	 */
	public static String getTimestampInRFC339Format() {
		Time now = new Time();
		now.set(System.currentTimeMillis());
		return now.format3339(false);
	}

	public static Date dateForTimestampInRFC3339Format(String timestamp) {
		// Parses only with milliseconds and an ISO 8601 zone such as +00:00 or Z, as
		// getTimestampInRFC339Format gives. Input without them fails and returns null.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Date result;
		try {
			result = format.parse(timestamp);
		} catch (ParseException e) {
			Log.logException(e);
			result = null;
		}
		return result;
	}

	public static String getDeviceFamily(Context context) {
		String deviceFamily;
		if (context != null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Only low, medium and high densities are told apart; any other value, such as
			// extra-high, reports Android-mdpi.
			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				deviceFamily = "Android-ldpi";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				deviceFamily = "Android-mdpi";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				deviceFamily = "Android-hdpi";
				break;
			default:
				deviceFamily = "Android-mdpi";
				break;
			}
		} else {
			throw new IllegalArgumentException("Context is null");
		}
		return deviceFamily;
	}

	public static void setUserGameId(String gameId) {
		userGameId = gameId;
	}

	/**
	 * Needs a non-null context once no override is set. The context's class name is used as the
	 * activity name, so activity meta-data is found only when the context is that activity.
	 */
	public static String getGameId(Context context) {
		String result;
		if (userGameId != null) {
			Log.w("Overriden game id: %s", userGameId);
			result = userGameId;
		} else {
			String packageName = context.getPackageName();
			String className = context.getClass().getName();
			PackageManager pm = context.getPackageManager();

			// Trying to get game id from the activity's metadata
			try {
				ComponentName componentName = new ComponentName(packageName, className);
				ActivityInfo info = pm.getActivityInfo(componentName, android.content.pm.PackageManager.GET_META_DATA);
				Bundle metaData = info.metaData;
				if (metaData != null) {
					// A missing key makes value null, so toString throws and the catch sets result
					// to null, which moves the lookup on to the application meta-data.
					Object value = metaData.get(PAAdProperties.PA_GAMEID);
					result = value.toString();
				} else {
					result = null;
				}
			} catch (Exception exc) {
				result = null;
				Log.logError("Unable to get game id from the activity data in manifest: %s", exc.getMessage());
			}

			// Trying to get game id from the application's metadata
			if (result == null) {
				try {
					ApplicationInfo info = pm.getApplicationInfo(packageName, android.content.pm.PackageManager.GET_META_DATA);
					Bundle metaData = info.metaData;
					if (metaData != null) {
						Object value = metaData.get(PAAdProperties.PA_GAMEID);
						result = value.toString();
					} else {
						result = null;
					}
				} catch (Exception exc) {
					result = null;
					Log.logError("Unable to get game id from the manifest: %s", exc.getMessage());
				}
			}

			// No game id - use the default game id
			if (result == null) {
				// The warning appears on every call that finds no id, because the default is not
				// cached.
				showWarningMessage(context);
				result = DEFAULT_GAME_ID;
			}
		}
		return result;
	}

	private static void showWarningMessage(Context context) {
		String message = "Unable to get AdKit game id from the manifest file.\n" +
				"Please, add the following metadata into your manifest file:\n\n" +
				"<application .. >\n" +
				"\t<meta-data android:name=\"" + PAAdProperties.PA_GAMEID + "\" android:value=\"YOU_GAME_ID\" />\n" +
				"</application>\n\n" +
				"Default game id \"%s\" is used.";
		Debug.showMessage(context, "Error", message, DEFAULT_GAME_ID);
	}
}
