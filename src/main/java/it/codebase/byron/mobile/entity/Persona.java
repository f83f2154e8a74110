/*
 * Base data holder for people, with name, address and phone fields. getCognomeNome builds a
 * display name from cognome and nome and tolerates either one being null. telefono2 and cellulare2
 * are only read here, so their values come from field-level filling such as Gson's.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Common personal data of customers (ClienteFornitore) and employees (Dipendente). Gson fills the
 * fields by name from the server JSON (id, nome, cognome, indirizzo, ...).
 */
public class Persona implements Serializable {

	/**
	 * Java serialization checks this value when reading a stored Persona back; changing it makes
	 * earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 5316472893461736671L;

	@Expose
	private Long id;
	@Expose
	private String nome;
	@Expose
	private String cognome;
	@Expose
	private String indirizzo;
	@Expose
	private String citta;
	@Expose
	private String cap;
	@Expose
	private String provincia;
	@Expose
	private String telefono;
	@Expose
	private String telefono2;
	@Expose
	private String cellulare;
	@Expose
	private String cellulare2;

	public Persona() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getCognome() {
		return cognome;
	}

	public void setCognome(String cognome) {
		this.cognome = cognome;
	}

	/**
	 * "cognome nome"; a missing part is left out, so the result is never "null".
	 */
	public String getCognomeNome() {
		// A null cognome becomes empty, so the length test below can decide whether a separating
		// space is needed.
		String cognomeNome = cognome != null ? cognome : "";
		if (nome != null) {
			// Example: cognome "X" and nome "Y" give "X Y". A null or empty cognome with nome "Y"
			// gives "Y" with no leading space.
			cognomeNome = cognomeNome.length() > 0 ? cognomeNome + " " + nome : nome;
		}
		// When nome is null the result is cognome alone, or the empty string when both are null.
		return cognomeNome;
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

	public String getCap() {
		return cap;
	}

	public void setCap(String cap) {
		this.cap = cap;
	}

	public String getProvincia() {
		return provincia;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getTelefono2() {
		return telefono2;
	}

	public String getCellulare() {
		return cellulare;
	}

	public void setCellulare(String cellulare) {
		this.cellulare = cellulare;
	}

	public String getCellulare2() {
		return cellulare2;
	}

}
