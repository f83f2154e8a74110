/*
 * Data holder for a catalogue service with plain getters and setters. The estimated time is held
 * in two separate fields, ore_stimate and minuti_stimati. The sistema collection is created with
 * the object and handed out directly by getSistema.
 */
package it.codebase.byron.mobile.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Service of the catalogue (table servizi). vendibile comes from the server JSON, vendibileInt is
 * its stored form (1 = sellable); sistema lists the systems of the service.
 */
public class Servizio implements Serializable {

	/**
	 * Serializing a Servizio also serializes each element of sistema, so those elements must be
	 * Serializable too. Changing this value makes earlier stored instances unreadable.
	 */
	private static final long serialVersionUID = -4263377925181374461L;

	private Long id;
	private Integer minuti_stimati;
	private Integer ore_stimate;
	private String descrizione;
	private String codice;
	/**
	 * Boxed Boolean: it stays null when absent rather than false, so test for null before
	 * unboxing.
	 */
	private Boolean vendibile;
	private Long vendibileInt;
	private Double prezzo;
	/**
	 * Starts as an empty ArrayList and has no setter, so callers add systems through the
	 * collection that getSistema returns.
	 */
	private Collection<Sistema> sistema = new ArrayList<Sistema>();

	public Servizio() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getMinuti_stimati() {
		return minuti_stimati;
	}

	public void setMinuti_stimati(Integer minuti_stimati) {
		this.minuti_stimati = minuti_stimati;
	}

	public Integer getOre_stimate() {
		return ore_stimate;
	}

	public void setOre_stimate(Integer ore_stimate) {
		this.ore_stimate = ore_stimate;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public String getCodice() {
		return codice;
	}

	public void setCodice(String codice) {
		this.codice = codice;
	}

	public Boolean getVendibile() {
		return vendibile;
	}

	public void setVendibile(Boolean vendibile) {
		this.vendibile = vendibile;
	}

	public Long getVendibileInt() {
		return vendibileInt;
	}

	public void setVendibileInt(Long vendibileInt) {
		this.vendibileInt = vendibileInt;
	}

	public Double getPrezzo() {
		return prezzo;
	}

	public void setPrezzo(Double prezzo) {
		this.prezzo = prezzo;
	}

	/**
	 * Returns the live collection, not a copy, so a caller's additions or removals change this
	 * Servizio.
	 */
	public Collection<Sistema> getSistema() {
		return sistema;
	}

}
