/*
 * Waste item created on the device: a Bene with a uuid, a waste type and a generic flag. The flag
 * is held as both a Boolean and a Long, with no link between the two. The equals method matches by
 * id.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import it.codebase.byron.mobile.entity.enumer.TipoRifiuto;

import java.io.Serializable;

public class NewRifiuto extends Bene implements Serializable {
	
	@Expose
	private String uuid;
	
	
	

	
	/**
	 * When o is a NewRifiuto, the result is whether its id equals this.id. If o's id is null, the
	 * exception is swallowed and the check falls back to super.equals.
	 */
	@Override
	public boolean equals(Object o) {
		try {
			if (o instanceof NewRifiuto) {
				return ((NewRifiuto) o).getId().equals(this.id);
			}
		} catch (Exception e) {
		}

		return super.equals(o);

	}

	
	
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	@Expose
	private TipoRifiuto tipoRifiuto;
	@Expose
	private Boolean generico;
	private Long genericoInt;
	
	public Long getGenericoInt() {
		return genericoInt;
	}
	public void setGenericoInt(Long genericoInt) {
		this.genericoInt = genericoInt;
	}
	public Boolean getGenerico() {
		return generico;
	}
	public void setGenerico(Boolean generico) {
		this.generico = generico;
	}
	public TipoRifiuto getTipoRifiuto() {
		return tipoRifiuto;
	}
	public void setTipoRifiuto(TipoRifiuto tipoRifiuto) {
		this.tipoRifiuto = tipoRifiuto;
	}
	
	
}
