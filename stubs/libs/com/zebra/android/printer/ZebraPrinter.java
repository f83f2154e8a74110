/*
 * Stand-in for the Zebra SDK interface com.zebra.android.printer.ZebraPrinter, not served by any
 * registry; written from the app's calls (getPrinterControlLanguage(), getFileUtil()).
 */
package com.zebra.android.printer;

/**
 * A Zebra printer reached through an open connection. Instances come from ZebraPrinterFactory.
 */
public interface ZebraPrinter {

	PrinterLanguage getPrinterControlLanguage();

	FileUtil getFileUtil();
}
