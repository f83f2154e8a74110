/*
 * Plain holder pairing a dotazioneId with a foto string; both start null and have only getters and
 * setters.
 */
package it.codebase.byron.mobile.util;

public class FotoBean {
	private Long dotazioneId;
	private String foto;

	public void setDotazioneId(Long value) {
		this.dotazioneId = value;
	}

	public Long getDotazioneId() {
		return this.dotazioneId;
	}

	public void setFoto(String value) {
		this.foto = value;
	}
	
	public String getFoto() {
		return this.foto;
	}
}
