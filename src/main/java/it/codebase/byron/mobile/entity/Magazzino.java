/*
 * Warehouse record with an id, a name and address fields, read and written through plain getters
 * and setters. It implements MagAut, so an instance can be passed wherever a MagAut is expected.
 */
package it.codebase.byron.mobile.entity;

/**
 * Warehouse (table Magazzino).
 */
public class Magazzino implements MagAut {

	/**
	 * Boxed Long that stays null until setId is called.
	 */
	private Long id;
	private String descrizione;
	private String indirizzo;
	private String citta;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public String getIndirizzo() {
		return indirizzo;
	}

	public void setIndirizzo(String indirizzo) {
		this.indirizzo = indirizzo;
	}

	public String getCitta() {
		return citta;
	}

	public void setCitta(String citta) {
		this.citta = citta;
	}

}
