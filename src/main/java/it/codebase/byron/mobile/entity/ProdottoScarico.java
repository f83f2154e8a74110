package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

/**
 * One item of a stock movement (MovimentoMagazzino.prodotti): the id of the product or
 * equipment moved and its quantity.
 */
public class ProdottoScarico {

	@Expose
	private Long id;
	@Expose
	private Double quantita;

	public ProdottoScarico() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Double getQuantita() {
		return quantita;
	}

	public void setQuantita(Double quantita) {
		this.quantita = quantita;
	}

}
