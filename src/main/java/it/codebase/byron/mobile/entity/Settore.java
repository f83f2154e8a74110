/*
 * A serializable sector record with an id, number, description, owning site id, floor-plan
 * reference and an active-alert count. Equality is decided by id, and the hash is constant so that
 * it agrees with that.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Settore implements Serializable {

	@Expose
	private Long id;
	@Expose
	private Integer numero;
	@Expose
	private String descrizione;
	@Expose
	private Long sitoId;
	@Expose
	private String planimetria;
	
	private String qrCode;
	
	/**
	 * Defaults to 0L, so a sector with no count set reads zero, not null.
	 */
	@Expose
	private Long alertAttivi = 0L;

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

	public void setNumero(Integer numero) {
		this.numero = numero;
	}

	public Integer getNumero() {
		return numero;
	}

	public void setSitoId(Long sito) {
		this.sitoId = sito;
	}

	public Long getSitoId() {
		return sitoId;
	}

	@Override
	public String toString() {
		return getDescrizione();
	}

	public String getPlanimetria() {
		return planimetria;
	}

	public void setPlanimetria(String planimetria) {
		this.planimetria = planimetria;
	}

	

	public Long getAlertAttivi() {
		return alertAttivi;
	}

	public void setAlertAttivi(Long alertAttivi) {
		this.alertAttivi = alertAttivi;
	}

	/**
	 * For a Settore argument, the result is the comparison of ids. Different ids return false
	 * without any further check. If the argument's id is null, the NullPointerException is
	 * swallowed and identity decides. A non-Settore argument or null goes straight to identity and
	 * gives false.
	 */
	@Override
	public boolean equals(Object o) {
		try {
			if (o instanceof Settore) {
				Settore se = (Settore) o;
				return se.getId().equals(this.id);
			}
		} catch (Exception e) {
		}
		return super.equals(o);
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}
	/**
	 * Constant, so it agrees with the id-based equals.
	 */
	@Override
	public int hashCode() {
		return 1;
	}
}
