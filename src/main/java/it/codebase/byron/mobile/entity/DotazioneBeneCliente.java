/*
 * Serializable record of an equipment item placed at a customer, with the customer, the equipment,
 * insertion and removal dates, a quantity and two flags.
 */
package it.codebase.byron.mobile.entity;

import java.io.Serializable;
import java.util.Date;

public class DotazioneBeneCliente implements Serializable {

	/**
	 * Fixed stream id: changing it makes Java serialization reject instances written with the old
	 * value, throwing InvalidClassException.
	 */
	private static final long serialVersionUID = 6334492380871187753L;

	/**
	 * Package-private and non-transient, so it is serialized with this object and ClienteFornitore
	 * must itself be Serializable or writing throws NotSerializableException; the same holds for
	 * attrezzatura.
	 */
	ClienteFornitore cliente;

	public Long id;

	private Date inserita;

	private Date rimossa;

	/**
	 * Starts at 1, and the setter accepts any int, zero and negatives included.
	 */
	private int quantita = 1;

	private Attrezzatura attrezzatura;

	/**
	 * A new instance starts usable and not pre-existing; both are Boolean wrappers, so the setters
	 * can still store null.
	 */
	private Boolean utilizzabile = true;

	private Boolean preesistente = false;
	

	

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ClienteFornitore getCliente() {
		return cliente;
	}

	public void setCliente(ClienteFornitore cliente) {
		this.cliente = cliente;
	}


	public Attrezzatura getAttrezzatura() {
		return attrezzatura;
	}

	public void setAttrezzatura(Attrezzatura attrezzatura) {
		this.attrezzatura = attrezzatura;
	}
	

	public Date getInserita() {
		return inserita;
	}

	public void setInserita(Date inserita) {
		this.inserita = inserita;
	}

	public Date getRimossa() {
		return rimossa;
	}

	public void setRimossa(Date rimossa) {
		this.rimossa = rimossa;
	}


	
	public int getQuantita() {
		return quantita;
	}

	public void setQuantita(int quantita) {
		this.quantita = quantita;
	}

	public Boolean getUtilizzabile() {
		return utilizzabile;
	}

	public void setUtilizzabile(Boolean utilizzabile) {
		this.utilizzabile = utilizzabile;
	}

	public Boolean getPreesistente() {
		return preesistente;
	}

	public void setPreesistente(Boolean preesistente) {
		this.preesistente = preesistente;
	}
	
}
