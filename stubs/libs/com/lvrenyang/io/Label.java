/*
 * Stand-in for the class com.lvrenyang.io.Label of the lvrenyang/Caysn ESC/POS printer library,
 * not served by any registry; written from the app's calls (new Label(), Set(io), GetIO()).
 */
package com.lvrenyang.io;

/**
 * Label printing over a channel. The app uses it only to carry the channel: Set(IO) stores it and
 * GetIO() gives it back.
 */
public class Label {

	private IO io;

	public Label() {
	}

	/** Uses the given channel; null is ignored. */
	public void Set(IO io) {
		if (io != null) {
			this.io = io;
		}
	}

	public IO GetIO() {
		return io;
	}
}
