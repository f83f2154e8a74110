/*
 * Stand-in for the Zebra SDK class com.zebra.android.comm.ZebraPrinterConnectionException, not
 * served by any registry; written from the app's calls (PrintBluetooth catches it and shows
 * getMessage()).
 */
package com.zebra.android.comm;

/**
 * Thrown when the connection to the printer cannot be opened, written, read or closed.
 */
public class ZebraPrinterConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ZebraPrinterConnectionException(String message) {
		super(message);
	}
}
