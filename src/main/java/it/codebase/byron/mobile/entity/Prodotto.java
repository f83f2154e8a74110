/*
 * A product type that extends Bene with product-specific attributes: a conversion factor, type,
 * unit, category and a visibility flag. Identity comes from the inherited getId(): equals compares
 * ids, and toString shows the inherited description.
 */
package it.codebase.byron.mobile.entity;

import it.codebase.byron.mobile.entity.enumer.CategoriaAttrezzatura;
import it.codebase.byron.mobile.entity.enumer.TipoProdotto;
import it.codebase.byron.mobile.entity.enumer.UnitaDiMisura;

public class Prodotto extends Bene {

	/**
	 * A fixed UID keeps serialized instances readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -586673703521605696L;
	String principioAttivo;

	String antidoto;

	private Double unita_conversione;

	TipoProdotto tipoProdotto;

	private UnitaDiMisura unita_di_misura_scarico_visita;
	
	private Boolean stsVisibiliAlTecnicoMobile;
	
	private CategoriaAttrezzatura categoria;

	public TipoProdotto getTipoProdotto() {
		return tipoProdotto;
	}
	
	public Prodotto() {
	}
	

	public void setTipoProdotto(TipoProdotto tipoProdotto) {
		this.tipoProdotto = tipoProdotto;
	}

	public String getPrincipioAttivo() {
		return principioAttivo;
	}

	public void setPrincipioAttivo(String principioAttivo) {
		this.principioAttivo = principioAttivo;
	}

	public String getAntidoto() {
		return antidoto;
	}

	public void setAntidoto(String antidoto) {
		this.antidoto = antidoto;
	}
	

	public Double getUnita_conversione() {
		return unita_conversione;
	}

	public void setUnita_conversione(Double unita_conversione) {
		this.unita_conversione = unita_conversione;
	}

	/**
	 * Any failure inside the try returns false after printing the stack trace. That covers a
	 * non-Prodotto argument (ClassCastException), a null argument, or a null id on either side
	 * (NullPointerException). Two distinct objects with null ids are therefore unequal, and the
	 * same object is equal only through the first check.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		try {
			Prodotto prd = (Prodotto) o;
			if (getId().equals(prd.getId())) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Returns the inherited description directly, so it yields null when no description is set.
	 */
	@Override
	public String toString() {
		return getDescrizione();
	}

	public void setUnita_di_misura_scarico_visita(UnitaDiMisura unita_di_misura_scarico_visita) {
		this.unita_di_misura_scarico_visita = unita_di_misura_scarico_visita;
	}

	public UnitaDiMisura getUnita_di_misura_scarico_visita() {
		return unita_di_misura_scarico_visita;
	}

	public Boolean getStsVisibiliAlTecnicoMobile() {
		return stsVisibiliAlTecnicoMobile;
	}

	public void setStsVisibiliAlTecnicoMobile(Boolean stsVisibiliAlTecnicoMobile) {
		this.stsVisibiliAlTecnicoMobile = stsVisibiliAlTecnicoMobile;
	}

	public CategoriaAttrezzatura getCategoria() {
		return categoria;
	}

	public void setCategoria(CategoriaAttrezzatura categoria) {
		this.categoria = categoria;
	}
	/**
	 * A constant hash stays consistent with the id-based equals. Every instance lands in the same
	 * hash bucket, so HashSet and HashMap lookups are decided by equals alone.
	 */
	@Override
	public int hashCode() {
		return 1;
	}


}
