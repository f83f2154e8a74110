/*
 * Stand-in for the Zebra SDK class com.zebra.android.printer.ZebraPrinterLanguageUnknownException,
 * not served by any registry; written from the app's calls (thrown by
 * ZebraPrinterFactory.getInstance, caught by PrintBluetooth, which shows getMessage()).
 */
package com.zebra.android.printer;

/**
 * Thrown when the printer's control language cannot be determined.
 */
public class ZebraPrinterLanguageUnknownException extends Exception {

	private static final long serialVersionUID = 1L;

	public ZebraPrinterLanguageUnknownException() {
		super("Impossibile determinare il linguaggio della stampante");
	}
}
