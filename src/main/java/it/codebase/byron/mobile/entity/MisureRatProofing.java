/*
 * Serializable pest-proofing non-conformity exchanged through Gson. It holds dates for detection
 * and resolution, notes and cause, site and visit ids, a level, an internal flag, a type, a
 * problem kind and up to three photos. Each photo is kept twice: as a local path, which is not
 * exposed, and as a Base64 string, which is exposed. The getter for the type supplies a default in
 * place of null.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import it.codebase.byron.mobile.entity.enumer.ProblemaChiamata;
import it.codebase.byron.mobile.entity.enumer.TipoPestNonConf;

import java.io.Serializable;
import java.util.Date;

public class MisureRatProofing implements Serializable {

	private static final long serialVersionUID = 758366705297330915L;
	
	@Expose
	private Long id;

	@Expose
	private Date data;
	
	@Expose
	private Date dataRisoluzione;
	/**
	 * Package-private, unlike the other fields, but still exposed to Gson.
	 */
	@Expose
	String note;
	@Expose
	private String descrizioneEff;
	@Expose
	private Long sito_id;
	@Expose
	private Long visita_id;
	@Expose
	private Long livello;
	/**
	 * Defaults to false, so a new record counts as external until it is set.
	 */
	@Expose
	private Boolean interna=false;
	@Expose
	private TipoPestNonConf tipoPestNonConf;
	
	private String pathFoto1;
	
	private String pathFoto2;
	
	private String pathFoto3;
	
	@Expose
	private String foto1_b64;
	
	@Expose
	private String foto2_b64;
	
	@Expose
	private String foto3_b64;
	
	@Expose
	private ProblemaChiamata problemaChiamata;

	@Expose
	private String causa;
	
	
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Date getData() {
		return data;
	}
	public void setData(Date data) {
		this.data = data;
	}
	
	public Date getDataRisoluzione() {
		return dataRisoluzione;
	}
	public void setDataRisoluzione(Date dataRisoluzione) {
		this.dataRisoluzione = dataRisoluzione;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
	public String getDescrizioneEff() {
		return descrizioneEff;
	}
	public void setDescrizioneEff(String descrizioneEff) {
		this.descrizioneEff = descrizioneEff;
	}
	public Long getSito_id() {
		return sito_id;
	}
	public void setSito_id(Long sito_id) {
		this.sito_id = sito_id;
	}
	public Long getVisita_id() {
		return visita_id;
	}
	public void setVisita_id(Long visita_id) {
		this.visita_id = visita_id;
	}
	public Long getLivello() {
		return livello;
	}
	public void setLivello(Long livello) {
		this.livello = livello;
	}
	
	public Boolean getInterna() {
		return interna;
	}
	public void setInterna(Boolean interna) {
		this.interna = interna;
	}
	
	/**
	 * Returns PestProofing when the field is null but leaves the field null. Gson reads fields
	 * directly, so such an object serializes with no type, while getTipoPestNonConf still reports
	 * PestProofing.
	 */
	public TipoPestNonConf getTipoPestNonConf() {
		if (tipoPestNonConf==null) {
			return TipoPestNonConf.PestProofing;
		}
		return tipoPestNonConf;
	}
	public void setTipoPestNonConf(TipoPestNonConf tipoPestNonConf) {
		this.tipoPestNonConf = tipoPestNonConf;
	}
	public String getPathFoto1() {
		return pathFoto1;
	}
	public void setPathFoto1(String pathFoto1) {
		this.pathFoto1 = pathFoto1;
	}
	public String getPathFoto2() {
		return pathFoto2;
	}
	public void setPathFoto2(String pathFoto2) {
		this.pathFoto2 = pathFoto2;
	}
	public String getPathFoto3() {
		return pathFoto3;
	}
	public void setPathFoto3(String pathFoto3) {
		this.pathFoto3 = pathFoto3;
	}
	public String getFoto1_b64() {
		return foto1_b64;
	}
	public void setFoto1_b64(String foto1_b64) {
		this.foto1_b64 = foto1_b64;
	}
	
	public String getFoto2_b64() {
		return foto2_b64;
	}
	public void setFoto2_b64(String foto2_b64) {
		this.foto2_b64 = foto2_b64;
	}
	
	public String getFoto3_b64() {
		return foto3_b64;
	}
	public void setFoto3_b64(String foto3_b64) {
		this.foto3_b64 = foto3_b64;
	}
	public ProblemaChiamata getProblemaChiamata() {
		return problemaChiamata;
	}
	public void setProblemaChiamata(ProblemaChiamata problemaChiamata) {
		this.problemaChiamata = problemaChiamata;
	}
	public String getCausa() {
		return causa;
	}
	public void setCausa(String causa) {
		this.causa = causa;
	}
	
	

}
