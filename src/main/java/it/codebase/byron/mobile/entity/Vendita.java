/*
 * Describes a sale made on the mobile side: client, site and visit ids, its product lines, an
 * optional mobile UUID and a creation timestamp. Every field but trasmesso carries @Expose, so
 * that counter stays out of Gson output limited to exposed fields.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Vendita {

	@Expose
	private Long id;
	@Expose
	private Long clienteId;
	@Expose
	private Long sitoId;
	@Expose
	private Long visitaId;
	@Expose
	private List<VenditaProdotto> listaVenditaProdotto = new ArrayList<VenditaProdotto>();
	// può essere null
	@Expose
	private String uuidMobile;
	@Expose
	private Long dataMobile;
	/**
	 * Plain int defaulting to 0, so unlike the boxed ids it is never null.
	 */
	private int trasmesso =0;


	public Vendita(){
		// Stamps the creation time in milliseconds since the epoch, so dataMobile is filled even
		// if setDataMobile is never called.
		dataMobile = new Date().getTime();
	}

	public Long getVisitaId() {
		return visitaId;
	}

	public void setVisitaId(Long visitaId) {
		this.visitaId = visitaId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}


	public Long getClienteId() {
		return clienteId;
	}

	public void setClienteId(Long clienteId) {
		this.clienteId = clienteId;
	}

	public Long getSitoId() {
		return sitoId;
	}

	public void setSitoId(Long sitoId) {
		this.sitoId = sitoId;
	}

	public List<VenditaProdotto> getListaVenditaProdotto() {
		return listaVenditaProdotto;
	}

	public void setListaVenditaProdotto(
			List<VenditaProdotto> listaVenditaProdotto) {
		this.listaVenditaProdotto = listaVenditaProdotto;
	}

	public String getUuidMobile() {
		return uuidMobile;
	}

	public void setUuidMobile(String uuidMobile) {
		this.uuidMobile = uuidMobile;
	}

	public Long getDataMobile() {
		return dataMobile;
	}

	public void setDataMobile(Long dataMobile) {
		this.dataMobile = dataMobile;
	}

	public int getTrasmesso() {
		return trasmesso;
	}

	public void setTrasmesso(int trasmesso) {
		this.trasmesso = trasmesso;
	}
	
}
