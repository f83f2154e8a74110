/*
 * Stand-in for the base class com.lvrenyang.io.IO of the lvrenyang/Caysn ESC/POS printer library,
 * not served by any registry; written from the app's calls (Label.GetIO() and Pos.Set(IO) pass it
 * around; the app casts it to BTPrinting).
 */
package com.lvrenyang.io;

/**
 * A byte channel to a printer.
 */
public abstract class IO {

	/** True while the channel is open. */
	public abstract boolean IsOpened();

	/** Writes count bytes from buffer[offset]. Returns the number written, or -1 on failure. */
	public abstract int Write(byte[] buffer, int offset, int count);

	/**
	 * Reads up to count bytes into buffer[offset], waiting at most timeout ms. Returns the number
	 * read (0 if nothing came in time), or -1 on failure.
	 */
	public abstract int Read(byte[] buffer, int offset, int count, int timeout);

	/** Discards the bytes already received and not yet read. */
	public abstract void SkipAvailable();
}
