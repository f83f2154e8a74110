/*
 * Stand-in for the Zebra SDK type com.zebra.android.printer.PrinterLanguage, not served by any
 * registry; written from the app's calls (PrinterLanguage.ZPL, PrinterLanguage.CPCL compared with
 * ==).
 */
package com.zebra.android.printer;

/**
 * The control language of a Zebra printer.
 */
public enum PrinterLanguage {
	ZPL,
	CPCL
}
