package it.codebase.byron.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import it.codebase.byron.mobile.ConnectionScreen;

/**
 * Printing settings kept in the shared preferences.
 */
public class SettingsHelper {

	/**
	 * Pause in milliseconds between printed lines, as text: "PRINTING_TIME" in MyPrefsFile, written
	 * by ConfiguraActivity, "24" when never set.
	 */
	public static String getPrintingTime(Context context) {
		SharedPreferences pref = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		return pref.getString("PRINTING_TIME", "24");
	}

	/**
	 * Remembers the printer's address under the file and key that ConnectionScreen reads to fill
	 * in the address field.
	 */
	public static void saveBluetoothAddress(Context context, String address) {
		SharedPreferences pref = context.getSharedPreferences(ConnectionScreen.PREFS_NAME, Context.MODE_PRIVATE);
		pref.edit().putString(ConnectionScreen.bluetoothAddressKey, address).apply();
	}
}
