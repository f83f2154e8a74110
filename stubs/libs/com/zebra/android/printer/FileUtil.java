/*
 * Stand-in for the Zebra SDK interface com.zebra.android.printer.FileUtil, not served by any
 * registry; written from the app's calls (printer.getFileUtil().sendFileContents(path)).
 */
package com.zebra.android.printer;

import com.zebra.android.comm.ZebraPrinterConnectionException;

/**
 * File operations of a Zebra printer.
 */
public interface FileUtil {

	/** Sends the contents of the file at filePath to the printer, unchanged. */
	void sendFileContents(String filePath) throws ZebraPrinterConnectionException;
}
