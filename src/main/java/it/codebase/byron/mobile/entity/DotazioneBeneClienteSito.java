/*
 * Serializable record of one equipment item installed at a customer site, carrying ids of its
 * equipment, sector and site next to the linked objects, plus barcode, NFC tag, map coordinates,
 * floor-plan number, address, ownership flags and maintenance history. Identity rests on id:
 * equals and hashCode compare the id when both sides have one and fall back to object identity
 * otherwise. Fields marked @Expose are the ones Gson keeps under exposure filtering, which sends
 * ids such as attrezzaturaId and settoreId rather than the Attrezzatura and Settore objects.
 * Several fields start as empty strings, zero or an empty list, so their getters return non-null
 * until a setter stores null.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import it.codebase.byron.mobile.entity.enumer.GradoRischio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class DotazioneBeneClienteSito implements Serializable {

	private static final long serialVersionUID = -4424314398433773761L;


	/**
	 * Field named like its type; in setDotazioneBeneCliente the bare name resolves to this field,
	 * because in an expression a simple name is taken as a variable before a type.
	 */
	private DotazioneBeneCliente DotazioneBeneCliente;

	@Expose
	public Long id;
	
	@Expose
	private Long attrezzaturaId;
	
	private Attrezzatura attrezzatura;
	
	@Expose
	private GradoRischio rischio;
	
	@Expose
	private Long settoreId;
	
	private Long sitoId;
	
	private Settore settore;
	
	@Expose
	private String bar_code;
	
	public Long idAppoggio;

	private String numero_seriale = "";

	Date data_inserimento;

	Date data_rimozione;
	
	private Boolean createMobile;
	
	/**
	 * newbarcode, newcoord and newnfc are exposed alongside bar_code, lat/lng with data_coord, and
	 * nfc; the accessors set each of them independently and never derive one from another.
	 */
	@Expose
	private Boolean newbarcode;
	
	@Expose
	private String etichetta_numero_in_pianta;
	
	@Expose
	private Double lat;
	@Expose
	private Double lng;
	@Expose
	private Boolean newcoord;
	@Expose
	private Date data_coord;
	private String taggato = "";
	
	@Expose
	Integer numero_in_pianta = 0;
	
	@Expose
	String posizione = "";
	
	private Integer progressivo = 0;
	
	private String storicoManutenzioni;
	
	@Expose
	private Boolean proprietaCliente;
	@Expose
	private Boolean vendita;
	@Expose
	private Boolean comodato;
	
	@Expose
	private String nfc;
	
	@Expose
	private Boolean newnfc;
	
	private Boolean checkSceliDot = false;
	
	@Expose
	private String citta;
	@Expose
	private String via;
	@Expose
	private String cap;
	
	/**
	 * Starts as an empty ArrayList; getManutenzioni hands out this live collection, so adding to
	 * it changes this object, and setManutenzioni stores the caller's collection as given, null
	 * included.
	 */
	private Collection<Manutenzione> manutenzioni = new ArrayList<Manutenzione>();
	
	public DotazioneBeneClienteSito() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public DotazioneBeneCliente getDotazioneBeneCliente() {
		return DotazioneBeneCliente;
	}

	public void setDotazioneBeneCliente(DotazioneBeneCliente dotazioneBeneCliente) {
		DotazioneBeneCliente = dotazioneBeneCliente;
	}

	public String getBar_code() {
		return bar_code;
	}

	public void setBar_code(String bar_code) {
		this.bar_code = bar_code;
	}

	public String getNumero_seriale() {
		return numero_seriale;
	}

	public void setNumero_seriale(String numero_seriale) {
		this.numero_seriale = numero_seriale;
	}

	public Date getData_inserimento() {
		return data_inserimento;
	}

	public void setData_inserimento(Date data_inserimento) {
		this.data_inserimento = data_inserimento;
	}

	public Date getData_rimozione() {
		return data_rimozione;
	}

	public void setData_rimozione(Date data_rimozione) {
		this.data_rimozione = data_rimozione;
	}


	public String getTaggato() {
		return taggato;
	}

	public void setTaggato(String taggato) {
		this.taggato = taggato;
	}

	public Integer getNumero_in_pianta() {
		return numero_in_pianta;
	}

	public void setNumero_in_pianta(Integer numero_in_pianta) {
		this.numero_in_pianta = numero_in_pianta;
	}

	public String getPosizione() {
		return posizione;
	}

	public void setPosizione(String posizione) {
		this.posizione = posizione;
	}

	public Integer getProgressivo() {
		return progressivo;
	}

	public void setProgressivo(Integer progressivo) {
		this.progressivo = progressivo;
	}

	public Collection<Manutenzione> getManutenzioni() {
		return manutenzioni;
	}

	public void setManutenzioni(Collection<Manutenzione> manutenzioni) {
		this.manutenzioni = manutenzioni;
	}

	public void setAttrezzaturaId(Long attrezzaturaId) {
		this.attrezzaturaId = attrezzaturaId;
	}

	public Long getAttrezzaturaId() {
		return attrezzaturaId;
	}

	public void setAttrezzatura(Attrezzatura attrezzatura) {
		this.attrezzatura = attrezzatura;
	}

	public Attrezzatura getAttrezzatura() {
		return attrezzatura;
	}

	public void setRischio(GradoRischio rischio) {
		this.rischio = rischio;
	}

	public GradoRischio getRischio() {
		return rischio;
	}

	public void setSettore(Settore settore) {
		this.settore = settore;
	}

	public Settore getSettore() {
		return settore;
	}

	public void setSettoreId(Long settoreId) {
		this.settoreId = settoreId;
	}

	public Long getSettoreId() {
		return settoreId;
	}

	public void setSitoId(Long sitoId) {
		this.sitoId = sitoId;
	}

	public Long getSitoId() {
		return sitoId;
	}

	public void setNewbarcode(Boolean newbarcode) {
		this.newbarcode = newbarcode;
	}

	/**
	 * Returns the Boolean wrapper, which may be null; JavaBeans introspection treats is-prefixed
	 * getters as properties only for primitive boolean, so bean-based tools see no readable
	 * newbarcode property, while Gson reads the field directly.
	 */
	public Boolean isNewbarcode() {
		return newbarcode;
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

	public void setNewcoord(Boolean newcoord) {
		this.newcoord = newcoord;
	}

	public Boolean isNewcoord() {
		return newcoord;
	}

	public void setData_coord(Date data_coord) {
		this.data_coord = data_coord;
	}

	public Date getData_coord() {
		return data_coord;
	}
	

	public Long getIdAppoggio() {
		return idAppoggio;
	}

	public void setIdAppoggio(Long idAppoggio) {
		this.idAppoggio = idAppoggio;
	}

	/**
	 * Two instances are equal when both ids are non-null and hold the same long value, so distinct
	 * objects with id 42 compare equal. If either id is null the check drops to Object.equals, and
	 * an instance without id equals only itself.
	 */
	@Override
	public boolean equals(Object obj) {
		
		
		if(obj instanceof DotazioneBeneClienteSito){
			DotazioneBeneClienteSito dotClienteSito = (DotazioneBeneClienteSito)obj;
			if(this.getId()!=null && dotClienteSito.getId()!=null){
				return this.getId().longValue() == dotClienteSito.getId().longValue();
			}
		}
		
		return super.equals(obj);
	}

	/**
	 * Matches equals: instances with the same id share that Long's hash, instances without id use
	 * the identity hash. Giving an id to an instance already held in a HashSet or HashMap changes
	 * its hash and it can no longer be found there, so set the id before adding it.
	 */
	@Override
	public int hashCode() {
		return this.getId() != null ? this.getId().hashCode() : super.hashCode();
	}

	public String getStorico() {
		return storicoManutenzioni;
	}

	public void setStorico(String storicoManutenzioni) {
		this.storicoManutenzioni = storicoManutenzioni;
	}

	public Boolean getProprietaCliente() {
		return proprietaCliente;
	}

	public void setProprietaCliente(Boolean proprietaCliente) {
		this.proprietaCliente = proprietaCliente;
	}

	public Boolean getVendita() {
		return vendita;
	}

	public void setVendita(Boolean vendita) {
		this.vendita = vendita;
	}

	public Boolean getComodato() {
		return comodato;
	}

	public void setComodato(Boolean comodato) {
		this.comodato = comodato;
	}

	public String getEtichetta_numero_in_pianta() {
		return etichetta_numero_in_pianta;
	}

	public void setEtichetta_numero_in_pianta(String etichetta_numero_in_pianta) {
		this.etichetta_numero_in_pianta = etichetta_numero_in_pianta;
	}

	public String getNfc() {
		return nfc;
	}

	public void setNfc(String nfc) {
		this.nfc = nfc;
	}

	public Boolean getNewnfc() {
		return newnfc;
	}

	public void setNewnfc(Boolean newnfc) {
		this.newnfc = newnfc;
	}

	public Boolean getCreateMobile() {
		return createMobile;
	}

	public void setCreateMobile(Boolean createMobile) {
		this.createMobile = createMobile;
	}

	public String getCitta() {
		return citta;
	}

	public void setCitta(String citta) {
		this.citta = citta;
	}

	public String getVia() {
		return via;
	}

	public void setVia(String via) {
		this.via = via;
	}

	public String getCap() {
		return cap;
	}

	public void setCap(String cap) {
		this.cap = cap;
	}

	public Boolean getCheckSceliDot() {
		return checkSceliDot;
	}

	public void setCheckSceliDot(Boolean checkSceliDot) {
		this.checkSceliDot = checkSceliDot;
	}
	
	
}
