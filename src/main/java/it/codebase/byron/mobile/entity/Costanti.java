/*
 * Public static final strings: nine page names ending in .seam, two of them under mobile/, plus
 * RIGENERA_FORMULARIO and LOAD_ALERT. As compile-time constants they are inlined into the classes
 * that use them, so changing a value needs those classes recompiled.
 */
package it.codebase.byron.mobile.entity;

public class Costanti {

	public final static String PAGINA_CONTRATTO_MOBILE = "ContrattoListMobile.seam";

	public final static String PAGINA_SOPRALLUOGHI = "ByronCheckListMobile.seam";

	public final static String PAGINA_PRESENZE_TRASMESSE = "lista_presenze_mobile.seam";

	public final static String PAGINA_FERIE_PERMESSI = "lista_permessi_mobile.seam";

	public final static String PAGINA_MAGAZZINO_MOBILE = "CaricoAutomezzoMobile.seam";
	
	public final static String PAGINA_PLANIMETRIE = "planimetrie_da_mobile.seam";
	
	public final static String PAGINA_DOCUMENTI = "mobile/DocumentiDipMobile.seam";
	
	public final static String PAGINA_QUESTIONARIO = "mobile/QuestionariMobile.seam";
	
	public final static String PAGINA_ALLEGATI = "allegati_presenze_mobile.seam";
	
	public final static String RIGENERA_FORMULARIO = "rigeneraFormulario";
	
	public final static String LOAD_ALERT = "loadAlert";
}
