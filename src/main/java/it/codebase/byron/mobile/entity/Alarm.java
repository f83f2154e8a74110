/*
 * Serializable bean for one alarm record: a text, a Date, two Boolean flags, an ip string, a
 * battery Double and a TipoAllarmeSensoreCatLora type. Every field carries @Expose, so a Gson
 * instance built to skip unexposed fields still reads and writes all of them, and the accessors
 * only pass values through.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import it.codebase.byron.mobile.entity.enumer.TipoAllarmeSensoreCatLora;

import java.io.Serializable;
import java.util.Date;

public class Alarm implements Serializable {
	
	/**
	 * All fields are boxed types, so each stays null until set or until it appears in parsed JSON;
	 * callers that unbox letto or statoArmataDisarmata must check for null first.
	 */
	@Expose
	private String alarm;
	@Expose
	private Date data;	
	@Expose
	private Boolean letto;
	@Expose
	private String ip;
	@Expose
	private Double caricaBatteria;
	@Expose
	private Boolean statoArmataDisarmata;
	@Expose
	private TipoAllarmeSensoreCatLora tipoAllarmeSensoreCatLora;

	public String getAlarm() {
		return alarm;
	}

	public void setAlarm(String alarm) {
		this.alarm = alarm;
	}

	
	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	
	public Boolean getLetto() {
		return letto;
	}

	public void setLetto(Boolean letto) {
		this.letto = letto;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Double getCaricaBatteria() {
		return caricaBatteria;
	}

	public void setCaricaBatteria(Double caricaBatteria) {
		this.caricaBatteria = caricaBatteria;
	}

	public Boolean getStatoArmataDisarmata() {
		return statoArmataDisarmata;
	}

	public void setStatoArmataDisarmata(Boolean statoArmataDisarmata) {
		this.statoArmataDisarmata = statoArmataDisarmata;
	}

	public TipoAllarmeSensoreCatLora getTipoAllarmeSensoreCatLora() {
		return tipoAllarmeSensoreCatLora;
	}

	public void setTipoAllarmeSensoreCatLora(TipoAllarmeSensoreCatLora tipoAllarmeSensoreCatLora) {
		this.tipoAllarmeSensoreCatLora = tipoAllarmeSensoreCatLora;
	}
}
