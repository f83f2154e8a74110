/*
 * Plain data holder for the company, whose accessors store and return values unchanged, with no
 * validation and no copying. The only defaults are the catalogue lists, which start empty. The one
 * piece of logic is mapPercentualeMonit, a reverse lookup over the twenty threshold fields, five
 * each of sogliaConsumo, sogliaCopertura, sogliaCattura and sogliaVolatili. It scans them in that
 * fixed order and returns the name of the first field whose trimmed text equals the given text.
 * The action texts paired with the thresholds play no part in that lookup.
 */
package it.codebase.byron.mobile.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The company the app works for, and the root object of the download: plain Gson maps the server
 * JSON onto these fields by name, lists included (clienti with their sites, catalogues, vehicles,
 * warehouses). Only the scalar fields are stored locally, in the one-row table azienda (DBAzienda).
 * The threshold getters (getSogliaCattura1 ...) are also looked up by name through reflection on
 * the declared methods of this class, so they must stay declared here.
 */
public class Azienda implements Serializable {

	/**
	 * Serialization version of the class: instances serialized under a different value fail to
	 * deserialize with InvalidClassException, while keeping it lets compatible field changes
	 * through.
	 */
	private static final long serialVersionUID = -2305472148215370529L;

	/**
	 * Boxed, so null until assigned; the print downloads send this value as their aId query
	 * parameter.
	 */
	private Long id;
	private String ragione_sociale;
	private String descrizione;
	private String indirizzo;
	private String citta;
	private String cap;
	private String provincia;
	private String telefono;
	private String telefono2;
	private String fax;
	private String email;
	private String sito_web;
	private String cellulare;
	private String piva;
	private String codice_fiscale;
	/**
	 * Threshold values are kept as text, so mapPercentualeMonit compares strings: "30" and "30.0"
	 * count as different, while surrounding spaces are ignored.
	 */
	private String sogliaConsumo1;
	private String sogliaConsumo2;
	private String sogliaConsumo3;
	private String sogliaConsumo4;
	private String sogliaConsumo5;
	private String sogliaCopertura1;
	private String sogliaCopertura2;
	private String sogliaCopertura3;
	private String sogliaCopertura4;
	private String sogliaCopertura5;
	private String sogliaCattura1;
	private String sogliaCattura2;
	private String sogliaCattura3;
	private String sogliaCattura4;
	private String sogliaCattura5;
	/**
	 * One action text per threshold, paired only by name; mapPercentualeMonit does not read them,
	 * so a text equal only to an action value maps to "".
	 */
	private String azioneSogliaConsumo1;
	private String azioneSogliaConsumo2;
	private String azioneSogliaConsumo3;
	private String azioneSogliaConsumo4;
	private String azioneSogliaConsumo5;
	private String azioneSogliaCopertura1;
	private String azioneSogliaCopertura2;
	private String azioneSogliaCopertura3;
	private String azioneSogliaCopertura4;
	private String azioneSogliaCopertura5;
	private String azioneSogliaCattura1;
	private String azioneSogliaCattura2;
	private String azioneSogliaCattura3;
	private String azioneSogliaCattura4;
	private String azioneSogliaCattura5;
	private String messaggioDaStaff;
	private String messaggioDaAzienda;
	/**
	 * automezzi is text, automezzoId a single id and automezziList a list; they are independent
	 * fields and nothing in this class keeps them consistent.
	 */
	private String automezzi;
	private Long automezzoId;
	/**
	 * The kilometri readings are strings, so any arithmetic on them needs parsing by the caller,
	 * which fails on non-numeric text.
	 */
	private String kilometriiniziali;
	private String kilometrifinali;
	/**
	 * Date objects are stored and returned as the same instance, so changing a Date after passing
	 * it in, or one obtained from a getter, changes this object too.
	 */
	private Date presenza_inizio;
	private Date presenza_fine;
	private String pause;
	/**
	 * Coordinates are boxed Doubles that stay null until set; unboxing a null into a double throws
	 * NullPointerException.
	 */
	private Double lat_inizio;
	private Double lng_inizio;
	private Double lat_fine;
	private Double lng_fine;
	private Long last_trasmissione_presenze;
	/**
	 * Boxed Booleans: null means unset, and using a null getter result directly as a condition
	 * throws NullPointerException, so callers must null-check before unboxing.
	 */
	private Boolean bloccamodificainterventidopotrasmissione;
	private Boolean bloccamodificainterventidopoiungiorno;
	private String notePresenza;
	/**
	 * The sogliaVolatili thresholds are scanned last by mapPercentualeMonit, so when one holds the
	 * same text as an earlier family, the earlier family's name is returned.
	 */
	private String sogliaVolatili1;
	private String sogliaVolatili2;
	private String sogliaVolatili3;
	private String sogliaVolatili4;
	private String sogliaVolatili5;
	private String squadra;
	private String desc_lavori;
	/**
	 * Held as boxed Long and Integer, null until set; callers comparing them with a number must
	 * check for null first.
	 */
	private Long forzaChiusuraPerFirmaLong;
	private Integer generaFormularioRifiuti;

	/**
	 * The catalogue lists start empty, so a freshly built Azienda returns empty lists, not null.
	 * They have getters but no setters, so their content changes by adding to the returned list or
	 * by reflective field assignment.
	 */
	private List<ClienteFornitore> clienti = new ArrayList<ClienteFornitore>();
	private List<InfestantiTarget> infestantiTarget = new ArrayList<InfestantiTarget>();
	private List<Prodotto> prodotti = new ArrayList<Prodotto>();
	private List<Attrezzatura> attrezzature = new ArrayList<Attrezzatura>();
	private List<Servizio> servizi = new ArrayList<Servizio>();
	private List<AzioneCombinata> azioniCombinate = new ArrayList<AzioneCombinata>();
	private List<Automezzo> automezziList = new ArrayList<Automezzo>();
	private List<Magazzino> magazziniList = new ArrayList<Magazzino>();
	private List<Iva> ive = new ArrayList<Iva>();
	private List<AzioneObbligatoria> azioniObbligatorie = new ArrayList<AzioneObbligatoria>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRagione_sociale() {
		return ragione_sociale;
	}

	public void setRagione_sociale(String ragione_sociale) {
		this.ragione_sociale = ragione_sociale;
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

	public String getCitta() {
		return citta;
	}

	public void setCitta(String citta) {
		this.citta = citta;
	}

	public String getCap() {
		return cap;
	}

	public void setCap(String cap) {
		this.cap = cap;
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

	public void setTelefono2(String telefono2) {
		this.telefono2 = telefono2;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setSito_web(String sito_web) {
		this.sito_web = sito_web;
	}

	public void setCellulare(String cellulare) {
		this.cellulare = cellulare;
	}

	public String getPiva() {
		return piva;
	}

	public void setPiva(String piva) {
		this.piva = piva;
	}

	public void setCodice_fiscale(String codice_fiscale) {
		this.codice_fiscale = codice_fiscale;
	}

	/**
	 * For this field mapPercentualeMonit returns "sogliaConsumo1", which is this getter's name
	 * without "get" and with a lower-case first letter.
	 */
	public String getSogliaConsumo1() {
		return sogliaConsumo1;
	}

	/**
	 * Setters store the text exactly as given; trimming happens only inside mapPercentualeMonit,
	 * so stored values may keep their spaces.
	 */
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

	/**
	 * The action getters follow the same naming pattern as the threshold getters but fall outside
	 * the threshold lookup.
	 */
	public String getAzioneSogliaConsumo1() {
		return azioneSogliaConsumo1;
	}

	public void setAzioneSogliaConsumo1(String azioneSogliaConsumo1) {
		this.azioneSogliaConsumo1 = azioneSogliaConsumo1;
	}

	public String getAzioneSogliaConsumo2() {
		return azioneSogliaConsumo2;
	}

	public void setAzioneSogliaConsumo2(String azioneSogliaConsumo2) {
		this.azioneSogliaConsumo2 = azioneSogliaConsumo2;
	}

	public String getAzioneSogliaConsumo3() {
		return azioneSogliaConsumo3;
	}

	public void setAzioneSogliaConsumo3(String azioneSogliaConsumo3) {
		this.azioneSogliaConsumo3 = azioneSogliaConsumo3;
	}

	public String getAzioneSogliaConsumo4() {
		return azioneSogliaConsumo4;
	}

	public void setAzioneSogliaConsumo4(String azioneSogliaConsumo4) {
		this.azioneSogliaConsumo4 = azioneSogliaConsumo4;
	}

	public String getAzioneSogliaConsumo5() {
		return azioneSogliaConsumo5;
	}

	public void setAzioneSogliaConsumo5(String azioneSogliaConsumo5) {
		this.azioneSogliaConsumo5 = azioneSogliaConsumo5;
	}

	public String getAzioneSogliaCopertura1() {
		return azioneSogliaCopertura1;
	}

	public void setAzioneSogliaCopertura1(String azioneSogliaCopertura1) {
		this.azioneSogliaCopertura1 = azioneSogliaCopertura1;
	}

	public String getAzioneSogliaCopertura2() {
		return azioneSogliaCopertura2;
	}

	public void setAzioneSogliaCopertura2(String azioneSogliaCopertura2) {
		this.azioneSogliaCopertura2 = azioneSogliaCopertura2;
	}

	public String getAzioneSogliaCopertura3() {
		return azioneSogliaCopertura3;
	}

	public void setAzioneSogliaCopertura3(String azioneSogliaCopertura3) {
		this.azioneSogliaCopertura3 = azioneSogliaCopertura3;
	}

	public String getAzioneSogliaCopertura4() {
		return azioneSogliaCopertura4;
	}

	public void setAzioneSogliaCopertura4(String azioneSogliaCopertura4) {
		this.azioneSogliaCopertura4 = azioneSogliaCopertura4;
	}

	public String getAzioneSogliaCopertura5() {
		return azioneSogliaCopertura5;
	}

	public void setAzioneSogliaCopertura5(String azioneSogliaCopertura5) {
		this.azioneSogliaCopertura5 = azioneSogliaCopertura5;
	}

	public String getAzioneSogliaCattura1() {
		return azioneSogliaCattura1;
	}

	public void setAzioneSogliaCattura1(String azioneSogliaCattura1) {
		this.azioneSogliaCattura1 = azioneSogliaCattura1;
	}

	public String getAzioneSogliaCattura2() {
		return azioneSogliaCattura2;
	}

	public void setAzioneSogliaCattura2(String azioneSogliaCattura2) {
		this.azioneSogliaCattura2 = azioneSogliaCattura2;
	}

	public String getAzioneSogliaCattura3() {
		return azioneSogliaCattura3;
	}

	public void setAzioneSogliaCattura3(String azioneSogliaCattura3) {
		this.azioneSogliaCattura3 = azioneSogliaCattura3;
	}

	public String getAzioneSogliaCattura4() {
		return azioneSogliaCattura4;
	}

	public void setAzioneSogliaCattura4(String azioneSogliaCattura4) {
		this.azioneSogliaCattura4 = azioneSogliaCattura4;
	}

	public String getAzioneSogliaCattura5() {
		return azioneSogliaCattura5;
	}

	public void setAzioneSogliaCattura5(String azioneSogliaCattura5) {
		this.azioneSogliaCattura5 = azioneSogliaCattura5;
	}

	public String getMessaggioDaStaff() {
		return messaggioDaStaff;
	}

	public void setMessaggioDaStaff(String messaggioDaStaff) {
		this.messaggioDaStaff = messaggioDaStaff;
	}

	public String getMessaggioDaAzienda() {
		return messaggioDaAzienda;
	}

	public void setMessaggioDaAzienda(String messaggioDaAzienda) {
		this.messaggioDaAzienda = messaggioDaAzienda;
	}

	public String getAutomezzi() {
		return automezzi;
	}

	public void setAutomezzi(String automezzi) {
		this.automezzi = automezzi;
	}

	public Long getAutomezzoId() {
		return automezzoId;
	}

	public void setAutomezzoId(Long automezzoId) {
		this.automezzoId = automezzoId;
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

	/**
	 * Returns the stored instance itself, so the caller shares it with this object.
	 */
	public Date getPresenza_inizio() {
		return presenza_inizio;
	}

	public void setPresenza_inizio(Date presenza_inizio) {
		this.presenza_inizio = presenza_inizio;
	}

	public Date getPresenza_fine() {
		return presenza_fine;
	}

	public void setPresenza_fine(Date presenza_fine) {
		this.presenza_fine = presenza_fine;
	}

	public String getPause() {
		return pause;
	}

	public void setPause(String pause) {
		this.pause = pause;
	}

	public Double getLat_inizio() {
		return lat_inizio;
	}

	public void setLat_inizio(Double lat_inizio) {
		this.lat_inizio = lat_inizio;
	}

	public Double getLng_inizio() {
		return lng_inizio;
	}

	public void setLng_inizio(Double lng_inizio) {
		this.lng_inizio = lng_inizio;
	}

	public Double getLat_fine() {
		return lat_fine;
	}

	public void setLat_fine(Double lat_fine) {
		this.lat_fine = lat_fine;
	}

	public Double getLng_fine() {
		return lng_fine;
	}

	public void setLng_fine(Double lng_fine) {
		this.lng_fine = lng_fine;
	}

	public void setLast_trasmissione_presenze(Long last_trasmissione_presenze) {
		this.last_trasmissione_presenze = last_trasmissione_presenze;
	}

	/**
	 * May return null; unboxing that result into a boolean throws NullPointerException.
	 */
	public Boolean getBloccamodificainterventidopotrasmissione() {
		return bloccamodificainterventidopotrasmissione;
	}

	public void setBloccamodificainterventidopotrasmissione(Boolean bloccamodificainterventidopotrasmissione) {
		this.bloccamodificainterventidopotrasmissione = bloccamodificainterventidopotrasmissione;
	}

	public Boolean getBloccamodificainterventidopoiungiorno() {
		return bloccamodificainterventidopoiungiorno;
	}

	public void setBloccamodificainterventidopoiungiorno(Boolean bloccamodificainterventidopoiungiorno) {
		this.bloccamodificainterventidopoiungiorno = bloccamodificainterventidopoiungiorno;
	}

	public String getNotePresenza() {
		return notePresenza;
	}

	public void setNotePresenza(String notePresenza) {
		this.notePresenza = notePresenza;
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
	 * Returns the boxed value as stored, null when never set.
	 */
	public Long getForzaChiusuraPerFirmaLong() {
		return forzaChiusuraPerFirmaLong;
	}

	public void setForzaChiusuraPerFirmaLong(Long forzaChiusuraPerFirmaLong) {
		this.forzaChiusuraPerFirmaLong = forzaChiusuraPerFirmaLong;
	}

	public Integer getGeneraFormularioRifiuti() {
		return generaFormularioRifiuti;
	}

	public void setGeneraFormularioRifiuti(Integer generaFormularioRifiuti) {
		this.generaFormularioRifiuti = generaFormularioRifiuti;
	}

	/**
	 * Returns the live list: adding to or clearing it changes this Azienda, and every other holder
	 * of the same reference sees the change.
	 */
	public List<ClienteFornitore> getClienti() {
		return clienti;
	}

	public List<InfestantiTarget> getInfestantiTarget() {
		return infestantiTarget;
	}

	public List<Prodotto> getProdotti() {
		return prodotti;
	}

	public List<Attrezzatura> getAttrezzature() {
		return attrezzature;
	}

	public List<Servizio> getServizi() {
		return servizi;
	}

	public List<AzioneCombinata> getAzioniCombinate() {
		return azioniCombinate;
	}

	public List<Automezzo> getAutomezziList() {
		return automezziList;
	}

	public List<Magazzino> getMagazziniList() {
		return magazziniList;
	}

	public List<Iva> getIve() {
		return ive;
	}

	public List<AzioneObbligatoria> getAzioniObbligatorie() {
		return azioniObbligatorie;
	}

	/**
	 * Tells which company threshold a monitoring text stands for: given the text of a threshold
	 * (for example the value of sogliaCattura3) it returns that property's name ("sogliaCattura3").
	 * Returns "" when the text matches no threshold, never null.
	 */
	public String mapPercentualeMonit(String percentuale) {
		// A null input returns "" at once, before the trim below could throw.
		if (percentuale == null) {
			return "";
		}
		// The input is trimmed, as each stored value is below, so " 75" matches a stored "75 ".
		String testo = percentuale.trim();
		// nomi and valori are parallel arrays: position i of one names the field read at position
		// i of the other, so both must keep the same order and length (20).
		String[] nomi = {"sogliaConsumo1",
				"sogliaConsumo2",
				"sogliaConsumo3",
				"sogliaConsumo4",
				"sogliaConsumo5",
				"sogliaCopertura1",
				"sogliaCopertura2",
				"sogliaCopertura3",
				"sogliaCopertura4",
				"sogliaCopertura5",
				"sogliaCattura1",
				"sogliaCattura2",
				"sogliaCattura3",
				"sogliaCattura4",
				"sogliaCattura5",
				"sogliaVolatili1",
				"sogliaVolatili2",
				"sogliaVolatili3",
				"sogliaVolatili4",
				"sogliaVolatili5"};
		// The values are read at call time, so the result follows the field contents as they are
		// now.
		String[] valori = {sogliaConsumo1,
				sogliaConsumo2,
				sogliaConsumo3,
				sogliaConsumo4,
				sogliaConsumo5,
				sogliaCopertura1,
				sogliaCopertura2,
				sogliaCopertura3,
				sogliaCopertura4,
				sogliaCopertura5,
				sogliaCattura1,
				sogliaCattura2,
				sogliaCattura3,
				sogliaCattura4,
				sogliaCattura5,
				sogliaVolatili1,
				sogliaVolatili2,
				sogliaVolatili3,
				sogliaVolatili4,
				sogliaVolatili5};
		// Example: with sogliaConsumo2 = "50" and sogliaCattura1 = "50", input "50" stops at index
		// 1 and returns "sogliaConsumo2", because the first match in array order wins.
		for (int i = 0; i < nomi.length; i++) {
			// Unset and blank thresholds are skipped, so an empty or all-space input never matches
			// and falls through to "".
			if (valori[i] != null && valori[i].trim().length() > 0 && valori[i].trim().equals(testo)) {
				return nomi[i];
			}
		}
		// Also reached when every threshold is null or blank; callers test for "" rather than
		// null.
		return "";
	}

}
