/*
 * A checked exception with no members beyond its serial version id.
 */
package it.codebase.byron.mobile.database;

public class MioErrore extends Exception {

	private static final long serialVersionUID = -4584112546295808973L;

}
