/*
 * Serializable equipment bean that adds to Bene a type, three Boolean flags, two control
 * parameters and lists of infestanti, azioni and prodotti. Equality and hashCode come from Bene,
 * so two instances match by id alone. Of the fields declared here only monouso carries @Expose;
 * with a Gson that skips unexposed fields, the JSON holds that flag plus Bene's exposed fields.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import it.codebase.byron.mobile.entity.enumer.ParametroDiControllo;
import it.codebase.byron.mobile.entity.enumer.TipoAttrezzatura;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Attrezzatura extends Bene implements Serializable{ 
	private static final long serialVersionUID = 1785122982495048067L;
	TipoAttrezzatura tipo_attrezzatura; 
	
	/**
	 * monouso, numero_di_matricola and materiale_di_consumo start false rather than null, so
	 * unboxing them cannot throw until a setter stores null.
	 */
	@Expose
	Boolean monouso = false; 
	
	Boolean numero_di_matricola = false; 
	/**
	 * The lists start empty, never null, but each setter stores the caller's list by reference
	 * without copying, so later changes to that list show here and a null argument is accepted as
	 * is.
	 */
	private List<TipoInfestanteClasse> infestanti = new ArrayList<TipoInfestanteClasse>();
	private ParametroDiControllo parametroControllo;
	private ParametroDiControllo parametroControllo_secondo;
	private Boolean materiale_di_consumo = false;
	
	List<Azione> azione = new ArrayList<Azione>(); 
	private List<Prodotto> prodotto = new ArrayList<Prodotto>();

	public Attrezzatura() {
	}
	
	public Boolean getMonouso() {
		return monouso;
	}
	public void setMonouso(Boolean monouso) {
		this.monouso = monouso;
	}
	
	public Boolean getNumero_di_matricola() {
		return numero_di_matricola;
	}
	public void setNumero_di_matricola(Boolean numero_di_matricola) {
		this.numero_di_matricola = numero_di_matricola;
	}
	public Boolean getMateriale_di_consumo() {
		return materiale_di_consumo;
	}
	public void setMateriale_di_consumo(Boolean materiale_di_consumo) {
		this.materiale_di_consumo = materiale_di_consumo;
	}
	public List<Azione> getAzione() {
		return azione;
	}
	public void setAzione(List<Azione> azione) {
		this.azione = azione;
	}
	public TipoAttrezzatura getTipo_attrezzatura() {
		return tipo_attrezzatura;
	}
	public void setTipo_attrezzatura(TipoAttrezzatura tipo_attrezzatura) {
		this.tipo_attrezzatura = tipo_attrezzatura;
	}
	
	
	/**
	 * Passes getDescrizione through unchanged, so toString returns null when no descrizione was
	 * set.
	 */
	@Override
	public String toString() {
		return this.getDescrizione();
	}

	public void setInfestanti(List<TipoInfestanteClasse> infestanti) {
		this.infestanti = infestanti;
	}

	public List<TipoInfestanteClasse> getInfestanti() {
		return infestanti;
	}


	public void setParametroControllo(ParametroDiControllo parametroControllo) {
		this.parametroControllo = parametroControllo;
	}

	public ParametroDiControllo getParametroControllo() {
		return parametroControllo;
	}


	public void setProdotto(List<Prodotto> prodotto) {
		this.prodotto = prodotto;
	}

	public List<Prodotto> getProdotto() {
		return prodotto;
	}


	public ParametroDiControllo getParametroControllo_secondo() {
		return parametroControllo_secondo;
	}


	public void setParametroControllo_secondo(ParametroDiControllo parametroControllo_secondo) {
		this.parametroControllo_secondo = parametroControllo_secondo;
	}
	
}
