package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

/**
 * One line of a sale (table VenditaProdotto): the product or equipment sold (beneId), quantity,
 * unit price and VAT rate. Sent inside Vendita.listaVenditaProdotto.
 */
public class VenditaProdotto {

	@Expose
	private Long id;
	@Expose
	private Long venditaId;
	@Expose
	private Long beneId;
	@Expose
	private Double qty;
	@Expose
	private Double prezzo;
	@Expose
	private Long ivaId;

	public VenditaProdotto() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getVenditaId() {
		return venditaId;
	}

	public void setVenditaId(Long venditaId) {
		this.venditaId = venditaId;
	}

	public Long getBeneId() {
		return beneId;
	}

	public void setBeneId(Long beneId) {
		this.beneId = beneId;
	}

	public Double getQty() {
		return qty;
	}

	public void setQty(Double qty) {
		this.qty = qty;
	}

	public Double getPrezzo() {
		return prezzo;
	}

	public void setPrezzo(Double prezzo) {
		this.prezzo = prezzo;
	}

	public Long getIvaId() {
		return ivaId;
	}

	public void setIvaId(Long ivaId) {
		this.ivaId = ivaId;
	}

}
