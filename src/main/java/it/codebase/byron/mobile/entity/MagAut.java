/*
 * Read-only contract for items that expose an id and a description.
 */
package it.codebase.byron.mobile.entity;

public interface MagAut {

	Long getId();
	
	String getDescrizione();


}
