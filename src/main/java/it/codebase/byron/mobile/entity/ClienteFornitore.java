/*
 * Serializable bean that extends Persona with ragione_sociale, piva, two site collections and
 * three flag or Long settings. Only richiestaAutorizzazioneServiziStraordinari carries @Expose, so
 * a Gson that skips unexposed fields carries just that value from this class. Nothing here keeps
 * siti and sitiId in step: adding a Sito does not add its id, and each setter replaces a
 * collection by reference.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class ClienteFornitore extends Persona implements Serializable{

	private static final long serialVersionUID = 396440658694951970L;

	private String ragione_sociale;
	private Collection<Sito> siti = new ArrayList<Sito>() ; 
	private String piva;
	private Collection<Long> sitiId = new ArrayList<Long> ();
	@Expose
	private Boolean richiestaAutorizzazioneServiziStraordinari;
	/**
	 * The Boolean above and this Long are separate fields; neither setter updates the other, so
	 * callers that read both must set both.
	 */
	private Long richiestaAutorizzazioneServiziStraordinariInt;
	private Long bloccoEstensioneOverride;
	
	public void setRagione_sociale(String ragione_sociale) {
		this.ragione_sociale = ragione_sociale;
	}
	public String getRagione_sociale() {
		return ragione_sociale;
	}
	public void setSiti(Collection<Sito> siti) {
		this.siti = siti;
	}
	public Collection<Sito> getSiti() {
		return siti;
	}
	public void setPiva(String piva) {
		this.piva = piva;
	}
	public String getPiva() {
		return piva;
	}
	public void setSitiId(Collection<Long> sitiId) {
		this.sitiId = sitiId;
	}
	public Collection<Long> getSitiId() {
		return sitiId;
	}
	public Boolean getRichiestaAutorizzazioneServiziStraordinari() {
		return richiestaAutorizzazioneServiziStraordinari;
	}
	public void setRichiestaAutorizzazioneServiziStraordinari(Boolean richiestaAutorizzazioneServiziStraordinari) {
		this.richiestaAutorizzazioneServiziStraordinari = richiestaAutorizzazioneServiziStraordinari;
	}
	public Long getRichiestaAutorizzazioneServiziStraordinariInt() {
		return richiestaAutorizzazioneServiziStraordinariInt;
	}
	public void setRichiestaAutorizzazioneServiziStraordinariInt(Long richiestaAutorizzazioneServiziStraordinariInt) {
		this.richiestaAutorizzazioneServiziStraordinariInt = richiestaAutorizzazioneServiziStraordinariInt;
	}
	public Long getBloccoEstensioneOverride() {
		return bloccoEstensioneOverride;
	}
	public void setBloccoEstensioneOverride(Long bloccoEstensioneOverride) {
		this.bloccoEstensioneOverride = bloccoEstensioneOverride;
	}
	
	

}
