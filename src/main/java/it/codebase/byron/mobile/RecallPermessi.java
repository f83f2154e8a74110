/*
 * Callback with a single method, apriPermessi, that implementers provide for callers to invoke.
 */
package it.codebase.byron.mobile;

public interface RecallPermessi {
	
	public void apriPermessi();
	
}
