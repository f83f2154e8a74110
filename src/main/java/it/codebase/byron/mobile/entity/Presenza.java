/*
 * A simple record of one attendance entry: entry and exit times as epoch milliseconds, entry and
 * exit coordinates, and free-text fields. Two derived getters turn the stored millisecond values
 * into Date objects on demand and return null while the matching time is unset.
 */
package it.codebase.byron.mobile.entity;

import java.util.Calendar;
import java.util.Date;

public class Presenza {

	private Long id;
	/**
	 * Epoch milliseconds. getPresenza_inizio and getPresenza_fine pass these values to
	 * Calendar.setTimeInMillis.
	 */
	private Long entrata;
	private Long uscita;
	private String note;
	/**
	 * Entry and exit positions are separate pairs, so an open entry can carry coordinates for
	 * entrata only.
	 */
	private Double latEntrata;
	private Double lngEntrata;
	private Double latUscita;
	private Double lngUscita;
	/**
	 * Kept as strings, so this class does no numeric checks or parsing of the readings.
	 */
	private String kilometriiniziali;

	private String kilometrifinali;
	
	private String squadra;

	private String desc_lavori;
	
	private String pause;

	private Long automezzoId;
	
	/**
	 * No default, unlike similar records that start at 0L, so it reads null until set.
	 */
	private Long trasmesso;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getEntrata() {
		return entrata;
	}

	public void setEntrata(Long entrata) {
		this.entrata = entrata;
	}

	public Long getUscita() {
		return uscita;
	}

	public void setUscita(Long uscita) {
		this.uscita = uscita;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Double getLatEntrata() {
		return latEntrata;
	}

	public void setLatEntrata(Double latEntrata) {
		this.latEntrata = latEntrata;
	}

	public Double getLngEntrata() {
		return lngEntrata;
	}

	public void setLngEntrata(Double lngEntrata) {
		this.lngEntrata = lngEntrata;
	}

	public Double getLatUscita() {
		return latUscita;
	}

	public void setLatUscita(Double latUscita) {
		this.latUscita = latUscita;
	}

	public Double getLngUscita() {
		return lngUscita;
	}

	public void setLngUscita(Double lngUscita) {
		this.lngUscita = lngUscita;
	}

	public String getKilometriiniziali() {
		return kilometriiniziali;
	}

	public void setKilometriiniziali(String kilometriiniziali) {
		this.kilometriiniziali = kilometriiniziali;
	}

	public String getKilometrifinali() {
		return kilometrifinali;
	}

	public void setKilometrifinali(String kilometrifinali) {
		this.kilometrifinali = kilometrifinali;
	}

	public String getSquadra() {
		return squadra;
	}

	public void setSquadra(String squadra) {
		this.squadra = squadra;
	}

	public String getDesc_lavori() {
		return desc_lavori;
	}

	public void setDesc_lavori(String desc_lavori) {
		this.desc_lavori = desc_lavori;
	}
	/**
	 * Builds a new Date on each call. For example, entrata = 0 gives the Date for the epoch
	 * instant, while a null entrata skips the Calendar and returns null. The Calendar's default
	 * time zone does not change the instant.
	 */
	public Date getPresenza_inizio() {
		Date date = null;
		if (entrata!=null){
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(entrata);
			date = calendar.getTime();
		}
		return date;
	}

	/**
	 * Same conversion as getPresenza_inizio, applied to uscita, so an entry that has not been
	 * closed yet returns null.
	 */
	public Date getPresenza_fine() {
		Date date = null;
		if (uscita!=null){
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(uscita);
			date = calendar.getTime();
		}
		return date;
	}

	public String getPause() {
		return pause;
	}

	public void setPause(String pause) {
		this.pause = pause;
	}
	
	public Long getAutomezzoId() {
		return automezzoId;
	}

	public void setAutomezzoId(Long automezzoId) {
		this.automezzoId = automezzoId;
	}
	
	public Long getTrasmesso() {
		return trasmesso;
	}

	public void setTrasmesso(Long trasmesso) {
		this.trasmesso = trasmesso;
	}
}
