package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

/**
 * One saved login of the account spinner, kept as a JSON list in the pref "multiUser" together
 * with the sync timestamps of that account.
 */
public class MultiAccount {

	@Expose
	private String username;
	@Expose
	private String password;
	@Expose
	private String azienda;
	@Expose
	private Long lastUpdate;
	@Expose
	private Long lastUpdateLight;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAzienda() {
		return azienda;
	}

	public void setAzienda(String azienda) {
		this.azienda = azienda;
	}

	public Long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public Long getLastUpdateLight() {
		return lastUpdateLight;
	}

	public void setLastUpdateLight(Long lastUpdateLight) {
		this.lastUpdateLight = lastUpdateLight;
	}

}
