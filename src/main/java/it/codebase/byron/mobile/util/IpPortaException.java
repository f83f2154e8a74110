/*
 * Checked exception carrying only a message, with no cause attached.
 */
package it.codebase.byron.mobile.util;

public class IpPortaException extends Exception{

	public IpPortaException(String message) {
        super(message);
    }
}
