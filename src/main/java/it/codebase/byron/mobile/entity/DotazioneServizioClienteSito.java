/*
 * Holds one scheduled service entry for a site as a plain bean of getters and setters that can be
 * written both by Java serialization and by Gson. Fields marked @Expose are the only ones a Gson
 * instance built to require that annotation will read and write. The others, such as the parent
 * DotazioneServizioCliente, stato, orario and several plain id links, stay out of that JSON.
 * Identity rests on id alone: equals and hashCode look only at it, so two instances with the same
 * id count as one entry in a HashSet or HashMap whatever their other fields hold.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;

public class DotazioneServizioClienteSito implements Serializable{
   
	/**
	 * Fixed stream version: instances written earlier stay readable while it is unchanged, and
	 * changing it makes those streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 4382836228769475683L;
	@Expose
	private Long id;	
	private DotazioneServizioCliente dotazioneServizioCliente;
	@Expose
	private Date dataAppuntamento;
	private Long servizioId;
	@Expose
	private Visita visita;
	@Expose
	private String nota;
	private String stato;
	private String orario;
	private Long dip_id;
	private Long sitoId;
	private Long peso;
	private Boolean svolto;
	@Expose
	private Long servizioIdLibero;
	/**
	 * Starts as false, so unlike the other Boolean fields a new instance returns false from
	 * getCreateMobile rather than null.
	 */
	private Boolean createMobile=false;
	/**
	 * The settoreId and settore pair are stored independently, and so are sistemaId and sistema:
	 * setting the object does not update the id or the reverse, so callers keep them in step. Only
	 * the object form of each pair is exposed to Gson.
	 */
	private Long settoreId;
	@Expose
	private Settore settore;
	@Expose
	private Sistema sistema;	
	private Long sistemaId;
	@Expose
	private Long dip_id2;
	@Expose
	private Long dip_id3;
	private Long visita_id;
	@Expose
	private Double prezzo;
	@Expose
	private String operatoriSquadraTemporanea;
	@Expose
	private Date dataAppuntamentoFine;
	@Expose
	private String istruzioni;
	@Expose
	private Boolean venditaExt;
	@Expose
	private Long venditaExtInt;
	@Expose
	private String codiceSbloccoStraordinario;
	@Expose
	private String noteIncasso;
	@Expose
	private String cadenzaForMobile;
	@Expose
	private Long minuti;
	@Expose
	private Long straordinarioForMobile;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public void setDotazioneServizioCliente(DotazioneServizioCliente dotazioneSistemaCliente) {
		this.dotazioneServizioCliente=dotazioneSistemaCliente;
	}
	
	public DotazioneServizioCliente getDotazioneServizioCliente() {
		return this.dotazioneServizioCliente;
	}

	public void setDataAppuntamento(Date data) {
		this.dataAppuntamento=data;
	}
	public Date getDataAppuntamento() {
		return dataAppuntamento;
	}

	public void setServizioId(Long id) {
		this.servizioId=id;
	}
	public Long getServizioId() {
		return servizioId;
	}

	public void setVisita(Visita v) {
		this.visita=v;
	}
	public Visita getVisita() {
		return visita;
	}

	public void setSvolto(Boolean svolto) {
		this.svolto=svolto;
	}
	public Boolean getSvolto() {
		return svolto;
	}

	public Long getServizioIdLibero() {
		return servizioIdLibero;
	}

	public void setServizioIdLibero(Long servizioIdLibero) {
		this.servizioIdLibero = servizioIdLibero;
	}
	
	
	public Boolean getCreateMobile() {
		return createMobile;
	}

	public void setCreateMobile(Boolean createMobile) {
		this.createMobile = createMobile;
	}
	
	public Long getSitoId() {
		return sitoId;
	}

	public void setSitoId(Long sitoId) {
		this.sitoId = sitoId;
	}
	

	public Long getDip_id() {
		return dip_id;
	}

	public void setDip_id(Long dip_id) {
		this.dip_id = dip_id;
	}
	
	public Long getPeso() {
		return peso;
	}

	public void setPeso(Long peso) {
		this.peso = peso;
	}
	
	public String getOrario() {
		return orario;
	}

	public void setOrario(String orario) {
		this.orario = orario;
	}
	

	public String getNota() {
		return nota;
	}

	public void setNota(String nota) {
		this.nota = nota;
	}
	
	
	public String getStato() {
		return stato;
	}

	public void setStato(String stato) {
		this.stato = stato;
	}
	
	/**
	 * Casts o and compares its id with this one, and any exception on that path is swallowed and
	 * reported as false. So null, an object of another class (ClassCastException) and an argument
	 * whose id is null (NullPointerException) all give false. If only this.id is null,
	 * Long.equals(null) also gives false. Example: two instances with id 7L are equal even when
	 * their dates and notes differ.
	 */
	@Override
    public boolean equals(Object o){
            boolean isEquals = false;

            try{   

                DotazioneServizioClienteSito dotazioneServizioClienteSito = (DotazioneServizioClienteSito)o;

                if(dotazioneServizioClienteSito.getId().equals(this.id))
                    isEquals = true;
            }
            catch(Exception e){
            }

            return isEquals;
    }

	/**
	 * Agrees with equals by hashing only id, and a null id maps to 0. Set id before inserting into
	 * a hash-based collection, because changing it afterwards leaves the entry filed under the old
	 * hash.
	 */
	@Override
    public int hashCode(){
            return id == null ? 0 : id.hashCode();
    }

	public Long getSettoreId() {
		return settoreId;
	}

	public void setSettoreId(Long settoreId) {
		this.settoreId = settoreId;
	}

	public Settore getSettore() {
		return settore;
	}

	public void setSettore(Settore settore) {
		this.settore = settore;
	}

	public Long getSistemaId() {
		return sistemaId;
	}

	public void setSistemaId(Long sistemaId) {
		this.sistemaId = sistemaId;
	}

	public Sistema getSistema() {
		return sistema;
	}

	public void setSistema(Sistema sistema) {
		this.sistema = sistema;
	}

	public Long getDip_id2() {
		return dip_id2;
	}

	public void setDip_id2(Long dip_id2) {
		this.dip_id2 = dip_id2;
	}

	public Long getDip_id3() {
		return dip_id3;
	}

	public void setDip_id3(Long dip_id3) {
		this.dip_id3 = dip_id3;
	}

	public Long getVisita_id() {
		return visita_id;
	}

	public void setVisita_id(Long visita_id) {
		this.visita_id = visita_id;
	}

	public Double getPrezzo() {
		return prezzo;
	}

	public void setPrezzo(Double prezzo) {
		this.prezzo = prezzo;
	}

	public String getOperatoriSquadraTemporanea() {
		return operatoriSquadraTemporanea;
	}

	public void setOperatoriSquadraTemporanea(String operatoriSquadraTemporanea) {
		this.operatoriSquadraTemporanea = operatoriSquadraTemporanea;
	}

	public Date getDataAppuntamentoFine() {
		return dataAppuntamentoFine;
	}

	public void setDataAppuntamentoFine(Date dataAppuntamentoFine) {
		this.dataAppuntamentoFine = dataAppuntamentoFine;
	}

	public String getIstruzioni() {
		return istruzioni;
	}

	public void setIstruzioni(String istruzioni) {
		this.istruzioni = istruzioni;
	}

	public Boolean getVenditaExt() {
		return venditaExt;
	}

	public void setVenditaExt(Boolean venditaExt) {
		this.venditaExt = venditaExt;
	}

	public Long getVenditaExtInt() {
		return venditaExtInt;
	}

	public void setVenditaExtInt(Long venditaExtInt) {
		this.venditaExtInt = venditaExtInt;
	}

	public String getCodiceSbloccoStraordinario() {
		return codiceSbloccoStraordinario;
	}

	public void setCodiceSbloccoStraordinario(String codiceSbloccoStraordinario) {
		this.codiceSbloccoStraordinario = codiceSbloccoStraordinario;
	}

	public String getNoteIncasso() {
		return noteIncasso;
	}

	public void setNoteIncasso(String noteIncasso) {
		this.noteIncasso = noteIncasso;
	}

	public String getCadenzaForMobile() {
		return cadenzaForMobile;
	}

	public void setCadenzaForMobile(String cadenzaForMobile) {
		this.cadenzaForMobile = cadenzaForMobile;
	}

	public Long getMinuti() {
		return minuti;
	}

	public void setMinuti(Long minuti) {
		this.minuti = minuti;
	}

	public Long getStraordinarioForMobile() {
		return straordinarioForMobile;
	}

	public void setStraordinarioForMobile(Long straordinarioForMobile) {
		this.straordinarioForMobile = straordinarioForMobile;
	}

}
