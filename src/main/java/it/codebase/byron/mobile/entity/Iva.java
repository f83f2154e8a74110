/*
 * Data holder for a VAT rate with plain getters and setters. Nothing here derives default_ from
 * defaultInt or the other way round, so whoever fills the object must keep the two in step.
 */
package it.codebase.byron.mobile.entity;

/**
 * VAT rate (table Iva). default_ comes from the server JSON, defaultInt is its stored form
 * (1 = the rate offered first).
 */
public class Iva {

	private Long id;
	private String descrizione;
	private Double aliquota;
	private Integer peso;
	/**
	 * Boxed Boolean: a value missing from the JSON stays null rather than false, so check for null
	 * before unboxing.
	 */
	private Boolean default_;
	private Integer defaultInt;

	public Iva() {
	}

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

	public Double getAliquota() {
		return aliquota;
	}

	public void setAliquota(Double aliquota) {
		this.aliquota = aliquota;
	}

	public Integer getPeso() {
		return peso;
	}

	public void setPeso(Integer peso) {
		this.peso = peso;
	}

	public Boolean getDefault_() {
		return default_;
	}

	public void setDefault_(Boolean default_) {
		this.default_ = default_;
	}

	public Integer getDefaultInt() {
		return defaultInt;
	}

	public void setDefaultInt(Integer defaultInt) {
		this.defaultInt = defaultInt;
	}

}
