/*
 * Models a service visit, holding its site, client, date, maintenance records, sale, payments, GPS
 * positions, attachments and notes. Fields marked @Expose are the ones Gson includes when set to
 * serialize only exposed fields; azienda, clienteFornitore, trasmesso, operatore and several note,
 * file and status fields are left out. Most collection fields start as empty lists, so their
 * getters return non-null until a setter replaces them. Two methods compute values: getNameFirma
 * builds a signature identifier from ids and the visit date, and chiudiVisitaManutenzione derives
 * the duration from the latest maintenance date.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Visita implements Serializable {

	private static final long serialVersionUID = -7779293349168573267L;

	private Azienda azienda;
	
	/**
	 * Public as well as reachable through getId and setId; getNameFirma writes it as the first
	 * number, or as the text null when unset.
	 */
	@Expose
	public Long id;

	/**
	 * Primitive flag defaulting to false; nothing in this class keeps it in step with
	 * nonAccodareIntValue, which is sent as a separate field.
	 */
	@Expose
	private boolean nonaccodare;
	
	@Expose
	private Integer nonAccodareIntValue;
	
	@Expose
	private String codiceSbloccoVisita;
	
	/**
	 * Not exposed, yet it starts as a fresh ClienteFornitore so getNameFirma can read its id
	 * without a null check.
	 */
	private ClienteFornitore clienteFornitore = new ClienteFornitore();
	
	/**
	 * Defaults to the moment of construction; both getNameFirma and chiudiVisitaManutenzione read
	 * it and fail if it is set to null.
	 */
	@Expose
	private Date data = new Date();
	
	/**
	 * Minutes kept as text; chiudiVisitaManutenzione overwrites it with a whole-number string.
	 */
	@Expose
	private String durata_in_minuti;
	
	/**
	 * Typed as Collection, like manutenzioni, so callers cannot rely on index access; both start
	 * as empty ArrayLists.
	 */
	@Expose
	private Collection<DotazioneServizioClienteSito> dotazioneServizioClienteSito = new ArrayList<DotazioneServizioClienteSito>();
	
	/**
	 * Has no default, so getNameFirma throws NullPointerException until setSito is called.
	 */
	@Expose
	private Sito sito;
	
	@Expose
	private Vendita venditaMobile;
	
	@Expose
	private Collection<Manutenzione> manutenzioni = new ArrayList<Manutenzione>();
	
	@Expose
	private List<IncassoMobile> incassi = new ArrayList<IncassoMobile>();
	
	/**
	 * Note fields start as empty strings, except noteDDT and note_firma, which start null.
	 */
	@Expose
	private String note = "";

	@Expose
	private String noteDDT;

	/**
	 * Capitalised field name; its setter assigns it without this because the parameter name
	 * differs.
	 */
	@Expose
	private String UUIDMobile;

	@Expose
	private String extAllegatoFromMobile;
	
	@Expose
	private String note_prossimo_intervento = "";
	
	@Expose
	private String note_interne="";
	
	private String note_chiusura="";
	
	@Expose
	private String note_firma;
	
	@Expose
	private Double km_imputabili;

	@Expose
	private Long automezzoId;
	
	@Expose
	private Long dataAcquisizioneFirma;
	
    @Expose
    private Double lat_entrata;
    
    @Expose
    private Double lng_entrata;
    
    @Expose
    private Double lat_uscita;
    
    @Expose
    private Double lng_uscita;

	/**
	 * Boxed flags default to false rather than null; only forzaInsertManutenzioni below is
	 * exposed.
	 */
	private Boolean pestProofingCriticitaInCorso = false;

	@Expose
	private Boolean forzaInsertManutenzioni = false;
	
	/**
	 * Not exposed and null until setTrasmesso is called.
	 */
	private Date trasmesso;

	private String operatore;

	/**
	 * GPS sample list starts empty and is exposed, kept apart from the single entry and exit
	 * coordinates above.
	 */
	@Expose
	private List<PosizioneGps> posizioneGpsList = new ArrayList<PosizioneGps>();

	/**
	 * Defaults to 0 and is not exposed, unlike feedback below, which starts null.
	 */
	private Integer formularioAccettato = 0;
	
	@Expose
	private Integer feedback;

	@Expose
	private List<Movimentazione> movimentazioneListMobile = new ArrayList<Movimentazione>();

	@Expose
	private	List<AllegatoVisita> allegatoVisita = new ArrayList<AllegatoVisita>();
	
	/**
	 * The only List field with no initializer: getListaDotazioneAlertMobile returns null until its
	 * setter runs.
	 */
	private List<DotazioneAlertMobile> listaDotazioneAlertMobile;

	@Expose
	private String allegatoFromMobile;

	@Expose
	private String audioVocaleFromMobile;

	/**
	 * Kept apart from audioVocaleFromMobile: this one is not exposed, the mobile one is.
	 */
	private String audioVocale;

	private String rapportoAllegatoFile;
	
	public Azienda getAzienda() {
		return azienda;
	}

	/**
	 * 	stringa identificativa della firma della visita
	 */
	public String getNameFirma(){
		// identificativo della firma
		
		DateFormat f = new SimpleDateFormat("ddMMyyyy",Locale.ITALIAN);
		
		// Result has the shape firma_visita_<id>_<site id>_<client id>_<ddMMyyyy>; for id 12, site
		// 3 and client 7 it starts firma_visita_12_3_7_ followed by the eight-digit day. Null ids
		// print as the text null.
		String nomeFirma = "firma_visita_"+id+"_"+this.getSito().getId()+"_"+
						   this.getClienteFornitore().getId()+"_"+f.format(this.getData());

		return nomeFirma;
	}
	
	public void setAzienda(Azienda azienda) {
		this.azienda = azienda;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ClienteFornitore getClienteFornitore() {
		return clienteFornitore;
	}

	public void setClienteFornitore(ClienteFornitore clienteFornitore) {
		this.clienteFornitore = clienteFornitore;
	}

	public Date getData() {
		return data;
	}

	/**
	 * Replacing the date changes both the day part of the signature name and the starting point of
	 * the duration calculation.
	 */
	public void setData(Date data) {
		this.data = data;
	}

	public String getDurata_in_minuti() {
		return durata_in_minuti;
	}

	public void setDurata_in_minuti(String durata_in_minuti) {
		this.durata_in_minuti = durata_in_minuti;
	}

	public Collection<DotazioneServizioClienteSito> getDotazioneServizioClienteSito() {
		return dotazioneServizioClienteSito;
	}

	public void setDotazioneServizioClienteSito(
			Collection<DotazioneServizioClienteSito> dotazioneServizioClienteSito) {
		this.dotazioneServizioClienteSito = dotazioneServizioClienteSito;
	}

	public void setSito(Sito sito) {
		this.sito = sito;
	}

	public Sito getSito() {
		return sito;
	}

	/**
	 * Setting null makes chiudiVisitaManutenzione throw when it iterates the collection.
	 */
	public void setManutenzioni(Collection<Manutenzione> manutenzioni) {
		this.manutenzioni = manutenzioni;
	}

	public Collection<Manutenzione> getManutenzioni() {
		return manutenzioni;
	}

	public void setTrasmesso(Date trasmesso) {
		this.trasmesso = trasmesso;
	}

	public Date getTrasmesso() {
		return trasmesso;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void setNote_prossimo_intervento(String note_prossimo_intervento) {
		this.note_prossimo_intervento = note_prossimo_intervento;
	}

	public String getNote_prossimo_intervento() {
		return note_prossimo_intervento;
	}

	public String getOperatore() {
		return operatore;
	}

	public void setOperatore(String operatore) {
		this.operatore = operatore;
	}

	public String getNote_interne() {
		return note_interne;
	}

	public void setNote_interne(String note_interne) {
		this.note_interne = note_interne;
	}

	/**
	 * aggiorna la durata in minuti fino all'ultima manutenzione
	 */
	public void chiudiVisitaManutenzione(){
		// Start and running end both begin at the visit date; the loop only ever moves the end
		// forward.
		Date dt = this.getData();
		Date dtFine = this.getData();
		for(Manutenzione man : this.getManutenzioni()){
			// Maintenance entries with no date are skipped, and dates before the visit never
			// shorten the span, so the duration is at least 0.
			if(man.getData() != null){
				if(man.getData().after(dtFine)){
					dtFine = man.getData();
				}
			}
		}
		// Milliseconds between the visit date and the latest maintenance date, or 0 when none is
		// later.
		long dataDiff = dtFine.getTime() - dt.getTime();
		// Integer division truncates: 150000 ms gives 150 s, then 2 minutes, stored as "2".
		this.setDurata_in_minuti(""+(long)((dataDiff/1000)/60));
	}

	public String getNote_chiusura() {
		return note_chiusura;
	}

	public void setNote_chiusura(String note_chiusura) {
		this.note_chiusura = note_chiusura;
	}

	public Long getAutomezzoId() {
		return automezzoId;
	}

	public void setAutomezzoId(Long automezzoId) {
		this.automezzoId = automezzoId;
	}

	public String getNote_firma() {
		return note_firma;
	}

	/**
	 * The parameter is named firma but fills note_firma.
	 */
	public void setNote_firma(String firma) {
		this.note_firma = firma;
	}

	public Boolean getPestProofingCriticitaInCorso() {
		return pestProofingCriticitaInCorso;
	}

	public void setPestProofingCriticitaInCorso(Boolean pestProofingCriticitaInCorso) {
		this.pestProofingCriticitaInCorso = pestProofingCriticitaInCorso;
	}

	public Double getKm_imputabili() {
		return km_imputabili;
	}

	public void setKm_imputabili(Double km_imputabili) {
		this.km_imputabili = km_imputabili;
	}

	public Integer getNonAccodareIntValue() {
		return nonAccodareIntValue;
	}

	public void setNonAccodareIntValue(Integer nonAccodareIntValue) {
		this.nonAccodareIntValue = nonAccodareIntValue;
	}

	/**
	 * se valorizzato a true la visita non va accodata
	 */
	public boolean getNonaccodare() {
		return nonaccodare;
	}

	public void setNonaccodare(boolean nonaccodare) {
		this.nonaccodare = nonaccodare;
	}

	public String getCodiceSbloccoVisita() {
		return codiceSbloccoVisita;
	}

	public void setCodiceSbloccoVisita(String codiceSbloccoVisita) {
		this.codiceSbloccoVisita = codiceSbloccoVisita;
	}

	public List<PosizioneGps> getPosizioneGpsList() {
		return posizioneGpsList;
	}

	public void setPosizioneGpsList(List<PosizioneGps> posizioneGpsList) {
		this.posizioneGpsList = posizioneGpsList;
	}

	public Integer getFeedback() {
		return feedback;
	}

	public void setFeedback(Integer feedback) {
		this.feedback = feedback;
	}

	public Vendita getVenditaMobile() {
		return venditaMobile;
	}

	public void setVenditaMobile(Vendita venditaMobile) {
		this.venditaMobile = venditaMobile;
	}

	public Boolean getForzaInsertManutenzioni() {
		return forzaInsertManutenzioni;
	}

	public void setForzaInsertManutenzioni(Boolean forzaInsertManutenzioni) {
		this.forzaInsertManutenzioni = forzaInsertManutenzioni;
	}

	public List<DotazioneAlertMobile> getListaDotazioneAlertMobile() {
		return listaDotazioneAlertMobile;
	}

	public void setListaDotazioneAlertMobile(List<DotazioneAlertMobile> listaDotazioneAlertMobile) {
		this.listaDotazioneAlertMobile = listaDotazioneAlertMobile;
	}

	public Long getDataAcquisizioneFirma() {
		return dataAcquisizioneFirma;
	}

	public void setDataAcquisizioneFirma(Long dataAcquisizioneFirma) {
		this.dataAcquisizioneFirma = dataAcquisizioneFirma;
	}

	public String getAudioVocale() {
		return audioVocale;
	}

	public void setAudioVocale(String audioVocale) {
		this.audioVocale = audioVocale;
	}

	/**
	 * nome file audio inviato da mobile
	 */
	public String getAudioVocaleFromMobile() {
		return audioVocaleFromMobile;
	}

	public void setAudioVocaleFromMobile(String audioVocaleFromMobile) {
		this.audioVocaleFromMobile = audioVocaleFromMobile;
	}

	/**
	 * nome file allegato del rapporto
	 */
	public String getRapportoAllegatoFile() {
		return rapportoAllegatoFile;
	}

	public void setRapportoAllegatoFile(String rapportoAllegatoFile) {
		this.rapportoAllegatoFile = rapportoAllegatoFile;
	}

	/**
	 * nome allegato inviato da mobile
	 */
	public String getAllegatoFromMobile() {
		return allegatoFromMobile;
	}

	public void setAllegatoFromMobile(String allegatoFromMobile) {
		this.allegatoFromMobile = allegatoFromMobile;
	}

	public String getExtAllegatoFromMobile() {
		return extAllegatoFromMobile;
	}

	public void setExtAllegatoFromMobile(String extAllegatoFromMobile) {
		this.extAllegatoFromMobile = extAllegatoFromMobile;
	}

	public Integer getFormularioAccettato() {
		return formularioAccettato;
	}

	public void setFormularioAccettato(Integer formularioAccettato) {
		this.formularioAccettato = formularioAccettato;
	}

	public List<Movimentazione> getMovimentazioneListMobile() {
		return movimentazioneListMobile;
	}

	public void setMovimentazioneListMobile(List<Movimentazione> movimentazioneListMobile) {
		this.movimentazioneListMobile = movimentazioneListMobile;
	}

	public List<AllegatoVisita> getAllegatoVisita() {
		return allegatoVisita;
	}

	public void setAllegatoVisita(List<AllegatoVisita> allegatoVisita) {
		this.allegatoVisita = allegatoVisita;
	}

	public List<IncassoMobile> getIncassi() {
		return incassi;
	}

	public void setIncassi(List<IncassoMobile> incassi) {
		this.incassi = incassi;
	}

	public String getNoteDDT() {
		return noteDDT;
	}

	public void setNoteDDT(String noteDDT) {
		this.noteDDT = noteDDT;
	}

	public String getUUIDMobile() {
		return UUIDMobile;
	}

	public void setUUIDMobile(String uUIDMobile) {
		UUIDMobile = uUIDMobile;
	}

	public Double getLat_entrata() {
		return lat_entrata;
	}

	public void setLat_entrata(Double lat_entrata) {
		this.lat_entrata = lat_entrata;
	}

	public Double getLng_entrata() {
		return lng_entrata;
	}

	public void setLng_entrata(Double lng_entrata) {
		this.lng_entrata = lng_entrata;
	}

	public Double getLat_uscita() {
		return lat_uscita;
	}

	public void setLat_uscita(Double lat_uscita) {
		this.lat_uscita = lat_uscita;
	}

	public Double getLng_uscita() {
		return lng_uscita;
	}

	public void setLng_uscita(Double lng_uscita) {
		this.lng_uscita = lng_uscita;
	}
	
}
