package it.codebase.byron.mobile.entity;

/**
 * Action that must be recorded on an equipment type (table AzioniObbligatorie); peso orders the
 * mandatory actions. azione is not in the JSON: it is loaded locally from azioneIdMobile.
 */
public class AzioneObbligatoria {

	private Long id;
	private Double peso;
	private Long azioneIdMobile;
	private Long attrezzaturaIdMobile;
	private Azione azione;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Double getPeso() {
		return peso;
	}

	public void setPeso(Double peso) {
		this.peso = peso;
	}

	public Long getAzioneIdMobile() {
		return azioneIdMobile;
	}

	public void setAzioneIdMobile(Long azioneIdMobile) {
		this.azioneIdMobile = azioneIdMobile;
	}

	public Long getAttrezzaturaIdMobile() {
		return attrezzaturaIdMobile;
	}

	public void setAttrezzaturaIdMobile(Long attrezzaturaIdMobile) {
		this.attrezzaturaIdMobile = attrezzaturaIdMobile;
	}

	public Azione getAzione() {
		return azione;
	}

	public void setAzione(Azione azione) {
		this.azione = azione;
	}

}
