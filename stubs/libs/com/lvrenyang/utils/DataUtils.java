/*
 * Stand-in for the class com.lvrenyang.utils.DataUtils of the lvrenyang/Caysn ESC/POS printer
 * library, not served by any registry; written from the app's calls
 * (DataUtils.byteArraysToBytes(new byte[][] { ... })).
 */
package com.lvrenyang.utils;

/**
 * Byte array helpers.
 */
public class DataUtils {

	/**
	 * Joins the arrays in order into one array, e.g. {1B 40} and {41 42} give {1B 40 41 42}. Null
	 * entries are skipped.
	 */
	public static byte[] byteArraysToBytes(byte[][] data) {
		int length = 0;
		for (byte[] part : data) {
			if (part != null) {
				length += part.length;
			}
		}
		byte[] joined = new byte[length];
		int position = 0;
		for (byte[] part : data) {
			if (part != null) {
				System.arraycopy(part, 0, joined, position, part.length);
				position += part.length;
			}
		}
		return joined;
	}
}
