/*
 * Stand-in for the Zebra SDK interface com.zebra.android.comm.ZebraPrinterConnection, not served
 * by any registry; written from the app's calls (open(), close(); the printer factory and its file
 * util write to it and read the replies).
 */
package com.zebra.android.comm;

/**
 * A connection to a Zebra printer.
 */
public interface ZebraPrinterConnection {

	/** Opens the physical connection to the printer. */
	void open() throws ZebraPrinterConnectionException;

	/** Closes the connection. Closing a connection that is not open does nothing. */
	void close() throws ZebraPrinterConnectionException;

	/** Sends the bytes to the printer. */
	void write(byte[] data) throws ZebraPrinterConnectionException;

	/** Returns the bytes the printer has sent so far (an empty array if none), without waiting. */
	byte[] read() throws ZebraPrinterConnectionException;
}
