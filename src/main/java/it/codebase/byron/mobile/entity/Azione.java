/*
 * Serializable, Gson-exposed pair of an id and a TipoAzione, compared by id.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import it.codebase.byron.mobile.entity.enumer.TipoAzione;

import java.io.Serializable;

public class Azione implements Serializable{
	
	private static final long serialVersionUID = -2025990342963160618L;
	
	@Expose
	private
	Long id;
	
	@Expose
	private TipoAzione tipo_azione;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public TipoAzione getTipo_azione() {
		return tipo_azione;
	}

	public void setTipo_azione(TipoAzione tipo_azione) {
		this.tipo_azione = tipo_azione;
	}
	
	/**
	 * If obj is an Azione with a null id, the NullPointerException is swallowed and identity
	 * decides; a null id here against a non-null one gives false.
	 */
	@Override
	public boolean equals(Object obj) {
		try{
			if(obj instanceof  Azione){
				return ((Azione)obj).getId().equals(id);
			}
		}catch(Exception e){
		}
		return super.equals(obj);
	}
	
	/**
	 * A constant hash agrees with id-based equals for any ids.
	 */
	@Override
	public int hashCode() {
		return 1;
	}

}
