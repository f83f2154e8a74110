/*
 * Holds an employee's mobile-app account data on top of the inherited Persona fields: login,
 * mobile password, a vehicle id and a set of permission and feature flags. Each Boolean flag has a
 * Long or Integer counterpart declared beside it, and the plain setters and getters keep the two
 * copies apart. The one exception is the extend-to-all-stations flag, whose getter recomputes the
 * Boolean from its Integer counterpart on every call. Only three of the fields declared here carry
 * Gson's @Expose, so a Gson instance built with excludeFieldsWithoutExposeAnnotation writes and
 * reads just those from this class.
 */
package it.codebase.byron.mobile.entity;

import com.google.gson.annotations.Expose;

public class Dipendente extends Persona {
	private String login;
	private String passwordMobile;
	private Long automezzoId;
	private Long idr;
	/**
	 * Boolean view of the extend-to-all-stations flag; the getter overwrites it from the Integer
	 * below whenever that holds 0 or 1, so a value set through the Boolean setter only survives
	 * while the Integer is null or some other number.
	 */
	private Boolean abilita_estendi_a_tutte_postazioni;
	/**
	 * Integer source for the flag above: 1 means true, 0 means false, and any other value or null
	 * leaves the Boolean as it was.
	 */
	private Integer abilita_estendi_a_tutte_postazioni_mobile;
	private Boolean visualizza_prezzi;
	private Long vediPrezziInt;
	/**
	 * The bloccaVisualizzazione...Mobile Booleans and their ...Int counterparts are not linked:
	 * setting one never changes the other, and each getter returns its own field as stored, so
	 * code that fills only the Long copy gets null from the Boolean getter.
	 */
	private Boolean bloccaVisualizzazioneRubricaMobile;
	private Long bloccaVisualizzazioneRubricaMobileInt;
	private Boolean bloccaVisualizzazionePresenzeMobile;
	private Long bloccaVisualizzazionePresenzeMobileInt;
	private Boolean bloccaVisualizzazioneAutomezziMobile;
	private Long bloccaVisualizzazioneAutomezziMobileInt;
	private Boolean bloccaVisualizzazioneMessaggiMobile;
	private Long bloccaVisualizzazioneMessaggiMobileInt;
	private Boolean bloccaVisualizzazioneSchedeTecSicMobile;
	private Long bloccaVisualizzazioneSchedeTecSicMobileInt;
	private Boolean bloccaVisualizzazioneUtilitaMobile;
	private Long bloccaVisualizzazioneUtilitaMobileInt;
	private Long gpsAppObbligatorioInt;
	@Expose
	private Boolean gpsAppObbligatorio;
	@Expose
	private Boolean attivaTimerConteggioInterventi;
	private Long attivaTimerConteggioInterventiInt;
	@Expose
	private String aziendaForLoginMobile;


	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPasswordMobile() {
		return passwordMobile;
	}

	public void setPasswordMobile(String passwordMobile) {
		this.passwordMobile = passwordMobile;
	}

	
	public Long getAutomezzoId() {
		return automezzoId;
	}

	public void setAutomezzoId(Long automezzoId) {
		this.automezzoId = automezzoId;
	}

	public Long getIdr() {
		return idr;
	}

	public void setIdr(Long idr) {
		this.idr = idr;
	}

	/**
	 * Recomputes the Boolean from abilita_estendi_a_tutte_postazioni_mobile and writes the result
	 * back into the field before returning it. Example: after
	 * setAbilita_estendi_a_tutte_postazioni(true) and
	 * setAbilita_estendi_a_tutte_postazioni_mobile(0), this returns false and the stored Boolean
	 * becomes false; with the Integer at 2 or null it returns the stored Boolean untouched.
	 */
	public Boolean getAbilita_estendi_a_tutte_postazioni() {
		
		if(abilita_estendi_a_tutte_postazioni_mobile!=null){
			if(abilita_estendi_a_tutte_postazioni_mobile.intValue() == 1){
				abilita_estendi_a_tutte_postazioni = true;
			}else if(abilita_estendi_a_tutte_postazioni_mobile.intValue() == 0){
				abilita_estendi_a_tutte_postazioni = false;
			}
		}
		// Can return null when neither setter supplied a usable value; unboxing the result into a
		// boolean would then throw NullPointerException.
		return abilita_estendi_a_tutte_postazioni;
	}

	public void setAbilita_estendi_a_tutte_postazioni(
			Boolean abilita_estendi_a_tutte_postazioni) {
		this.abilita_estendi_a_tutte_postazioni = abilita_estendi_a_tutte_postazioni;
	}

	public Integer getAbilita_estendi_a_tutte_postazioni_mobile() {
		return abilita_estendi_a_tutte_postazioni_mobile;
	}

	public void setAbilita_estendi_a_tutte_postazioni_mobile(
			Integer abilita_estendi_a_tutte_postazioni_mobile) {
		this.abilita_estendi_a_tutte_postazioni_mobile = abilita_estendi_a_tutte_postazioni_mobile;
	}

	/**
	 * visualizza_prezzi and vediPrezziInt are set and read independently; no accessor converts
	 * between them.
	 */
	public Boolean getVisualizza_prezzi() {
		return visualizza_prezzi;
	}

	public void setVisualizza_prezzi(Boolean visualizza_prezzi) {
		this.visualizza_prezzi = visualizza_prezzi;
	}

	public Long getVediPrezziInt() {
		return vediPrezziInt;
	}

	public void setVediPrezziInt(Long vediPrezziInt) {
		this.vediPrezziInt = vediPrezziInt;
	}

	public Long getBloccaVisualizzazioneRubricaMobileInt() {
		return bloccaVisualizzazioneRubricaMobileInt;
	}

	public void setBloccaVisualizzazioneRubricaMobileInt(
			Long bloccaVisualizzazioneRubricaMobileInt) {
		this.bloccaVisualizzazioneRubricaMobileInt = bloccaVisualizzazioneRubricaMobileInt;
	}

	/**
	 * Returns the stored Boolean only; bloccaVisualizzazioneRubricaMobileInt is not consulted,
	 * unlike the Integer-driven getter for the stations flag.
	 */
	public Boolean getBloccaVisualizzazioneRubricaMobile() {
		
		
		return bloccaVisualizzazioneRubricaMobile;
	}

	public void setBloccaVisualizzazioneRubricaMobile(
			Boolean bloccaVisualizzazioneRubricaMobile) {
		this.bloccaVisualizzazioneRubricaMobile = bloccaVisualizzazioneRubricaMobile;
	}

	public Boolean getBloccaVisualizzazionePresenzeMobile() {
		
		
		return bloccaVisualizzazionePresenzeMobile;
	}

	public void setBloccaVisualizzazionePresenzeMobile(
			Boolean bloccaVisualizzazionePresenzeMobile) {
		this.bloccaVisualizzazionePresenzeMobile = bloccaVisualizzazionePresenzeMobile;
	}

	public Boolean getBloccaVisualizzazioneAutomezziMobile() {
		
		return bloccaVisualizzazioneAutomezziMobile;
	}

	public void setBloccaVisualizzazioneAutomezziMobile(
			Boolean bloccaVisualizzazioneAutomezziMobile) {
		this.bloccaVisualizzazioneAutomezziMobile = bloccaVisualizzazioneAutomezziMobile;
	}

	public Boolean getBloccaVisualizzazioneMessaggiMobile() {
		
		return bloccaVisualizzazioneMessaggiMobile;
	}

	public void setBloccaVisualizzazioneMessaggiMobile(
			Boolean bloccaVisualizzazioneMessaggiMobile) {
		this.bloccaVisualizzazioneMessaggiMobile = bloccaVisualizzazioneMessaggiMobile;
	}

	public Boolean getBloccaVisualizzazioneSchedeTecSicMobile() {
		
		return bloccaVisualizzazioneSchedeTecSicMobile;
	}

	public void setBloccaVisualizzazioneSchedeTecSicMobile(
			Boolean bloccaVisualizzazioneSchedeTecSicMobile) {
		this.bloccaVisualizzazioneSchedeTecSicMobile = bloccaVisualizzazioneSchedeTecSicMobile;
	}

	public Boolean getBloccaVisualizzazioneUtilitaMobile() {
		return bloccaVisualizzazioneUtilitaMobile;
	}

	public void setBloccaVisualizzazioneUtilitaMobile(
			Boolean bloccaVisualizzazioneUtilitaMobile) {
		this.bloccaVisualizzazioneUtilitaMobile = bloccaVisualizzazioneUtilitaMobile;
	}

	public Long getBloccaVisualizzazionePresenzeMobileInt() {
		return bloccaVisualizzazionePresenzeMobileInt;
	}

	public void setBloccaVisualizzazionePresenzeMobileInt(
			Long bloccaVisualizzazionePresenzeMobileInt) {
		this.bloccaVisualizzazionePresenzeMobileInt = bloccaVisualizzazionePresenzeMobileInt;
	}

	public Long getBloccaVisualizzazioneAutomezziMobileInt() {
		return bloccaVisualizzazioneAutomezziMobileInt;
	}

	public void setBloccaVisualizzazioneAutomezziMobileInt(
			Long bloccaVisualizzazioneAutomezziMobileInt) {
		this.bloccaVisualizzazioneAutomezziMobileInt = bloccaVisualizzazioneAutomezziMobileInt;
	}

	public Long getBloccaVisualizzazioneMessaggiMobileInt() {
		return bloccaVisualizzazioneMessaggiMobileInt;
	}

	public void setBloccaVisualizzazioneMessaggiMobileInt(
			Long bloccaVisualizzazioneMessaggiMobileInt) {
		this.bloccaVisualizzazioneMessaggiMobileInt = bloccaVisualizzazioneMessaggiMobileInt;
	}

	public Long getBloccaVisualizzazioneSchedeTecSicMobileInt() {
		return bloccaVisualizzazioneSchedeTecSicMobileInt;
	}

	public void setBloccaVisualizzazioneSchedeTecSicMobileInt(
			Long bloccaVisualizzazioneSchedeTecSicMobileInt) {
		this.bloccaVisualizzazioneSchedeTecSicMobileInt = bloccaVisualizzazioneSchedeTecSicMobileInt;
	}

	public Long getBloccaVisualizzazioneUtilitaMobileInt() {
		return bloccaVisualizzazioneUtilitaMobileInt;
	}

	public void setBloccaVisualizzazioneUtilitaMobileInt(
			Long bloccaVisualizzazioneUtilitaMobileInt) {
		this.bloccaVisualizzazioneUtilitaMobileInt = bloccaVisualizzazioneUtilitaMobileInt;
	}

	public Long getGpsAppObbligatorioInt() {
		return gpsAppObbligatorioInt;
	}

	public void setGpsAppObbligatorioInt(Long gpsAppObbligatorioInt) {
		this.gpsAppObbligatorioInt = gpsAppObbligatorioInt;
	}

	

	/**
	 * Returns the stored Boolean without looking at gpsAppObbligatorioInt; because this field is
	 * exposed to Gson and the Long is not, the Boolean is the copy that reaches JSON under
	 * exposure filtering.
	 */
	public Boolean getGpsAppObbligatorio() {
		
		return gpsAppObbligatorio;
	}

	public void setGpsAppObbligatorio(Boolean gpsAppObbligatorio) {
		this.gpsAppObbligatorio = gpsAppObbligatorio;
	}

	/**
	 * Same as the GPS flag: the stored Boolean is returned as is, and
	 * attivaTimerConteggioInterventiInt has no effect on it.
	 */
	public Boolean getAttivaTimerConteggioInterventi() {
		
		return attivaTimerConteggioInterventi;
	}

	public void setAttivaTimerConteggioInterventi(
			Boolean attivaTimerConteggioInterventi) {
		this.attivaTimerConteggioInterventi = attivaTimerConteggioInterventi;
	}

	public Long getAttivaTimerConteggioInterventiInt() {
		return attivaTimerConteggioInterventiInt;
	}

	public void setAttivaTimerConteggioInterventiInt(
			Long attivaTimerConteggioInterventiInt) {
		this.attivaTimerConteggioInterventiInt = attivaTimerConteggioInterventiInt;
	}

	public String getAziendaForLoginMobile() {
		return aziendaForLoginMobile;
	}

	public void setAziendaForLoginMobile(String aziendaForLoginMobile) {
		this.aziendaForLoginMobile = aziendaForLoginMobile;
	} 
	

}
