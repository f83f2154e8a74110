/*
 * Gson-mapped message carrying a subject, a body, a sender, a timestamp held as a Long, and a read
 * flag.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

public class Messaggio {

	@Expose
	private String oggetto;
	@Expose
	private String descrizione;
	/**
	 * The Gson name is "datalong", while the accessors are named getDataLong and setDataLong.
	 */
	@Expose
	private Long datalong;
	@Expose
	private Integer id;
	private Boolean letto;
	public String getOggetto() {
		return oggetto;
	}
	public void setOggetto(String oggetto) {
		this.oggetto = oggetto;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	public Long getDataLong() {
		return datalong;
	}
	public void setDataLong(Long datalong) {
		this.datalong = datalong;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Boolean getLetto() {
		return letto;
	}
	public void setLetto(Boolean letto) {
		this.letto = letto;
	}
	@Expose
	private String dipendenteda;
	public String getDipendenteda() {
		return dipendenteda;
	}
	public void setDipendenteda(String dipendenteda) {
		this.dipendenteda = dipendenteda;
	}
	
}
