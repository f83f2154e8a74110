/*
 * Serializable record of one maintenance entry on a client site's equipment, exchanged through
 * Gson. It holds the action, the product used, monitoring percentages, the pest found with the
 * amount removed, bait and discharged quantities, a photo as raw bytes, and notes. Fields without
 * @Expose (id, cancella, estendiAzione, lettoBarCodeInt) stay local when Gson is set to require
 * the annotation. The barcode flag is held twice, as a Boolean and as a Long. The Long form
 * decides what the getter returns.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import it.codebase.byron.mobile.entity.enumer.ProblemaChiamata;
import it.codebase.byron.mobile.entity.enumer.StatoTuboAttinico;

import java.io.Serializable;
import java.util.Date;

public class Manutenzione implements Serializable {

	private static final long serialVersionUID = 5238523701941107329L;
	
	private Long id;
	@Expose
	private Prodotto prodottoUsato;
	@Expose
	private String percentuale_monit;	
	@Expose
	private Date data;
	@Expose
    private byte[] foto;
	/**
	 * Starts as an empty string, not null, as do note_azione, stato and note_stato.
	 */
	@Expose
	private String uuid = "";
	@Expose
	private String note_azione = "";
	
	/**
	 * Local deletion mark, false by default and not sent through Gson.
	 */
	private boolean cancella=false;
	@Expose
	private StatoTuboAttinico statoTuboAttinico;
	
	public void setAzione(Azione azione) {
		this.azione = azione;
	}
	public Azione getAzione() {
		return azione;
	}
	@Expose
	private Azione azione;
	
	public void setId(Long id) {
		this.id = id;
	}
	public Long getId() {
		return id;
	}
	@Expose
	private DotazioneBeneClienteSito dotazioneBeneClienteSito;
	
	
	
	public void setDotazioneBeneClienteSito(
			DotazioneBeneClienteSito dotazioneBeneClienteSito) {
		this.dotazioneBeneClienteSito = dotazioneBeneClienteSito;
	}
	public DotazioneBeneClienteSito getDotazioneBeneClienteSito() {
		return dotazioneBeneClienteSito;
	}
	@Expose
	private String stato = "";
	
	
	public String getStato() {
		return stato;
	}
	public void setStato(String stato) {
		this.stato = stato;
	}
	@Expose
	private String note_stato = "";
	
	public String getNote_stato() {
		return note_stato;
	}
	public void setNote_stato(String note_stato) {
		this.note_stato = note_stato;
	}
	@Expose
	private ProblemaChiamata infestante;
	@Expose
	private Integer quantita_infestante_rimosso;
	@Expose
	private String lotto;
	@Expose
	private String percentuale_monitVolatili;
	@Expose
	private Integer quantita_esca;
	@Expose
	private Double quantita_scaricata;
	@Expose
	private Boolean lettoBarCode;
	
	public ProblemaChiamata getInfestante() {
		return infestante;
	}
	public void setInfestante(ProblemaChiamata infestante) {
		this.infestante = infestante;
	}
	public Integer getQuantita_infestante_rimosso() {
		return quantita_infestante_rimosso;
	}
	public void setQuantita_infestante_rimosso(Integer quantita_infestante_rimosso) {
		this.quantita_infestante_rimosso = quantita_infestante_rimosso;
	}
	public Integer getQuantita_esca() {
		return quantita_esca;
	}
	public void setQuantita_esca(Integer quantita_esca) {
		this.quantita_esca = quantita_esca;
	}
	public void setQuantita_scaricata(Double quantita_scaricata) {
		this.quantita_scaricata = quantita_scaricata;
	}
	public Double getQuantita_scaricata() {
		return quantita_scaricata;
	}
	public void setCancella(boolean cancella) {
		this.cancella = cancella;
	}
	public boolean isCancella() {
		return cancella;
	}
	public void setProdottoUsato(Prodotto prodottoUsato) {
		this.prodottoUsato = prodottoUsato;
	}
	public Prodotto getProdottoUsato() {
		return prodottoUsato;
	}
	public void setPercentuale_monit(String percentuale_monit) {
		this.percentuale_monit = percentuale_monit;
	}
	public String getPercentuale_monit() {
		return percentuale_monit;
	}
	public void setData(Date data) {
		this.data = data;
	}
	public Date getData() {
		return data;
	}
	
	public void setFoto(byte[] foto) {
		this.foto = foto;
	}
	public byte[] getFoto() {
		return foto;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getUuid() {
		return uuid;
	}
	public void setNote_azione(String note_azione) {
		this.note_azione = note_azione;
	}
	public String getNote_azione() {
		return note_azione;
	}
	private Boolean estendiAzione=false;
	public Boolean getEstendiAzione() {
		return estendiAzione;
	}
	public void setEstendiAzione(Boolean estendiAzione) {
		this.estendiAzione = estendiAzione;
	}
	public String getLotto() {
		return lotto;
	}
	public void setLotto(String lotto) {
		this.lotto = lotto;
	}
	public StatoTuboAttinico getStatoTuboAttinico() {
		return statoTuboAttinico;
	}
	public void setStatoTuboAttinico(StatoTuboAttinico statoTuboAttinico) {
		this.statoTuboAttinico = statoTuboAttinico;
	}
	public String getPercentuale_monitVolatili() {
		return percentuale_monitVolatili;
	}
	public void setPercentuale_monitVolatili(String percentuale_monitVolatili) {
		this.percentuale_monitVolatili = percentuale_monitVolatili;
	}
	
	/**
	 * Numeric form of the barcode flag, where 1 means read.
	 */
	public Long getLettoBarCodeInt() {
		return lettoBarCodeInt;
	}
	/**
	 * Keeps both forms in step: 1L sets lettoBarCode to true, while 0L, null or any other value
	 * sets it to false.
	 */
	public void setLettoBarCodeInt(Long lettoBarCode) {
		if (lettoBarCode!=null && lettoBarCode.equals(1L)) {
			this.lettoBarCode=true;
		}else {
			this.lettoBarCode=false;
		}
		this.lettoBarCodeInt = lettoBarCode;
	}
	/**
	 * Defaults to 0, so before any setter runs the barcode flag reads as false.
	 */
	private Long lettoBarCodeInt=0L;
	/**
	 * Recomputes the Boolean from lettoBarCodeInt on every call. A value given to setLettoBarCode
	 * is overwritten here, so setLettoBarCode(true) with the Long still at 0 yields false.
	 */
	public Boolean getLettoBarCode() {
		if (this.lettoBarCodeInt!=null && this.lettoBarCodeInt.equals(1L)) {
			this.lettoBarCode=true;
		}else {
			this.lettoBarCode=false;
		}
		return lettoBarCode;
	}
	/**
	 * Only sets the Boolean; getLettoBarCode ignores it and recomputes from lettoBarCodeInt.
	 */
	public void setLettoBarCode(Boolean lettoBarCode) {
		this.lettoBarCode = lettoBarCode;
	}
	
}
