/*
 * Plain data holder for one payment collected on a visit. It has only getters and setters with no
 * checks, so any field may be null, including importo and tipoIncassoMobile. Callers must test for
 * null before unboxing importo.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import it.codebase.byron.mobile.entity.enumer.TipoIncassoMobile;

/**
 * Payment collected on a visit (table IncassoMobile); sent with the visit in Visita.incassi.
 */
public class IncassoMobile implements Serializable {

	/**
	 * Java serialization compares this value when reading back a stored IncassoMobile; changing it
	 * makes earlier serialized instances fail to load.
	 */
	private static final long serialVersionUID = 2862105496321774502L;

	private Long id;
	@Expose
	private Long idVisita;
	@Expose
	private Double importo;
	@Expose
	private TipoIncassoMobile tipoIncassoMobile;
	@Expose
	private String uuid;
	@Expose
	private String note;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getIdVisita() {
		return idVisita;
	}

	public void setIdVisita(Long idVisita) {
		this.idVisita = idVisita;
	}

	public Double getImporto() {
		return importo;
	}

	public void setImporto(Double importo) {
		this.importo = importo;
	}

	public TipoIncassoMobile getTipoIncassoMobile() {
		return tipoIncassoMobile;
	}

	public void setTipoIncassoMobile(TipoIncassoMobile tipoIncassoMobile) {
		this.tipoIncassoMobile = tipoIncassoMobile;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
