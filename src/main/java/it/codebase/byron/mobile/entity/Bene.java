package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import it.codebase.byron.mobile.entity.enumer.UnitaDiMisura;

import java.io.Serializable;

/**
 * The id is public and exposed. Equality rests on the id alone, so two distinct beni with null
 * ids are never equal; an instance is always equal to itself.
 */
public class Bene implements Serializable{
	private static final long serialVersionUID = 7286803911999517063L;

	@Expose
	public Long id; 
	String descrizione;
	private UnitaDiMisura unita_di_misura;
	@Expose
	private Double prezzo_di_vendita;
	@Expose
	private Long ivaIdMobile;
	@Expose 
	private Boolean nonvendibiledaMobile;
	/**
	 * This Long starts at 0 and sits beside the Boolean flag of the same name. Nothing in this
	 * class keeps the two values in step.
	 */
	private Long nonvendibiledaMobileInt = 0L; 
	@Expose
	private Double peso;
	@Expose
	private String schedaTecnicaFile;
	@Expose
	private String schedaDiSicurezzaFile;
	@Expose
	private String ean;
	
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	
	
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	
	public UnitaDiMisura getUnita_di_misura() {
		return unita_di_misura;
	}
	public void setUnita_di_misura(UnitaDiMisura unita_di_misura) {
		this.unita_di_misura = unita_di_misura;
	}
	
	public Double getPrezzo_di_vendita() {
		return prezzo_di_vendita;
	}
	public void setPrezzo_di_vendita(Double prezzo_di_vendita) {
		this.prezzo_di_vendita = prezzo_di_vendita;
	}
	public Long getIvaIdMobile() {
		return ivaIdMobile;
	}
	public void setIvaIdMobile(Long ivaIdMobile) {
		this.ivaIdMobile = ivaIdMobile;
	}
	public Boolean getNonvendibiledaMobile() {
		return nonvendibiledaMobile;
	}
	public void setNonvendibiledaMobile(Boolean nonvendibiledaMobile) {
		this.nonvendibiledaMobile = nonvendibiledaMobile;
	}
	public Long getNonvendibiledaMobileInt() {
		return nonvendibiledaMobileInt;
	}
	public void setNonvendibiledaMobileInt(Long nonvendibiledaMobileInt) {
		this.nonvendibiledaMobileInt = nonvendibiledaMobileInt;
	}
	public Double getPeso() {
		return peso;
	}
	public void setPeso(Double peso) {
		this.peso = peso;
	}
	
	/**
	 * A null id on either side makes the equals call throw, and the exception is caught here and
	 * logged. In that case the method returns false, unless both sides are the same object.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		try{
			if (obj instanceof Bene) {
				return ((Bene)obj).getId().equals(id);
			}
			return false;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
	}

	
	/**
	 * The hash is constant so that it never contradicts the id-based equals, whatever the id is.
	 */
	@Override
	public int hashCode() {
		return 1;
	}
	public String getSchedaDiSicurezzaFile() {
		return schedaDiSicurezzaFile;
	}
	public void setSchedaDiSicurezzaFile(String schedaDiSicurezzaFile) {
		this.schedaDiSicurezzaFile = schedaDiSicurezzaFile;
	}
	public String getSchedaTecnicaFile() {
		return schedaTecnicaFile;
	}
	public void setSchedaTecnicaFile(String schedaTecnicaFile) {
		this.schedaTecnicaFile = schedaTecnicaFile;
	}
	public String getEan() {
		return ean;
	}
	public void setEan(String ean) {
		this.ean = ean;
	}
	
	

}
