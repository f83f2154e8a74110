/*
 * A plain data holder for one position record: coordinates, speed, timestamps, address parts and
 * several related ids, with a getter and setter for each field. Fields marked with Gson's @Expose
 * are written and read when Gson is built with excludeFieldsWithoutExposeAnnotation. The unmarked
 * fields data, trasmesso and direzione are then left out of the JSON and are only set and read
 * through their accessors. The class holds no logic, so any ordering or validation is up to
 * callers.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

public class PosizioneGps {

	 
	@Expose
	private String imei;
	@Expose
	private Long prodottoIdTmp;
	@Expose
	private Double qtyTmp;
	@Expose
	private String fotoTmp;
	@Expose
	private Long dataMobile;
	@Expose
	private Integer direzioneMobile;
	@Expose
	private String uuidManTmp;
	@Expose
	private String pathFoto;
	/**
	 * Package-private and explicitly null, so same-package code can read these coordinates
	 * directly, and a record with no fix keeps them null rather than 0.0.
	 */
	@Expose
	Double latitudine = null;
	@Expose
	Double longitudite = null;
	private Long data;
	/**
	 * Starts at 0L rather than null, so getTrasmesso() on a fresh record returns 0 until a caller
	 * sets it.
	 */
	private Long trasmesso = 0L;
	private String direzione;
	@Expose
	private String citta;
	@Expose
	private String via;
	@Expose
	private String cap;
	
	@Expose
	private Double speed;

	/**
	 * Package-private like the coordinates, so they can be set without the setters. Either may be
	 * null if never assigned.
	 */
	@Expose
	Long azId;
	
	@Expose
	Long automezzoId;

	public Long getAutomezzoId() {
		return automezzoId;
	}

	public void setAutomezzoId(Long automezzoId) {
		this.automezzoId = automezzoId;
	}

	public Long getAzId() {
		return azId;
	}

	public void setAzId(Long azId) {
		this.azId = azId;
	}

	public Double getLatitudine() {
		return latitudine;
	}

	public void setLatitudine(Double latitudine) {
		this.latitudine = latitudine;
	}

	public Double getLongitudite() {
		return longitudite;
	}

	public void setLongitudite(Double longitudite) {
		this.longitudite = longitudite;
	}

	public Long getData() {
		return data;
	}

	public void setData(Long data) {
		this.data = data;
	}

	

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	
	public Double getSpeed() {
		return speed;
	}

	public void setSpeed(Double speed) {
		this.speed = speed;
	}

	
	/**
	 * Exposed like the fields above even though it is declared among the methods. Field order in
	 * the class does not decide whether Gson includes it.
	 */
	@Expose
	private Long idVisita;

	public Long getIdVisita() {
		return idVisita;
	}

	public void setIdVisita(Long idVisita) {
		this.idVisita = idVisita;
	}

	public Long getDataMobile() {
		return dataMobile;
	}

	public void setDataMobile(Long dataMobile) {
		this.dataMobile = dataMobile;
	}

	public Long getTrasmesso() {
		return trasmesso;
	}

	public void setTrasmesso(Long trasmesso) {
		this.trasmesso = trasmesso;
	}

	public String getDirezione() {
		return direzione;
	}

	public void setDirezione(String direzione) {
		this.direzione = direzione;
	}

	public String getCitta() {
		return citta;
	}

	public void setCitta(String citta) {
		this.citta = citta;
	}

	public String getVia() {
		return via;
	}

	public void setVia(String via) {
		this.via = via;
	}

	public String getCap() {
		return cap;
	}

	public void setCap(String cap) {
		this.cap = cap;
	}

	public Long getProdottoIdTmp() {
		return prodottoIdTmp;
	}

	public void setProdottoIdTmp(Long prodottoIdTmp) {
		this.prodottoIdTmp = prodottoIdTmp;
	}

	public Double getQtyTmp() {
		return qtyTmp;
	}

	public void setQtyTmp(Double qtyTmp) {
		this.qtyTmp = qtyTmp;
	}

	public String getFotoTmp() {
		return fotoTmp;
	}

	public void setFotoTmp(String fotoTmp) {
		this.fotoTmp = fotoTmp;
	}

	public String getUuidManTmp() {
		return uuidManTmp;
	}

	public void setUuidManTmp(String uuidManTmp) {
		this.uuidManTmp = uuidManTmp;
	}

	@Expose
	private Long manutenzioneId;
	
	public Long getManutenzioneId() {
		return manutenzioneId;
	}

	public void setManutenzioneId(Long manutenzioneId) {
		this.manutenzioneId = manutenzioneId;
	}

	public String getPathFoto() {
		return pathFoto;
	}

	public void setPathFoto(String pathFoto) {
		this.pathFoto = pathFoto;
	}

	/**
	 * An Integer, while the unexposed direzione is a String. The two are separate fields, and
	 * setting one does not update the other.
	 */
	public Integer getDirezioneMobile() {
		return direzioneMobile;
	}

	public void setDirezioneMobile(Integer direzioneMobile) {
		this.direzioneMobile = direzioneMobile;
	}

	
}
