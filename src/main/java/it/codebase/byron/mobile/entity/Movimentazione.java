/*
 * Gson-mapped stock movement of a good within a visit. It carries the good's id, the quantity, the
 * visit id, a uuid, a deletion counter and an optional new waste item made on the device. The
 * linked Visita object, bloccato and id have no @Expose.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

public class Movimentazione {

	@Expose
	private Long beneId;
	@Expose
	private Double quantita;
	@Expose
	private Long visitaId;
	/**
	 * Only visitaId is sent to Gson; this object reference is for local use.
	 */
	private Visita visita;
	@Expose
	private String uuid;
	/**
	 * Starts at 0; it is sent through Gson.
	 */
	@Expose
	private Integer cancellatoMobile = 0;
	private Long bloccato =0L;

	private Long id;

	public Movimentazione() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Expose
	private NewRifiuto newRifiutoFromMobile;

	/**
	 * Typed as Bene although the field is a NewRifiuto (a subclass), so callers need a cast to
	 * reach uuid or tipoRifiuto.
	 */
	public Bene getNewRifiutoFromMobile() {
		return newRifiutoFromMobile;
	}

	public void setNewRifiutoFromMobile(NewRifiuto newRifiutoFromMobile) {
		this.newRifiutoFromMobile = newRifiutoFromMobile;
	}

	@Expose
	private String codiceRifiuto;

	public Long getBeneId() {
		return beneId;
	}

	public void setBeneId(Long beneId) {
		this.beneId = beneId;
	}

	public Double getQuantita() {
		return quantita;
	}

	public void setQuantita(Double quantita) {
		this.quantita = quantita;
	}

	public Long getVisitaId() {
		return visitaId;
	}

	public void setVisitaId(Long visitaId) {
		this.visitaId = visitaId;
	}

	public Visita getVisita() {
		return this.visita;
	}

	public void setVisita(Visita visita) {
		this.visita = visita;
	}

	public Integer getCancellatoMobile() {
		return cancellatoMobile;
	}

	public void setCancellatoMobile(Integer cancellatoMobile) {
		this.cancellatoMobile = cancellatoMobile;
	}

	public Long getBloccato() {
		return bloccato;
	}

	public void setBloccato(Long bloccato) {
		this.bloccato = bloccato;
	}

	public String getCodiceRifiuto() {
		return codiceRifiuto;
	}

	public void setCodiceRifiuto(String codiceRifiuto) {
		this.codiceRifiuto = codiceRifiuto;
	}
}
