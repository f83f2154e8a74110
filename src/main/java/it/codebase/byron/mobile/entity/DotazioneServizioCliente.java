/*
 * Serializable Servizio entry with the expected number of interventions, an ordinary flag and a
 * price.
 */
package it.codebase.byron.mobile.entity;

import java.io.Serializable;

public class DotazioneServizioCliente implements Serializable {
	private static final long serialVersionUID = -1227576104576849673L;

	public Long id;
	
	/**
	 * The Integer, Boolean and Double wrappers start null, so their getters return null until set,
	 * and unboxing an unset one throws NullPointerException.
	 */
	Integer quantita_di_interventi_previsti;
	
	Boolean ordinario;
	
	Double prezzo;
	
	/**
	 * Starts as a fresh Servizio, so getServizio returns an object until setServizio replaces it,
	 * possibly with null; since the field is serialized, Servizio must be Serializable or writing
	 * this object throws NotSerializableException.
	 */
	Servizio servizio = new Servizio();

	public DotazioneServizioCliente() {
		
	}
	
	public Servizio getServizio() {
		return servizio;
	}

	public void setServizio(Servizio servizio) {
		this.servizio = servizio;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getOrdinario() {
		return ordinario;
	}

	public void setOrdinario(Boolean ordinario) {
		this.ordinario = ordinario;
	}

	public Double getPrezzo() {
		return prezzo;
	}

	public void setPrezzo(Double prezzo) {
		this.prezzo = prezzo;
	}

	public Integer getQuantita_di_interventi_previsti() {
		return quantita_di_interventi_previsti;
	}

	public void setQuantita_di_interventi_previsti(
			Integer quantita_di_interventi_previsti) {
		this.quantita_di_interventi_previsti = quantita_di_interventi_previsti;
	}
	
}
