/*
 * Plain bean holding an id, four Double values, a quantita and a ProblemaChiamata, all marked
 * @Expose for Gson. It does not implement Serializable, so Java serialization of it as is throws
 * NotSerializableException.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import it.codebase.byron.mobile.entity.enumer.ProblemaChiamata;

public class Alert {
	
	@Expose
	private Long id;
	/**
	 * giallo, arancione, bianco and verde are independent nullable Doubles; nothing here ties them
	 * to quantita or checks their range.
	 */
	@Expose
	private Double giallo;
	@Expose
	private Double arancione;
	@Expose
	private Double bianco;
	@Expose
	private Double verde;
	@Expose
	private Double quantita;
	@Expose
	private ProblemaChiamata problemaChiamata;
	
	public Double getQuantita() {
		return quantita;
	}
	public void setQuantita(Double quantita) {
		this.quantita = quantita;
	}
	public ProblemaChiamata getProblemaChiamata() {
		return problemaChiamata;
	}
	public void setProblemaChiamata(ProblemaChiamata problemaChiamata) {
		this.problemaChiamata = problemaChiamata;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Double getGiallo() {
		return giallo;
	}
	public void setGiallo(Double giallo) {
		this.giallo = giallo;
	}
	public Double getArancione() {
		return arancione;
	}
	public void setArancione(Double arancione) {
		this.arancione = arancione;
	}
	public Double getBianco() {
		return bianco;
	}
	public void setBianco(Double bianco) {
		this.bianco = bianco;
	}
	public Double getVerde() {
		return verde;
	}
	public void setVerde(Double verde) {
		this.verde = verde;
	}

}
