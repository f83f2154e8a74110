/*
 * Serializable bean for an attachment linked to a visit through idVisita. Only allegatoFromMobile,
 * extAllegatoFromMobile and uuidMobile carry @Expose, so a Gson instance that skips unexposed
 * fields sends and reads just those three.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AllegatoVisita implements Serializable{

	/**
	 * After such a parse, id, idVisita and rapportoAllegatoFile stay null until they are set in
	 * code.
	 */
	private Long id;
	private Long idVisita;
	@Expose
	private String allegatoFromMobile;
	@Expose
	private String extAllegatoFromMobile;
	@Expose
	private String uuidMobile ;
	
	
	private String rapportoAllegatoFile;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getIdVisita() {
		return idVisita;
	}
	public void setIdVisita(Long idVisita) {
		this.idVisita = idVisita;
	}
	public String getAllegatoFromMobile() {
		return allegatoFromMobile;
	}
	public void setAllegatoFromMobile(String allegatoFromMobile) {
		this.allegatoFromMobile = allegatoFromMobile;
	}
	public String getExtAllegatoFromMobile() {
		return extAllegatoFromMobile;
	}
	public void setExtAllegatoFromMobile(String extAllegatoFromMobile) {
		this.extAllegatoFromMobile = extAllegatoFromMobile;
	}
	public String getRapportoAllegatoFile() {
		return rapportoAllegatoFile;
	}
	public void setRapportoAllegatoFile(String rapportoAllegatoFile) {
		this.rapportoAllegatoFile = rapportoAllegatoFile;
	}
	public String getUuidMobile() {
		return uuidMobile;
	}
	public void setUuidMobile(String uuidMobile) {
		this.uuidMobile = uuidMobile;
	}
	
	

}
