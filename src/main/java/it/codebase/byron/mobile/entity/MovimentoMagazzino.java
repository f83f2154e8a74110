/*
 * Gson-mapped warehouse transfer header with its list of product lines. Each scalar field has an
 * explicit JSON name, and source and destination can be either a warehouse or a vehicle. The date
 * is held as a Long, and tipo is an integer code.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MovimentoMagazzino {

	@Expose
	@SerializedName(value="id")
	private Long id;
	@Expose
	@SerializedName(value="dataCarico")
	private Long dataCarico;
	/**
	 * JSON keys use snake_case (da_magazzino, a_magazzino, da_automezzo, a_automezzo) even though
	 * the Java fields are camelCase.
	 */
	@Expose
	@SerializedName(value="da_magazzino")
	private Long daMagazzino;
	/**
	 * The accessors are getaMagazzino and setaMagazzino, with a lowercase "a" after get and set.
	 */
	@Expose
	@SerializedName(value="a_magazzino")
	private Long aMagazzino;
	@Expose
	@SerializedName(value="da_automezzo")
	private Long daAutomezzo;
	@Expose
	@SerializedName(value="a_automezzo")
	private Long aAutomezzo;
	@Expose
	@SerializedName(value="note")
	private String note;
	@Expose
	@SerializedName(value="tipo")
	private Integer tipo;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getDataCarico() {
		return dataCarico;
	}

	public void setDataCarico(Long dataCarico) {
		this.dataCarico = dataCarico;
	}

	public Long getDaMagazzino() {
		return daMagazzino;
	}

	public void setDaMagazzino(Long daMagazzino) {
		this.daMagazzino = daMagazzino;
	}

	public Long getaMagazzino() {
		return aMagazzino;
	}

	public void setaMagazzino(Long aMagazzino) {
		this.aMagazzino = aMagazzino;
	}

	public Long getDaAutomezzo() {
		return daAutomezzo;
	}

	public void setDaAutomezzo(Long daAutomezzo) {
		this.daAutomezzo = daAutomezzo;
	}

	public Long getaAutomezzo() {
		return aAutomezzo;
	}

	public void setaAutomezzo(Long aAutomezzo) {
		this.aAutomezzo = aAutomezzo;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	/**
	 * Starts as an empty list, so getProdotti never returns null unless setProdotti is given null.
	 */
	@Expose
	private List<ProdottoScarico> prodotti = new ArrayList<ProdottoScarico>();

	public Integer getTipo() {
		return tipo;
	}

	public void setTipo(Integer tipo) {
		this.tipo = tipo;
	}

	public List<ProdottoScarico> getProdotti() {
		return prodotti;
	}

	public void setProdotti(List<ProdottoScarico> prodotti) {
		this.prodotti = prodotti;
	}
}
