/*
 * Data holder for an area with an id and a description, both filled through setters.
 */
package it.codebase.byron.mobile.entity;

/**
 * Territorial area of sites (table sito_territoriale).
 */
public class SitoTerritoriale {

	private Long id;
	private String descrizione;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

}
