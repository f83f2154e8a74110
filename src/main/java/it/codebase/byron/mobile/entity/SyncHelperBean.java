/*
 * Bundles a sync reply: an error text plus sets of clients and appointments, all three marked
 * @Expose for Gson. Both sets start empty, so the getters return non-null until a setter swaps in
 * another set, possibly null.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import java.util.HashSet;
import java.util.Set;

public class SyncHelperBean {

	@Expose
	private String errore;
	@Expose
	private Set<ClienteFornitore> clienti = new HashSet<ClienteFornitore>();
	@Expose
	private Set<DotazioneServizioClienteSito> appuntamenti = new HashSet<DotazioneServizioClienteSito>();

	public Set<DotazioneServizioClienteSito> getAppuntamenti() {
		return appuntamenti;
	}

	public void setAppuntamenti(
			Set<DotazioneServizioClienteSito> appuntamenti) {
		this.appuntamenti = appuntamenti;
	}

	public Set<ClienteFornitore> getClienti() {
		return clienti;
	}

	public void setClienti(Set<ClienteFornitore> clienti) {
		this.clienti = clienti;
	}

	public String getErrore() {
		return errore;
	}

	public void setErrore(String errore) {
		this.errore = errore;
	}

	
}
