/*
 * Carrier for the result of a maintenance check: a corrective action, threshold values as strings,
 * a colour, and two nested lists. Because trasporto holds objects of this same type, one instance
 * can bundle many per-maintenance results, alongside per-equipment alerts in trasportoDotazione.
 * No field has @Expose.
 */
package it.codebase.byron.mobile.entity;

import java.util.ArrayList;
import java.util.List;

public class ManutenzioneAzioneMobile {

	private Long manutenzioneId;
	
	private String azioneCorrettiva;
	
	private String  sogliaMassima;
	
	private String sogliaMassimaSettore;
	
	private String colore;
	
	/**
	 * Starts as an empty mutable list, so callers can add to it without a null check. setTrasporto
	 * replaces the reference rather than copying.
	 */
	private List<ManutenzioneAzioneMobile> trasporto =new ArrayList<ManutenzioneAzioneMobile>();
	
	/**
	 * Also starts empty; setTrasportoDotazione swaps in the caller's list.
	 */
	private List<DotazioneAlertMobile> trasportoDotazione =new ArrayList<DotazioneAlertMobile>();

	public Long getManutenzioneId() {
		return manutenzioneId;
	}

	public void setManutenzioneId(Long manutenzioneId) {
		this.manutenzioneId = manutenzioneId;
	}

	public String getAzioneCorrettiva() {
		return azioneCorrettiva;
	}

	public void setAzioneCorrettiva(String azioneCorrettiva) {
		this.azioneCorrettiva = azioneCorrettiva;
	}

	public String getSogliaMassima() {
		return sogliaMassima;
	}

	public void setSogliaMassima(String sogliaMassima) {
		this.sogliaMassima = sogliaMassima;
	}

	public String getSogliaMassimaSettore() {
		return sogliaMassimaSettore;
	}

	public void setSogliaMassimaSettore(String sogliaMassimaSettore) {
		this.sogliaMassimaSettore = sogliaMassimaSettore;
	}

	public List<ManutenzioneAzioneMobile> getTrasporto() {
		return trasporto;
	}

	public void setTrasporto(List<ManutenzioneAzioneMobile> trasporto) {
		this.trasporto = trasporto;
	}

	public String getColore() {
		return colore;
	}

	public void setColore(String colore) {
		this.colore = colore;
	}

	public List<DotazioneAlertMobile> getTrasportoDotazione() {
		return trasportoDotazione;
	}

	public void setTrasportoDotazione(List<DotazioneAlertMobile> trasportoDotazione) {
		this.trasportoDotazione = trasportoDotazione;
	}
	
	
	
	
}
