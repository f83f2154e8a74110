/*
 * Stand-in for the class com.lvrenyang.myprinter.WorkService of the lvrenyang/Caysn printer demo
 * library, not served by any registry; written from the app's calls (only the static field
 * WorkService.workThread, which PrintBluetooth creates, starts and reuses).
 */
package com.lvrenyang.myprinter;

/**
 * Holds the printer work thread shared by the whole app.
 */
public class WorkService {

	/** The shared work thread; null until someone creates it. */
	public static WorkThread workThread = null;
}
