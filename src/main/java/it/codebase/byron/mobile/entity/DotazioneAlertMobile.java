/*
 * Pairs an equipment item's id with a colour string; the empty constructor leaves both null for
 * the setters to fill, the two-argument one sets both at once.
 */
package it.codebase.byron.mobile.entity;

public class DotazioneAlertMobile {

	private Long idDotazione;
	private String colore;

	public DotazioneAlertMobile() {

	}

	public DotazioneAlertMobile(Long idDotazione, String colore) {
		this.idDotazione = idDotazione;
		this.colore = colore;
	}

	public Long getIdDotazione() {
		return idDotazione;
	}

	public void setIdDotazione(Long idDotazione) {
		this.idDotazione = idDotazione;
	}

	public String getColore() {
		return colore;
	}

	public void setColore(String colore) {
		this.colore = colore;
	}


}
