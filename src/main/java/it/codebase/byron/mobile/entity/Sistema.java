/*
 * A serializable system record with an id, code, long description and the id of a related
 * Servizio. toString builds a display label from the code and the description.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Sistema  implements Serializable{
	@Expose
	private Long id;
	@Expose
	private String descrizione_estesa;
	@Expose
	private String sigla;
	@Expose
	private Long servizio_id;
	/**
	 * Not exposed, so only servizio_id appears in the Gson form. The object reference stays null
	 * unless a caller sets it.
	 */
	private Servizio servizio;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescrizione_estesa() {
		return descrizione_estesa;
	}

	public void setDescrizione_estesa(String descrizione_estesa) {
		this.descrizione_estesa = descrizione_estesa;
	}

	public String getSigla() {
		return sigla;
	}

	public void setSigla(String sigla) {
		this.sigla = sigla;
	}

	public Long getServizio_id() {
		return servizio_id;
	}

	public void setServizio_id(Long servizio_id) {
		this.servizio_id = servizio_id;
	}

	public Servizio getServizio() {
		return servizio;
	}

	public void setServizio(Servizio servizio) {
		this.servizio = servizio;
	}

	/**
	 * Sigla "AB" with description "X" gives "AB - X". A null sigla with "X" gives " - X", and both
	 * null give an empty string.
	 */
	@Override
	public String toString() {
		String str;
		String sigla = getSigla();
		if (sigla!=null) {
			str = sigla+"";
		} else {
			str = "";
		}
		
		String descrizione =  getDescrizione_estesa();
		if (descrizione!=null) {
			str+= " - "+descrizione;
		}
		return str;
	}
	
}
