/*
 * Gson-mapped line of a combined action: an id, an action type with its value, and a quantity.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import it.codebase.byron.mobile.entity.enumer.TipoAzione;

public class LineaAzioneCombinata {

	public LineaAzioneCombinata() {
	}
	@Expose
	private Long id;
	@Expose
	private TipoAzione tipoAzione;
	@Expose
	private String valoreAzione;
	private Double qta;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	
	public TipoAzione getTipoAzione() {
		return tipoAzione;
	}
	public void setTipoAzione(TipoAzione tipoAzione) {
		this.tipoAzione = tipoAzione;
	}
	public String getValoreAzione() {
		return valoreAzione;
	}
	public void setValoreAzione(String valoreAzione) {
		this.valoreAzione = valoreAzione;
	}
	public Double getQta() {
		return qta;
	}
	public void setQta(Double qta) {
		this.qta = qta;
	}
}
