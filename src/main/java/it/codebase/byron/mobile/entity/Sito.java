/*
 * A serializable site record: address data, coordinates, notes, and five threshold strings for
 * each of four kinds. It also owns collections of equipment, services, sectors and measures. The
 * collections start as empty ArrayLists, and the getters hand back the same live instances, so
 * callers that add to them change the site itself. Only some fields carry @Expose, so a Gson
 * instance that filters on it sends the id, notes, instructions, coordinates, measures, the
 * territorial string and one flag. It leaves out address, thresholds and collections other than
 * misureRatProofing. Equality is by id, with a constant hash to match.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class Sito implements Serializable {

	/**
	 * A fixed UID keeps serialized sites readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -255768583999312998L;

	/**
	 * The only key equals looks at.
	 */
	@Expose
	private Long id;
	private String descrizione;
	private String indirizzo;
	private String cap;
	private String citta;
	private String provincia;
	private String telefono;
	private String planimetria;
	private Boolean attivo;
	private Double mq;
	/**
	 * Initialized to empty lists, so the getters return non-null until a setter is given null.
	 */
	private Collection<DotazioneBeneClienteSito>dotazioneBeniClienteSito = new ArrayList<DotazioneBeneClienteSito>();
	/**
	 * Package-private, unlike its neighbours, so same-package code can replace or read it without
	 * the accessors.
	 */
	Collection<DotazioneServizioClienteSito>dotazioneServiziClienteSito = new ArrayList<DotazioneServizioClienteSito>();
	private Collection<Settore>settori = new ArrayList<Settore>();
	private Long clienteId;
	
	@Expose
	private String noteInterventoPrecedente;
	@Expose
	private String istruzioniOperativeSito;
	
	/**
	 * The only collection marked for Gson, so it is the one list that appears in filtered JSON.
	 */
	@Expose
	private Collection<MisureRatProofing> misureRatProofing = new ArrayList<MisureRatProofing>();
	
	@Expose
	private Double lat;

	@Expose
	private Double lng;
	
	@Expose
	private String note;

	@Expose
	private String sitoTerritorialeStr;
	
	/**
	 * Not exposed, so it is not part of the filtered JSON.
	 */
	private Long lastUpdate;
	
	/**
	 * Five numbered threshold slots per kind, held as strings. Nothing here parses or orders them,
	 * so any numeric meaning and any check that slot 1 comes before slot 5 belong to the callers.
	 */
	String sogliaConsumo1;
	String sogliaConsumo2;
	String sogliaConsumo3;
	String sogliaConsumo4;
	String sogliaConsumo5;
	
	String sogliaCattura1;
	String sogliaCattura2;
	String sogliaCattura3;
	String sogliaCattura4;
	String sogliaCattura5;
	
	String sogliaCopertura1;
	String sogliaCopertura2;
	String sogliaCopertura3;
	String sogliaCopertura4;
	String sogliaCopertura5;
	
	/**
	 * Private like the other fields, but otherwise the same five-slot string pattern as the
	 * package-private threshold groups above.
	 */
	private String sogliaVolatili1;
	private String sogliaVolatili2;
	private String sogliaVolatili3;
	private String sogliaVolatili4;
	private String sogliaVolatili5;
	
	/**
	 * A Long that starts at 0L and is not exposed. It reads zero rather than null on a new site.
	 */
	private Long sistemaControlloQualitaAttivo = 0L;
	
	/**
	 * Also defaults to 0L, but it is exposed, so filtered JSON carries 0 unless it has been set.
	 */
	@Expose
	private Long forzaZeroInfestantiTargetSuMobile = 0L;

	/**
	 * Not exposed, matching the qrCode field on sectors.
	 */
	private String qrCode;
	
	

	public String getSogliaCattura1() {
		return sogliaCattura1;
	}

	public void setSogliaCattura1(String sogliaCattura1) {
		this.sogliaCattura1 = sogliaCattura1;
	}

	public String getSogliaCattura2() {
		return sogliaCattura2;
	}

	public void setSogliaCattura2(String sogliaCattura2) {
		this.sogliaCattura2 = sogliaCattura2;
	}

	public String getSogliaCattura3() {
		return sogliaCattura3;
	}

	public void setSogliaCattura3(String sogliaCattura3) {
		this.sogliaCattura3 = sogliaCattura3;
	}

	public String getSogliaCattura4() {
		return sogliaCattura4;
	}

	public void setSogliaCattura4(String sogliaCattura4) {
		this.sogliaCattura4 = sogliaCattura4;
	}

	public String getSogliaCattura5() {
		return sogliaCattura5;
	}

	public void setSogliaCattura5(String sogliaCattura5) {
		this.sogliaCattura5 = sogliaCattura5;
	}

	public String getSogliaCopertura1() {
		return sogliaCopertura1;
	}

	public void setSogliaCopertura1(String sogliaCopertura1) {
		this.sogliaCopertura1 = sogliaCopertura1;
	}

	public String getSogliaCopertura2() {
		return sogliaCopertura2;
	}

	public void setSogliaCopertura2(String sogliaCopertura2) {
		this.sogliaCopertura2 = sogliaCopertura2;
	}

	public String getSogliaCopertura3() {
		return sogliaCopertura3;
	}

	public void setSogliaCopertura3(String sogliaCopertura3) {
		this.sogliaCopertura3 = sogliaCopertura3;
	}

	public String getSogliaCopertura4() {
		return sogliaCopertura4;
	}

	public void setSogliaCopertura4(String sogliaCopertura4) {
		this.sogliaCopertura4 = sogliaCopertura4;
	}

	public String getSogliaCopertura5() {
		return sogliaCopertura5;
	}

	public void setSogliaCopertura5(String sogliaCopertura5) {
		this.sogliaCopertura5 = sogliaCopertura5;
	}

	public String getSogliaConsumo1() {
		return sogliaConsumo1;
	}

	public void setSogliaConsumo1(String sogliaConsumo1) {
		this.sogliaConsumo1 = sogliaConsumo1;
	}

	public String getSogliaConsumo2() {
		return sogliaConsumo2;
	}

	public void setSogliaConsumo2(String sogliaConsumo2) {
		this.sogliaConsumo2 = sogliaConsumo2;
	}

	public String getSogliaConsumo3() {
		return sogliaConsumo3;
	}

	public void setSogliaConsumo3(String sogliaConsumo3) {
		this.sogliaConsumo3 = sogliaConsumo3;
	}

	public String getSogliaConsumo4() {
		return sogliaConsumo4;
	}

	public void setSogliaConsumo4(String sogliaConsumo4) {
		this.sogliaConsumo4 = sogliaConsumo4;
	}

	public String getSogliaConsumo5() {
		return sogliaConsumo5;
	}

	public void setSogliaConsumo5(String sogliaConsumo5) {
		this.sogliaConsumo5 = sogliaConsumo5;
	}

	/**
	 * Returns the stored collection itself, so changes the caller makes show up on this site.
	 */
	public Collection<DotazioneServizioClienteSito> getDotazioneServiziClienteSito() {
		return dotazioneServiziClienteSito;
	}

	/**
	 * Stores the given reference in place of the default list. Passing null makes the getter
	 * return null afterwards.
	 */
	public void setDotazioneServiziClienteSito(
			Collection<DotazioneServizioClienteSito> dotazioneServiziClienteSito) {
		this.dotazioneServiziClienteSito = dotazioneServiziClienteSito;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public String getIndirizzo() {
		return indirizzo;
	}

	public void setIndirizzo(String indirizzo) {
		this.indirizzo = indirizzo;
	}

	public String getCap() {
		return cap;
	}

	public void setCap(String cap) {
		this.cap = cap;
	}

	public String getCitta() {
		return citta;
	}

	public void setCitta(String citta) {
		this.citta = citta;
	}

	public String getProvincia() {
		return provincia;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public Boolean getAttivo() {
		return attivo;
	}

	public void setAttivo(Boolean attivo) {
		this.attivo = attivo;
	}

	public Double getMq() {
		return mq;
	}

	public void setMq(Double mq) {
		this.mq = mq;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPlanimetria() {
		return planimetria;
	}

	public void setPlanimetria(String planimetria) {
		this.planimetria = planimetria;
	}

	/**
	 * Replaces the initial empty list with the caller's collection. The site and the caller then
	 * share that instance.
	 */
	public void setDotazioneBeniClienteSito(
			Collection<DotazioneBeneClienteSito> dotazioneBeniClienteSito) {
		this.dotazioneBeniClienteSito = dotazioneBeniClienteSito;
	}

	public Collection<DotazioneBeneClienteSito> getDotazioneBeniClienteSito() {
		return dotazioneBeniClienteSito;
	}



	/**
	 * Same sharing as the other collection setters: later changes to the passed collection are
	 * visible through getSettori().
	 */
	public void setSettori(Collection<Settore> settori) {
		this.settori = settori;
	}

	public Collection<Settore> getSettori() {
		return settori;
	}

	public void setClienteId(Long clienteId) {
		this.clienteId = clienteId;
	}

	public Long getClienteId() {
		return clienteId;
	}

	public Collection<MisureRatProofing> getMisureRatProofing() {
		return misureRatProofing;
	}

	public void setMisureRatProofing(Collection<MisureRatProofing> misureRatProofing) {
		this.misureRatProofing = misureRatProofing;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNoteInterventoPrecedente() {
		return noteInterventoPrecedente;
	}

	public void setNoteInterventoPrecedente(String noteInterventoPrecedente) {
		this.noteInterventoPrecedente = noteInterventoPrecedente;
	}

	public String getSitoTerritorialeStr() {
		return sitoTerritorialeStr;
	}

	public void setSitoTerritorialeStr(String sitoTerritorialeStr) {
		this.sitoTerritorialeStr = sitoTerritorialeStr;
	}

	public Long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getSogliaVolatili1() {
		return sogliaVolatili1;
	}

	public void setSogliaVolatili1(String sogliaVolatili1) {
		this.sogliaVolatili1 = sogliaVolatili1;
	}

	public String getSogliaVolatili2() {
		return sogliaVolatili2;
	}

	public void setSogliaVolatili2(String sogliaVolatili2) {
		this.sogliaVolatili2 = sogliaVolatili2;
	}

	public String getSogliaVolatili3() {
		return sogliaVolatili3;
	}

	public void setSogliaVolatili3(String sogliaVolatili3) {
		this.sogliaVolatili3 = sogliaVolatili3;
	}

	public String getSogliaVolatili4() {
		return sogliaVolatili4;
	}

	public void setSogliaVolatili4(String sogliaVolatili4) {
		this.sogliaVolatili4 = sogliaVolatili4;
	}

	public String getSogliaVolatili5() {
		return sogliaVolatili5;
	}

	public void setSogliaVolatili5(String sogliaVolatili5) {
		this.sogliaVolatili5 = sogliaVolatili5;
	}

	public Long getSistemaControlloQualitaAttivo() {
		return sistemaControlloQualitaAttivo;
	}

	public void setSistemaControlloQualitaAttivo(
			Long sistemaControlloQualitaAttivo) {
		this.sistemaControlloQualitaAttivo = sistemaControlloQualitaAttivo;
	}

	/**
	 * A null id on the other site is not compared and falls back to identity comparison.
	 * A non-Sito argument or a differing id falls back to identity comparison.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Sito) {
			Sito sito = (Sito) o;
			// Long.equals(null) is false, so a site whose own id is still null can equal another
			// site only by identity.
			if (sito.getId() != null && sito.getId().equals(id)) {
				return true;
			}
		}
		return super.equals(o);
	}

	public Long getForzaZeroInfestantiTargetSuMobile() {
		return forzaZeroInfestantiTargetSuMobile;
	}

	public void setForzaZeroInfestantiTargetSuMobile(
			Long forzaZeroInfestantiTargetSuMobile) {
		this.forzaZeroInfestantiTargetSuMobile = forzaZeroInfestantiTargetSuMobile;
	}

	public String getIstruzioniOperativeSito() {
		return istruzioniOperativeSito;
	}

	public void setIstruzioniOperativeSito(String istruzioniOperativeSito) {
		this.istruzioniOperativeSito = istruzioniOperativeSito;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}
	/**
	 * A constant hash keeps equal-id sites consistent with equals. All sites share one bucket, so
	 * hashed collections compare them with equals alone.
	 */
	@Override
	public int hashCode() {
		return 1;
	}

}
