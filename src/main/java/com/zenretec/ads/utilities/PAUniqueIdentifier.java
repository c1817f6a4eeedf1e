/*
 * Provides three hex MD5 device identifiers, each computed lazily and cached in a static field: a
 * random id persisted so it survives restarts, the hashed Settings.Secure ANDROID_ID, and the
 * hashed Wi-Fi MAC address. The persisted id is read from a file in the external storage root,
 * with the "ZenreTecAds" Preferences as a fallback. When no id is found, a random UUID is hashed
 * and written, to external storage first and to internal storage if that fails. Failures are
 * logged and produce null rather than an exception.
 */
package com.zenretec.ads.utilities;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.UUID;

public class PAUniqueIdentifier {
	/**
	 * Serves as both the external file name and the Preferences key, so both stores hold the id
	 * under one name.
	 */
	private static final String KEY_DEVICE_INDENTIFIER = "PP_DEVICE_ID";

	/**
	 * These are cache fields, but a null result is not stored, so a failed lookup is retried on
	 * the next call.
	 */
	private static String uID;
	private static String androidID;
	private static String macID;

	public static String uniqueDeviceId(Context context) {
		if (uID == null) {
			uID = generateUniqueId(context);
		}
		return uID;
	}

	public static String systemAndroidID(Context context) {
		if (androidID == null) {
			androidID = generateAndroidId(context);
		}
		return androidID;
	}

	public static String deviceMacID(Context context) {
		if (macID == null) {
			macID = generateMacId(context);
		}
		return macID;
	}

	private static String generateUniqueId(Context context) {
		// Storage is checked first so that the same id is returned across process restarts.
		String result = readUniqueIDFromMemory(context);
		// Generate a new id only if none is stored yet
		if (result == null) {
			// Hash a randomly generated UUID and store it
			UUID uniqueID = UUID.randomUUID();
			result = uniqueID.toString();
			if ((result == null) || (result.trim().length() == 0)) {
				result = null;
			} else {
				try {
					// The 36-character UUID text is hashed to 16 MD5 bytes, which convertToHex
					// turns into a 32-character lowercase id.
					MessageDigest digest = MessageDigest.getInstance("MD5");
					if (digest != null) {
						byte[] code = digest.digest(result.getBytes());
						result = PAUtil.convertToHex(code);
						// The id is returned only if it could be stored somewhere. If both writes
						// fail, the method returns null and the next call generates a fresh UUID.
						boolean succeed = writeUniqueIDToMemory(context, result);
						if (!succeed) {
							result = null;
						}
					} else {
						result = null;
					}
				} catch (Exception exc) {
					Log.logError("Unable to generate unique device id: %s", exc.getMessage());
					result = null;
				}
			}
		}
		return result;
	}

	private static String generateAndroidId(Context context) {
		String result = null;
		try {
			// ANDROID_ID is hashed rather than returned raw, and a null or blank value leaves the
			// result null.
			String systemID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if ((systemID == null) || (systemID.trim().length() == 0)) {
				result = null;
			} else {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				if (digest != null) {
					byte[] code = digest.digest(systemID.getBytes());
					result = PAUtil.convertToHex(code);
				}
			}
		} catch (Exception exc) {
			Log.logError("Unable to get android id: %s", exc.getMessage());
			result = null;
		}
		return result;
	}

	private static String generateMacId(Context context) {
		String result = null;
		try {
			WifiManager manager = Global.getWifiManager(context);
			if (manager != null) {
				WifiInfo info = manager.getConnectionInfo();
				if (info != null) {
					// The MAC text is hashed the same way. If the address is null, getBytes throws
					// and the catch returns null.
					String address = info.getMacAddress();
					MessageDigest digest = MessageDigest.getInstance("MD5");
					if (digest != null) {
						byte[] code = digest.digest(address.getBytes());
						result = PAUtil.convertToHex(code);
					}
				}
			}
		} catch (Exception exc) {
			Log.logError("Unable to get device mac address: %s", exc.getMessage());
			result = null;
		}
		return result;
	}

	private static String readUniqueIDFromMemory(Context context) {
		String result = null;
		try {
			// Internal storage is read only when the external read throws, for example when
			// storage is unmounted or the file is absent. A null returned without an exception
			// skips that fallback and leads to a new id being generated.
			result = readFromExternalMemory();
		} catch (Exception exc) {
			Log.logError("Unable to read unique id from external storage: %s", exc.getMessage());
			result = null;
			try {
				result = readFromInternalMemory(context);
			} catch (Exception exc2) {
				Log.logError("Unable to read unique id from internal storage: %s", exc2.getMessage());
				result = null;
			}
		}
		return result;
	}

	private static String readFromInternalMemory(Context context) {
		Preferences prefs = Preferences.open(context, "ZenreTecAds");
		return prefs.getString(KEY_DEVICE_INDENTIFIER);
	}

	private static String readFromExternalMemory() throws IOException {
		String state = Environment.getExternalStorageState();
		// Both mounted states allow reading. Any other state throws, so the caller falls back to
		// internal storage.
		if (!state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			throw new IOException("Unable to read from external storage: state=" + state);
		}

		File sdCard = Environment.getExternalStorageDirectory();
		File file = new File(sdCard, KEY_DEVICE_INDENTIFIER);

		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			// readFromInputStream appends a line separator after every line; trim drops it, so the
			// id read back is the id written.
			String result = readFromInputStream(inputStream);
			return (result == null) ? null : result.trim();
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * Reads every line and appends the platform line separator after each one; read errors are
	 * logged and give null instead of throwing.
	 */
	private static String readFromInputStream(FileInputStream fis) {
		StringBuffer strContent = new StringBuffer("");
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(fis));
			String line;
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				strContent.append(line + NL);
			}

			reader.close();
			fis.close();
			return strContent.toString();
		} catch (Exception ex) {
			Log.d("Empty string");
			Log.logException(ex);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException exc) {
					Log.logException(exc);
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException exc) {
					Log.logException(exc);
				}
			}
		}
		return null;
	}

	private static boolean writeUniqueIDToMemory(Context context, String id) {
		// External storage is tried first, and the internal Preferences are written only if that
		// fails or storage is not writable, which includes being mounted read-only.
		boolean result = writeToExternalMemory(context, id);
		if (!result) {
			result = writeToInternalMemory(context, id);
		}
		return result;
	}

	private static boolean writeToInternalMemory(Context context, String id) {
		boolean succeeded = true;
		try {
			Preferences prefs = Preferences.open(context, "ZenreTecAds");
			prefs.putString(KEY_DEVICE_INDENTIFIER, id);
			prefs.save();
		} catch (Exception exc) {
			Log.logError("Unable to write to internal storage: %s", exc.getMessage());
			succeeded = false;
		}
		return succeeded;
	}

	private static boolean writeToExternalMemory(Context context, String id) {
		boolean succeeded = false;
		try {
			String state = Environment.getExternalStorageState();
			// Only a full MEDIA_MOUNTED state permits writing. The flag is set before the write,
			// so only an exception thrown below turns it back to false.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				succeeded = true;

				File sdCard = Environment.getExternalStorageDirectory();
				File dir = sdCard;
				if (!dir.exists()) {
					dir.mkdirs();
				}

				File uidFile = new File(dir, KEY_DEVICE_INDENTIFIER);
				FileWriter writer = null;
				try {
					// FileWriter replaces any earlier content, so the file holds only the id, with
					// no trailing newline.
					writer = new FileWriter(uidFile);
					writer.append(id);
					writer.flush();
				} finally {
					if (writer != null) {
						writer.close();
					}
				}
			}
		} catch (Exception exc) {
			Log.logError("Unable to write to external storage: %s", exc.getMessage());
			succeeded = false;
		}
		return succeeded;
	}
}
