/*
 * Pairs an id with a ProblemaChiamata value and, outside the @Expose set, an Attrezzatura
 * reference; toString shows the problem's value as the display text.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import it.codebase.byron.mobile.entity.enumer.ProblemaChiamata;

import java.io.Serializable;

public class TipoInfestanteClasse implements Serializable {

	private static final long serialVersionUID = 1504947423299493746L;
	
	private Attrezzatura attrezzatura;		//non è un campo expose
	
	@Expose
	private Long id;
	
	/**
	 * Package-private, unlike the other fields, so classes in this package can read it directly.
	 */
	@Expose
	ProblemaChiamata problemaChiamata;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public ProblemaChiamata getProblemaChiamata() {
		return problemaChiamata;
	}
	public void setProblemaChiamata(ProblemaChiamata problemaChiamata) {
		this.problemaChiamata = problemaChiamata;
	}
	public void setAttrezzatura(Attrezzatura attrezzatura) {
		this.attrezzatura = attrezzatura;
	}

	public Attrezzatura getAttrezzatura() {
		return attrezzatura;
	}
	
	
	/**
	 * Throws NullPointerException while problemaChiamata is unset, since the call is not guarded.
	 */
	@Override
	public String toString() {
		return problemaChiamata.getValue();
	}
	
	
}
