/*
 * Builds and evolves the app's local SQLite schema and hands out one shared helper for it.
 * setDatabeseName puts a prefixed file name in static state. getOpenHelper builds a helper for
 * that name and reuses it until the name changes, and callers open the database through that
 * helper. When the file is first opened, SQLiteOpenHelper compares the version stored in it with
 * DATABASE_VERSION and calls onCreate for a new file or onUpgrade for an older one. onCreate
 * writes the full current schema in one pass, while onUpgrade replays a long list of independent
 * steps that add whatever tables and columns an older file lacks. cleanAlls and
 * chiudiTransazioniAperte reuse this helper to re-run those steps and to release leftover
 * transactions.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A SQLiteOpenHelper whose constructor is private, so instances come only from getOpenHelper. The
 * one instance is kept in a static field and shared by every caller in the process.
 */
public class OpenHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper stores this number in the file's user_version after onCreate or onUpgrade
	 * succeeds. Raising it, for example from 347 to 348, makes each existing file run
	 * onUpgrade(db, 347, 348) once on its next open. Lowering it below a stored value sends
	 * Android to onDowngrade, whose inherited default throws, so it must only go up.
	 */
	private static final int DATABASE_VERSION      = 347          ;
	/**
	 * Only ever used as a suffix by setDatabeseName; no helper is built on this name alone.
	 */
	private static final String DEFAULT_DATABASE_NAME = "byron.db";
	/**
	 * Null until setDatabeseName runs, and getOpenHelper builds nothing while it is null. It is
	 * static, so a later setDatabeseName call changes the target for every later getOpenHelper
	 * call in the process.
	 */
	private static String DATABASE_NAME;
	/**
	 * The table-name constants from here down are shared by onCreate and onUpgrade, so one edit
	 * reaches both. Changing a value does not rename a table that already exists in an installed
	 * file: the old table stays, and statements then target a name that file may not have.
	 */
	private static final String TABLE_NAME_ATTR = "attrezzature";
    private static final String TABLE_NAME_CLI = "clienti";
    private static final String TABLE_NAME_SITI = "siti";
    private static final String TABLE_NAME_DOTBENESITO = "dotazioneBeneClienteSito";
    private static final String TABLE_NAME_AZIONI = "azioni";
    private static final String TABLE_NAME_SERVIZI = "servizi";
    private static final String TABLE_NAME_MISURERATPROOFING = "misureRatProofing";
    private static final String TABLE_NAME_DOTSERVSITO = "dotazioneServizioClienteSito";
    private static final String TABLE_NAME_SETTORI = "settori";
    private static final String TABLE_NAME_PRODOTTI = "prodotti";
    private static final String TABLE_NAME_VISITE = "visite";
    private static final String TABLE_NAME_VISITE_SERVIZI = "visite_servizi";
    private static final String TABLE_NAME_MANUTENZIONI = "manutenzioni";
    private static final String TABLE_NAME_INFESTANTE_CLASSE = "tipo_infestante_classe";
    private static final String TABLE_NAME_ATT_PRODOTTO = "attrprodotto";
    private static final String TABLE_NAME_DIP = "dipendenti";
    private static final String TABLE_NAME_AZIENDA = "azienda";
    private static final String TABLE_NAME_POSIZIONEGPS = "posizioneGps";
	private static final String TABLE_NAME_MESSAGGI = "messaggi";
	private static final String TABLE_NAME_SISTEMA = "sistema";
	private static final String TABLE_SITO_TERRITORIALE = "sito_territoriale";
    private static final String TABLE_NAME_VENDITA = "Vendita";
    private static final String TABLE_NAME_VENDITA_PRODOTTO = "VenditaProdotto";
    private static final String TABLE_NAME_IVA = "Iva";
	private static final String TABLE_NAME_PRESENZE = "presenza";
	private static final String TABLE_NAME_INFESTANTI_TARGET = "InfestantiTarget";
	private static final String TABLE_NAME_MOVIMENTAZIONI = "Movimentazioni";
	private static final String TABLE_NAME_RIFIUTI = "Rifiuti";
	private static final String TABLE_NAME_ALLEGATO_VISITA = "AllegatoVisita";
	private static final String TABLE_NAME_INCASSO_MOBILE = "IncassoMobile";
	private static final String TABLE_NAME_AZIONI_OBBLIGATORIE = "AzioniObbligatorie";
	private static final String TABLE_NAME_AZIONI_COMBINATE = "AzioniCombinate";
	private static final String TABLE_NAME_LINEE_AZIONI_COMBINATE = "LineeAzioniObbligatorie";
	private static final String TABLE_NAME_AZIONI_COMBINATE_ATTREZZATURE = "AzioniCombinate_Attrezzature";
	/**
	 * These last two constants name tables the same way, even though their names lack the
	 * TABLE_NAME prefix.
	 */
	private static final String AUTOMEZZO = "Automezzo";
	private static final String MAGAZZINO = "Magazzino";


	/**
	 * Sets the file name used by later calls to getOpenHelper, for example "42" gives
	 * "42_byron.db". Each distinct prefix is a separate database file with its own schema version.
	 * This must run before the first getOpenHelper call, or that call returns null. Changing the
	 * name does not close the helper that is already open. The next getOpenHelper call replaces
	 * it and leaves it open, since DAOs and services built earlier may still use its database.
	 */
	public static void setDatabeseName(String d){
		// Plain string concatenation never yields null, so after any call the name is non-null. A
		// null argument gives "null_byron.db".
		DATABASE_NAME = d+"_" + DEFAULT_DATABASE_NAME;
	}
	/**
	 * Records the file this instance was built for, because the static DATABASE_NAME can move on
	 * to another prefix later and getOpenHelper compares the two to detect that.
	 */
	private String dbName = null;
	/**
	 * Private so that the only way in is getOpenHelper, which keeps a single shared instance per
	 * current name.
	 */
	private OpenHelper(Context context) {
		// The null CursorFactory gives the default cursors. SQLiteOpenHelper does not open or
		// create the file here; that happens on the first getWritableDatabase or
		// getReadableDatabase call, which is also when onCreate or onUpgrade runs.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Copied right after super so the instance remembers the name it was opened with, even if
		// the static changes.
		dbName = DATABASE_NAME;
	}

	/**
	 * Holds the shared helper for the current name. It stays null until a name has been set and
	 * getOpenHelper has been called.
	 */
	private static OpenHelper openHelper;
	/**
	 * Example: after setDatabeseName("42"), the first call builds a helper for "42_byron.db", and
	 * further calls return that same object. After setDatabeseName("7"), the stored name no longer
	 * matches, so the next call builds and returns a helper for "7_byron.db".
	 */
	public static OpenHelper getOpenHelper(Context context){
		// A new helper is needed when none exists yet, or when the name it was built with differs
		// from the current DATABASE_NAME. The null check on getDbName guards the equals call.
		if (openHelper == null || openHelper.getDbName() == null || (!openHelper.getDbName().equals(DATABASE_NAME))){
			// With no name set there is nothing to open, so the field is left as it is. On the
			// very first call that means null is returned.
			if (DATABASE_NAME != null) {
				openHelper = new OpenHelper(context);
			}
		}
		return openHelper;
	}

	/**
	 * Ends every transaction the calling thread still holds on the shared database, so a step that
	 * failed half way leaves no lock behind. Those not marked successful are rolled back.
	 */
	public static void chiudiTransazioniAperte(Context context) {
		// Requires a name set by setDatabeseName. Otherwise getOpenHelper yields null and this
		// line throws NullPointerException. Opening the writable database can itself trigger
		// onCreate or onUpgrade if this is the first open.
		SQLiteDatabase db = getOpenHelper(context).getWritableDatabase();
		// Transactions can be nested, and each beginTransaction needs its own endTransaction. A
		// depth of three therefore takes three passes before inTransaction reports false. On
		// Android, an inner level ended without setTransactionSuccessful makes the outermost level
		// roll back as well.
		while (db.inTransaction()) {
			db.endTransaction();
		}
	}

	/**
	 * Returns the name captured in the constructor. Because the name is a String, the equals in
	 * getOpenHelper compares the text, not the object identity.
	 */
	private Object getDbName() {
		return dbName;
	}

	/**
	 * Runs only for a file with no stored version, and builds all 36 tables of the current schema.
	 * SQLiteOpenHelper wraps it in a transaction, so a failing CREATE leaves no partial schema and
	 * the version is not stored. Tables declared "id LONG PRIMARY KEY" need the caller to supply
	 * ids, because only INTEGER PRIMARY KEY is SQLite's auto-assigned rowid alias. The "INTEGER
	 * PRIMARY KEY AUTOINCREMENT" tables generate ids locally and never reuse one after a delete.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Declared types follow SQLite affinity rules: LONG matches none of the INT, TEXT, BLOB or
		// REAL patterns and gets NUMERIC affinity, DOUBLE gets REAL and INTEGER gets INTEGER.
		// Values are stored by affinity, not by the Java type of the field read from them.
		db.execSQL("CREATE TABLE "+TABLE_NAME_ATTR+"(id LONG PRIMARY KEY, monouso INTEGER, numero_di_matricola INTEGER, tipo_attrezzatura TEXT, descrizione TEXT," +
                "parametro_controllo TEXT,parametroControllo_secondo TEXT,prezzo_di_vendita DOUBLE,unita_di_misura TEXT,ivaId LONG,peso DOUBLE,schedaDiSicurezzaFile TEXT," +
                "schedaTecnicaFile TEXT,ean TEXT )");
		db.execSQL("CREATE TABLE "+TABLE_NAME_CLI+"(id LONG PRIMARY KEY, piva TEXT, ragione_sociale TEXT, indirizzo TEXT," +
				"citta TEXT, cap TEXT," +
				"provincia TEXT, telefono TEXT," +
				"cellulare TEXT," +
				"richiestaAutorizzazioneServiziStraordinariInt LONG,bloccoEstensioneOverride LONG)");
		// Each threshold family (soglia Consumo, Copertura, Cattura and, further down, Volatili)
		// takes exactly five TEXT slots numbered 1 to 5. The azienda table repeats that five-slot
		// layout and adds matching azioneSoglia columns for the first three families.
		db.execSQL("CREATE TABLE "+TABLE_NAME_SITI+"(id LONG PRIMARY KEY, descrizione TEXT, indirizzo TEXT, cap TEXT, citta TEXT, " +
				"provincia TEXT,telefono TEXT, clienteId LONG," +
                "lat DOUBLE, lng DOUBLE," +
                "sogliaConsumo1 TEXT,sogliaConsumo2 TEXT,sogliaConsumo3 TEXT,sogliaConsumo4 TEXT,sogliaConsumo5 TEXT," +
                "sogliaCopertura1 TEXT,sogliaCopertura2 TEXT,sogliaCopertura3 TEXT,sogliaCopertura4 TEXT,sogliaCopertura5 TEXT," +
                "sogliaCattura1 TEXT,sogliaCattura2 TEXT,sogliaCattura3 TEXT,sogliaCattura4 TEXT,sogliaCattura5 TEXT," +
                "planimetria TEXT," +
                "note TEXT," +
                "noteInterventoPrecedente TEXT," +
				"sitoTerritorialeStr TEXT," +
				"lastUpdate LONG," +
				"sogliaVolatili1 TEXT,sogliaVolatili2 TEXT,sogliaVolatili3 TEXT,sogliaVolatili4 TEXT,sogliaVolatili5 TEXT," +
				" sistemaControlloQualitaAttivo LONG," +
				"forzaZeroInfestantiTargetSuMobile LONG," +
				"istruzioniOperativeSito TEXT," +
				"qrCode TEXT" +
                ")");
		// Rows of this table can be created on the device, as the createMobile column allows, so
		// it takes a local AUTOINCREMENT id instead of a supplied one.
		db.execSQL("CREATE TABLE "+TABLE_NAME_DOTBENESITO+"(id INTEGER PRIMARY KEY AUTOINCREMENT, numero_seriale TEXT, rischio TEXT, posizione TEXT, progressivo INTEGER, attrezzaturaId LONG, sitoId LONG, settoreId LONG," +
                "numero_in_pianta INT,bar_code TEXT,newbarcode LONG,data_rimozione LONG, lat DOUBLE, lng DOUBLE,newgeo LONG,data_coord LONG, storicoManutenzioni TEXT, vendita INTEGER, proprieta INTEGER, comodato INTEGER, " +
                "etichetta_numero_in_pianta TEXT, nfc TEXT,newfc LONG,createMobile INTEGER,citta TEXT,via TEXT,cap TEXT)");
		// No primary key, so the database accepts two rows with the same id. Any deduplication has
		// to happen in the code that writes here.
		db.execSQL("CREATE TABLE "+TABLE_NAME_AZIONI+"(id LONG, tipo_azione TEXT, attrezzaturaId LONG)");
        db.execSQL("CREATE TABLE "+TABLE_NAME_SERVIZI+"(id LONG PRIMARY KEY, minuti_stimati LONG, ore_stimate LONG, descrizione TEXT,codice TEXT,vendibileInt LONG,prezzo DOUBLE)");
        db.execSQL("CREATE TABLE "+TABLE_NAME_MISURERATPROOFING+"(id INTEGER PRIMARY KEY AUTOINCREMENT,   data LONG, dataRisoluzione LONG, sito_id LONG, note  TEXT , descrizioneEff TEXT, visita_id LONG, livello LONG, " +
                "interna INTEGER,tipoPestNonConf TEXT,pathFoto1 TEXT,pathFoto2 TEXT,pathFoto3 TEXT," +
                "problemaChiamata TEXT," +
                "causa TEXT)");
        // Several of these columns (stato, settoreId, sistemaId, dip_id2, dip_id3 and others) also
        // appear as ALTER steps in onUpgrade. Older files reach this same column set by that
        // route.
        db.execSQL("CREATE TABLE "+TABLE_NAME_DOTSERVSITO+"(id INTEGER PRIMARY KEY AUTOINCREMENT, servizioId LONG, dataAppuntamento LONG, sitoId LONG,svolto LONG," +
                "servizioIdLibero LONG,createMobile INTEGER,dip_id LONG, peso LONG, " +
                "orario TEXT, nota TEXT, stato TEXT,settoreId LONG,sistemaId LONG," +
                "dip_id2 LONG," +
                "dip_id3 LONG," +
                "visita_id LONG, " +
				"prezzo DOUBLE," +
				"operatoriSquadraTemporanea TEXT," +
				"dataAppuntamentoFine LONG," +
				"istruzioni TEXT," +
				"venditaExtInt LONG," +
				"codiceSbloccoStraordinario TEXT," +
				"noteIncasso TEXT," +
				"cadenza TEXT," +
				"minuti LONG," +
				"straordinarioForMobile LONG)");
        // "Long" is case-insensitive in SQLite and gives the same NUMERIC affinity as LONG.
        db.execSQL("CREATE TABLE "+TABLE_NAME_SETTORI+"(id LONG PRIMARY KEY, descrizione TEXT, numero INT, sitoId Long, planimetria TEXT,alertAttivi LONG,qrCode TEXT)");
        db.execSQL("CREATE TABLE "+TABLE_NAME_PRODOTTI+"(id LONG PRIMARY KEY, tipoProdotto TEXT, principioAttivo TEXT, antidoto TEXT, descrizione TEXT, " +
                "unitaMisura TEXT, schedaTecnicaFile TEXT, schedaDiSicurezzaFile TEXT, " +
                "stsVisibiliAlTecnicoMobile INTEGER,unita_di_misura TEXT,prezzo_di_vendita DOUBLE,ivaId LONG,nonvendibiledaMobileInt Long,unita_conversione DOUBLE,peso DOUBLE," +
                "categoria TEXT," +
                "ean TEXT )"
                );
        // The trailing empty string adds nothing to the statement. Columns such as UUIDMobile and
        // the entry and exit coordinates are the ones onUpgrade adds last for older files.
        db.execSQL("CREATE TABLE "+TABLE_NAME_VISITE+"(id INTEGER PRIMARY KEY AUTOINCREMENT, sitoId LONG, clienteId LONG, data Long, " +
                "durata_in_minuti TEXT, trasmesso LONG,note TEXT,note_prossimo TEXT,note_interne TEXT, operatore TEXT," +
                "note_chiusura TEXT, automezzoId LONG," +
                "note_firma TEXT," +
                "km_imputabili DOUBLE," +
                "nonAccodareIntValue INTEGER," +
                "codiceSbloccoVisita TEXT," +
                "feedback INTEGER," +
				"audioVocaleFile TEXT," +
				"rapportoAllegatoFile TEXT," +
				"formularioAccettato LONG," +
				"note_ddt TEXT," +
				"UUIDMobile TEXT," +
				"lat_entrata DOUBLE," +
				"lng_entrata DOUBLE, " +
				"lat_uscita DOUBLE, "+
				"lng_uscita DOUBLE) "

				            +"");
        // A pure link table that pairs visitaId with servizioId. Nothing stops the same pair from
        // being inserted twice.
        db.execSQL("CREATE TABLE "+TABLE_NAME_VISITE_SERVIZI+"(id INTEGER PRIMARY KEY AUTOINCREMENT, visitaId LONG, servizioId LONG)");
        db.execSQL("CREATE TABLE "+TABLE_NAME_MANUTENZIONI+"(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "azioneId LONG, dotazioneBeneClienteSitoId LONG, visitaId LONG,stato TEXT,note_stato TEXT, " +
                "quantita_infestante_rimosso LONG, quantita_esca LONG, infestante TEXT,quantita_scaricata DOUBLE," +
                "prodotto_usato_id LONG,percentuale_monit TEXT, data LONG, uuid TEXT,note_azione TEXT,estendiAzione INTEGER,"+
				"lotto TEXT,"+
				"statoTuboAttinico TEXT,"+
				"percentuale_monitVolatili TEXT," +
				"lettoBarCodeInt LONG" +
				")");
        // Like azioni, this table has no primary key, so duplicate ids are stored as separate
        // rows.
        db.execSQL("CREATE TABLE "+TABLE_NAME_INFESTANTE_CLASSE+"(id  LONG,problema_chiamata TEXT, attrezzatura_id LONG )");
        db.execSQL("CREATE TABLE "+TABLE_NAME_ATT_PRODOTTO+"(id INTEGER PRIMARY KEY AUTOINCREMENT, attrezzaturaId LONG, prodottoId LONG)");
        // The Int- and Long-suffixed flag columns are declared LONG and, with NUMERIC affinity,
        // hold whole numbers as integers.
        db.execSQL("CREATE TABLE "+TABLE_NAME_DIP+"(id LONG PRIMARY KEY, nome TEXT, cognome TEXT, " +
                "passwordMobile TEXT,idr LONG,abilita_estendi_a_tutte_postazioni_mobile INTEGER,login TEXT," +
                "vediPrezziInt LONG," +
                "bloccaVisualizzazioneRubricaMobileInt LONG," +
                "bloccaVisualizzazionePresenzeMobileInt LONG " +
                ",bloccaVisualizzazioneAutomezziMobileInt LONG" +
                ",bloccaVisualizzazioneMessaggiMobileInt LONG" +
				",bloccaVisualizzazioneSchedeTecSicMobileInt LONG" +
				", bloccaVisualizzazioneUtilitaMobileInt LONG," +
				"gpsAppObbligatorioInt LONG," +
				"attivaTimerConteggioInterventiInt LONG " +

				")");
        // Combines company data with per-device session values (presenza_inizio, presenza_fine,
        // kilometri, automezzoId, coordinates) in one wide table.
        db.execSQL("CREATE TABLE "+TABLE_NAME_AZIENDA+"(id LONG PRIMARY KEY, ragione_sociale TEXT, descrizione TEXT, indirizzo TEXT, " +
                "citta TEXT, cap TEXT, provincia TEXT, telefono TEXT, telefono2 TEXT, fax TEXT, email TEXT, sito_web TEXT," +
                " cellulare TEXT, piva TEXT, codice_fiscale TEXT," +
                "sogliaConsumo1 TEXT,sogliaConsumo2 TEXT,sogliaConsumo3 TEXT,sogliaConsumo4 TEXT,sogliaConsumo5 TEXT," +
                "sogliaCopertura1 TEXT,sogliaCopertura2 TEXT,sogliaCopertura3 TEXT,sogliaCopertura4 TEXT,sogliaCopertura5 TEXT," +
                "sogliaCattura1 TEXT,sogliaCattura2 TEXT,sogliaCattura3 TEXT,sogliaCattura4 TEXT,sogliaCattura5 TEXT," +
                "azioneSogliaConsumo1 TEXT,azioneSogliaConsumo2 TEXT,azioneSogliaConsumo3 TEXT,azioneSogliaConsumo4 TEXT,azioneSogliaConsumo5 TEXT," +
                "azioneSogliaCopertura1 TEXT,azioneSogliaCopertura2 TEXT,azioneSogliaCopertura3 TEXT,azioneSogliaCopertura4 TEXT,azioneSogliaCopertura5 TEXT," +
                "azioneSogliaCattura1 TEXT,azioneSogliaCattura2 TEXT,azioneSogliaCattura3 TEXT,azioneSogliaCattura4 TEXT,azioneSogliaCattura5 TEXT," +
                " messaggioDaStaff TEXT, messaggioDaAzienda TEXT, automezzi TEXT, automezzoId LONG," +
                "kilometriiniziali TEXT,kilometrifinali TEXT, presenza_inizio LONG, presenza_fine LONG, pause TEXT," +
                "lat_inizio DOUBLE, lng_inizio DOUBLE,lat_fine DOUBLE,lng_fine DOUBLE,last_trasmissione_presenze LONG," +
                "bloccamodificainterventidopotrasmissione LONG," +
				" bloccamodificainterventidopoiungiorno LONG," +
				"notePresenza TEXT," +
				"sogliaVolatili1 TEXT,sogliaVolatili2 TEXT,sogliaVolatili3 TEXT,sogliaVolatili4 TEXT,sogliaVolatili5 TEXT," +
				"squadra TEXT," +
				"desc_lavori TEXT," +
				"forzaChiusuraPerFirmaLong LONG,"+
				"generaFormularioRifiuti LONG"+
                ")");
        // The only table here without an id column, so rows are addressable only through SQLite's
        // hidden rowid. The trasmesso column lets a reader tell sent rows from unsent ones.
        db.execSQL("CREATE TABLE "+TABLE_NAME_POSIZIONEGPS+"( automezzoId LONG, azId LONG, lat DOUBLE, lng  DOUBLE , data LONG, imei TEXT, speed DOUBLE, " +
                        "idVisita LONG," +
                        "trasmesso LONG," +
                        "citta TEXT," +
                        "via TEXT," +
                        "cap TEXT, " +
						"manutenzioneId Long," +
						"fotoTagGps TEXT," +
						"direzione TEXT"+
                        ")");
		// Unlike the others, the tables created from here on use the name-then-space style,
		// "messaggi (", which SQLite parses the same way.
		db.execSQL("CREATE TABLE "+TABLE_NAME_MESSAGGI+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, oggetto TEXT, descrizione TEXT, dataLong  LONG,letto LONG,dipendenteda TEXT)");
		db.execSQL("CREATE TABLE "+TABLE_NAME_SISTEMA+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, servizio_id LONG, sigla TEXT, descrizione_estesa TEXT)");
		db.execSQL("CREATE TABLE "+TABLE_SITO_TERRITORIALE+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, descrizione TEXT)");
        db.execSQL("CREATE TABLE "+TABLE_NAME_VENDITA+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, clienteId LONG,sitoId LONG,visitaId LONG,uuidMobile TEXT,dataMobile LONG,trasmesso LONG)");
		db.execSQL("CREATE TABLE "+TABLE_NAME_VENDITA_PRODOTTO+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, venditaId LONG,beneId LONG,qty DOUBLE,prezzo DOUBLE,ivaId LONG)");
		db.execSQL("CREATE TABLE "+TABLE_NAME_IVA+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, descrizione TEXT,aliquota DOUBLE,peso INTEGER,defaultInt INTEGER)");
		db.execSQL("CREATE TABLE "+TABLE_NAME_PRESENZE+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, entrata LONG,uscita LONG,note TEXT,latEntrata DOUBLE,lngEntrata DOUBLE,latUscita DOUBLE,lngUscita DOUBLE," +
				"kilometriiniziali TEXT,kilometrifinali TEXT,squadra TEXT,desc_lavori TEXT,pause TEXT,automezzoId LONG,trasmesso LONG)");
		db.execSQL("CREATE TABLE "+TABLE_NAME_INFESTANTI_TARGET+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, problemaChiamata LONG,sitoId LONG)");
		db.execSQL("CREATE TABLE "+TABLE_NAME_MOVIMENTAZIONI+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT,beneId LONG,quantita DOUBLE,visitaId LONG,cancellato LONG,bloccato LONG,codiceRifiuto TEXT)");
		db.execSQL("CREATE TABLE "+TABLE_NAME_RIFIUTI+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, descrizione TEXT,unitaMisura TEXT,genericoInt LONG,uuid TEXT,tipoRifiuto TEXT)");
		db.execSQL("CREATE TABLE "+TABLE_NAME_ALLEGATO_VISITA+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, idVisita LONG ,rapportoAllegatoFile TEXT,extAllegatoFromMobile TEXT,uuidMobile TEXT)");
		db.execSQL("CREATE TABLE "+ TABLE_NAME_INCASSO_MOBILE +" ( id INTEGER PRIMARY KEY AUTOINCREMENT, idVisita LONG ,importo DOUBLE,tipoIncassoMobile TEXT,uuid TEXT,note TEXT)");
		db.execSQL("CREATE TABLE "+ TABLE_NAME_AZIONI_OBBLIGATORIE +" ( id INTEGER PRIMARY KEY AUTOINCREMENT, peso Double ,azioneIdMobile LONG,attrezzaturaIdMobile LONG)");
		db.execSQL("CREATE TABLE "+ TABLE_NAME_AZIONI_COMBINATE +" ( id INTEGER PRIMARY KEY AUTOINCREMENT, descrizione TEXT)");
		db.execSQL("CREATE TABLE "+ TABLE_NAME_LINEE_AZIONI_COMBINATE +" ( id INTEGER PRIMARY KEY AUTOINCREMENT, tipoAzione INTEGER ,valoreAzione TEXT,azione_id LONG)");
		db.execSQL("CREATE TABLE "+TABLE_NAME_AZIONI_COMBINATE_ATTREZZATURE +" ( id INTEGER PRIMARY KEY AUTOINCREMENT, azione_id LONG, attrezzatura_id LONG)");
		db.execSQL("CREATE TABLE "+AUTOMEZZO +" ( id INTEGER PRIMARY KEY AUTOINCREMENT, descrizione TEXT, qrcode TEXT)");
		db.execSQL("CREATE TABLE "+MAGAZZINO+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, descrizione TEXT, indirizzo TEXT,citta TEXT)");
	}

	/**
	 * Runs when the stored version is lower than DATABASE_VERSION, and is also called directly by
	 * cleanAlls. Files older than 94 are rebuilt from scratch. After that, the same long list of
	 * additive steps runs for every caller. Each step is in its own try, so a step that throws
	 * because its table or column already exists does not stop the ones after it. That is what
	 * lets the same list run against files at any version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Below version 94 the schema is rebuilt rather than migrated, so any rows stored in those
        // older tables are lost.
        if (oldVersion < 94) {

            // Drops the first 18 tables in the list. The tables added later in the schema are not
            // dropped here.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CLI);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ATTR);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SITI);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DOTBENESITO);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_AZIONI);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SERVIZI);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MISURERATPROOFING);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DOTSERVSITO);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SETTORI);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PRODOTTI);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_VISITE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_VISITE_SERVIZI);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MANUTENZIONI);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_INFESTANTE_CLASSE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ATT_PRODOTTO);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DIP);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_AZIENDA);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_POSIZIONEGPS);

            // Rebuilds the full current schema, so after this the statements below mostly find
            // their tables and columns already present, and their errors are swallowed.
            onCreate(db);

        }
       // Swallowing every exception makes each step idempotent: on a file that already has the
       // column, SQLite reports a duplicate column name and the step is skipped silently.
       try {
            db.execSQL("ALTER TABLE " + TABLE_NAME_DOTSERVSITO + " ADD COLUMN stato TEXT;");
        }catch (Exception e){}
		try {
			// Creates posizioneGps with only its first seven columns if it is missing. This step
			// has to precede the ALTER steps further down (idVisita, trasmesso, citta, via, cap,
			// manutenzioneId, fotoTagGps, direzione) that widen the table to the layout in
			// onCreate.
			db.execSQL("CREATE TABLE IF NOT  EXISTS "+TABLE_NAME_POSIZIONEGPS+"( automezzoId LONG, azId LONG, lat DOUBLE, lng  DOUBLE , data LONG, imei TEXT, speed DOUBLE)");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DIP + " ADD COLUMN idr LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PRODOTTI + " ADD COLUMN schedaTecnicaFile TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PRODOTTI + " ADD COLUMN schedaDiSicurezzaFile TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_VISITE + " ADD COLUMN note_firma TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTBENESITO + " ADD COLUMN nfc TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTBENESITO + " ADD COLUMN newfc LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PRODOTTI + " ADD COLUMN stsVisibiliAlTecnicoMobile INTEGER;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_MISURERATPROOFING + " ADD COLUMN  interna INTEGER;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_MISURERATPROOFING + " ADD COLUMN  tipoPestNonConf TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_SITI + " ADD COLUMN  planimetria TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTBENESITO + " ADD COLUMN  createMobile INTEGER;");
		}catch (Exception e){}
		try {
			// A plain CREATE TABLE without IF NOT EXISTS throws when the table exists, and the
			// catch turns that into a skip. The dipendenteda column is left out here and added by
			// the next step, so that order has to hold.
			db.execSQL("CREATE TABLE "+TABLE_NAME_MESSAGGI+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, oggetto TEXT, descrizione TEXT, dataLong  LONG,letto LONG)");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_MESSAGGI + " ADD COLUMN dipendenteda TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_SERVIZI + " ADD COLUMN codice TEXT;");
		}catch (Exception e){}
		try {
			// The same create-or-skip pattern recurs below for tables introduced after 94:
			// sistema, sito_territoriale, Vendita, VenditaProdotto, Iva, presenza,
			// InfestantiTarget, Movimentazioni, Rifiuti, AllegatoVisita, IncassoMobile and the
			// action and vehicle tables.
			db.execSQL("CREATE TABLE "+TABLE_NAME_SISTEMA+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, servizio_id LONG, sigla TEXT, descrizione_estesa TEXT)");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTSERVSITO + " ADD COLUMN settoreId LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTSERVSITO + " ADD COLUMN sistemaId LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_VISITE + " ADD COLUMN km_imputabili DOUBLE;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTSERVSITO + " ADD COLUMN dip_id2 LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTSERVSITO + " ADD COLUMN dip_id3 LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTSERVSITO + " ADD COLUMN visita_id LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_VISITE + " ADD COLUMN nonAccodareIntValue INTEGER;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_AZIENDA + " ADD COLUMN last_trasmissione_presenze LONG;");
		}catch (Exception e){}
		// These three statements share one try. If pathFoto1 already exists, the first throws and
		// pathFoto2 and pathFoto3 are not attempted in this run. The same holds for the other
		// multi-statement blocks below.
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_MISURERATPROOFING + " ADD COLUMN pathFoto1 TEXT;");
			db.execSQL("ALTER TABLE " + TABLE_NAME_MISURERATPROOFING + " ADD COLUMN pathFoto2 TEXT;");
			db.execSQL("ALTER TABLE " + TABLE_NAME_MISURERATPROOFING + " ADD COLUMN pathFoto3 TEXT;");
		}catch (Exception e){}
		try {
			// Grouped like the photo columns: the second ALTER runs only when the first succeeds.
			db.execSQL("ALTER TABLE " + TABLE_NAME_AZIENDA + " ADD COLUMN bloccamodificainterventidopotrasmissione LONG;");
			db.execSQL("ALTER TABLE " + TABLE_NAME_AZIENDA + " ADD COLUMN bloccamodificainterventidopoiungiorno LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_VISITE + " ADD COLUMN codiceSbloccoVisita TEXT");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_POSIZIONEGPS + " ADD COLUMN idVisita LONG");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DIP + " ADD COLUMN abilita_estendi_a_tutte_postazioni_mobile INTEGER");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DIP + " ADD COLUMN login TEXT");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTSERVSITO + " ADD COLUMN prezzo DOUBLE");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_SITI + " ADD COLUMN note TEXT");
		}catch (Exception e){}
		try {
			// causa is attempted only when problemaChiamata was added in this same run.
			db.execSQL("ALTER TABLE " + TABLE_NAME_MISURERATPROOFING + " ADD COLUMN problemaChiamata TEXT");
			db.execSQL("ALTER TABLE " + TABLE_NAME_MISURERATPROOFING + " ADD COLUMN causa TEXT");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_MANUTENZIONI + " ADD COLUMN lotto TEXT");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTSERVSITO + " ADD COLUMN operatoriSquadraTemporanea TEXT");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_POSIZIONEGPS + " ADD COLUMN trasmesso LONG");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_AZIENDA + " ADD COLUMN notePresenza TEXT");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTSERVSITO + " ADD COLUMN dataAppuntamentoFine LONG");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_SITI + " ADD COLUMN noteInterventoPrecedente TEXT");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTSERVSITO + " ADD COLUMN istruzioni TEXT");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_VISITE + " ADD COLUMN feedback INTEGER");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_POSIZIONEGPS + " ADD COLUMN citta TEXT");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_POSIZIONEGPS + " ADD COLUMN via TEXT");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_POSIZIONEGPS + " ADD COLUMN cap TEXT");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTBENESITO + " ADD COLUMN citta TEXT");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTBENESITO + " ADD COLUMN via TEXT");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTBENESITO + " ADD COLUMN cap TEXT");
		}catch (Exception e){}
		try {
			db.execSQL("CREATE TABLE "+ TABLE_SITO_TERRITORIALE+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, descrizione TEXT)");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_SITI + " ADD COLUMN sitoTerritorialeStr TEXT");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_CLI + " ADD COLUMN cellulare TEXT");
		}catch (Exception e){}
		try {
			// The only step that reports its failure. It prints the stack trace, which for an
			// existing Vendita table is the expected "table already exists" error, and then
			// carries on like the rest.
			db.execSQL("CREATE TABLE "+TABLE_NAME_VENDITA+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, clienteId LONG,sitoId LONG,visitaId LONG,uuidMobile TEXT,dataMobile LONG,trasmesso LONG)");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			db.execSQL("CREATE TABLE "+TABLE_NAME_VENDITA_PRODOTTO+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, venditaId LONG,beneId LONG,qty DOUBLE,prezzo DOUBLE,ivaId LONG)");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PRODOTTI + " ADD COLUMN unita_di_misura TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PRODOTTI + " ADD COLUMN prezzo_di_vendita DOUBLE;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_ATTR + " ADD COLUMN prezzo_di_vendita DOUBLE;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PRODOTTI + " ADD COLUMN ivaId LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_ATTR + " ADD COLUMN ivaId LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_ATTR + " ADD COLUMN unita_di_misura TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("CREATE TABLE "+TABLE_NAME_IVA+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, descrizione TEXT,aliquota DOUBLE,peso INTEGER,defaultInt INTEGER)");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTSERVSITO + " ADD COLUMN venditaExtInt LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_SERVIZI + " ADD COLUMN vendibileInt LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_SERVIZI + " ADD COLUMN prezzo DOUBLE;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DIP + " ADD COLUMN vediPrezziInt LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_SITI + " ADD COLUMN lastUpdate LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_MANUTENZIONI + " ADD COLUMN statoTuboAttinico TEXT;");
		}catch (Exception e){}
		try {
			// The five sogliaVolatili columns are added as one group, matching the five slots
			// declared in onCreate. If slot 1 already exists, the group stops there.
			db.execSQL("ALTER TABLE " + TABLE_NAME_AZIENDA + " ADD COLUMN sogliaVolatili1 TEXT;");
			db.execSQL("ALTER TABLE " + TABLE_NAME_AZIENDA + " ADD COLUMN sogliaVolatili2 TEXT;");
			db.execSQL("ALTER TABLE " + TABLE_NAME_AZIENDA + " ADD COLUMN sogliaVolatili3 TEXT;");
			db.execSQL("ALTER TABLE " + TABLE_NAME_AZIENDA + " ADD COLUMN sogliaVolatili4 TEXT;");
			db.execSQL("ALTER TABLE " + TABLE_NAME_AZIENDA + " ADD COLUMN sogliaVolatili5 TEXT;");
		}catch (Exception e){}
		try {
			// The same five-slot group for siti, with the same all-or-stop behaviour.
			db.execSQL("ALTER TABLE " + TABLE_NAME_SITI + " ADD COLUMN sogliaVolatili1 TEXT;");
			db.execSQL("ALTER TABLE " + TABLE_NAME_SITI + " ADD COLUMN sogliaVolatili2 TEXT;");
			db.execSQL("ALTER TABLE " + TABLE_NAME_SITI + " ADD COLUMN sogliaVolatili3 TEXT;");
			db.execSQL("ALTER TABLE " + TABLE_NAME_SITI + " ADD COLUMN sogliaVolatili4 TEXT;");
			db.execSQL("ALTER TABLE " + TABLE_NAME_SITI + " ADD COLUMN sogliaVolatili5 TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_MANUTENZIONI + " ADD COLUMN percentuale_monitVolatili TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_SITI + " ADD COLUMN sistemaControlloQualitaAttivo TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_SETTORI + " ADD COLUMN alertAttivi TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_MANUTENZIONI + " ADD COLUMN lettoBarCodeInt Long;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PRODOTTI + " ADD COLUMN nonvendibiledaMobileInt Long;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTSERVSITO + " ADD COLUMN codiceSbloccoStraordinario TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_CLI + " ADD COLUMN richiestaAutorizzazioneServiziStraordinariInt LONG;");
		}catch (Exception e){}
		try {
			// Creates presenza with only its first columns. The steps after it add squadra,
			// desc_lavori, pause, automezzoId and, later, trasmesso, so these CREATE and ALTER
			// steps must stay in this order.
			db.execSQL("CREATE TABLE "+TABLE_NAME_PRESENZE+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, entrata LONG,uscita LONG,note TEXT,latEntrata DOUBLE,lngEntrata DOUBLE," +
					"latUscita DOUBLE,lngUscita DOUBLE," +
					"kilometriiniziali TEXT,kilometrifinali TEXT)");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_AZIENDA + " ADD COLUMN squadra TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_AZIENDA + " ADD COLUMN desc_lavori TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PRESENZE + " ADD COLUMN squadra TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PRESENZE + " ADD COLUMN desc_lavori TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PRESENZE + " ADD COLUMN pause TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PRESENZE + " ADD COLUMN automezzoId TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_AZIENDA + " ADD COLUMN forzaChiusuraPerFirmaLong LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("CREATE TABLE "+TABLE_NAME_INFESTANTI_TARGET+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, problemaChiamata LONG,sitoId LONG)");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_POSIZIONEGPS + " ADD COLUMN manutenzioneId Long;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_POSIZIONEGPS + " ADD COLUMN fotoTagGps TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_SITI + " ADD COLUMN forzaZeroInfestantiTargetSuMobile LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_VISITE + " ADD COLUMN audioVocaleFile TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_VISITE + " ADD COLUMN rapportoAllegatoFile TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DIP + " ADD COLUMN bloccaVisualizzazioneRubricaMobileInt TEXT;");
		}catch (Exception e){}
		try {
			// Movimentazioni starts without bloccato and codiceRifiuto. Those are added further
			// down, after this create.
			db.execSQL("CREATE TABLE "+TABLE_NAME_MOVIMENTAZIONI+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT,beneId LONG,quantita DOUBLE,visitaId LONG,cancellato LONG)");
		}catch (Exception e){}
		try {
			db.execSQL("CREATE TABLE "+TABLE_NAME_RIFIUTI+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, descrizione TEXT,unitaMisura TEXT,genericoInt LONG,uuid TEXT,tipoRifiuto TEXT)");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PRODOTTI + " ADD COLUMN unita_conversione DOUBLE;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_AZIENDA + " ADD COLUMN generaFormularioRifiuti LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_VISITE + " ADD COLUMN formularioAccettato LONG;");
		}catch (Exception e){}
		try {
			// The create-or-skip pattern again. A table created here already has every column that
			// onCreate declares for it.
			db.execSQL("CREATE TABLE "+TABLE_NAME_ALLEGATO_VISITA+" ( id INTEGER PRIMARY KEY AUTOINCREMENT, idVisita LONG ,rapportoAllegatoFile TEXT,extAllegatoFromMobile TEXT,uuidMobile TEXT)");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_ATTR+ " ADD COLUMN peso DOUBLE;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PRODOTTI+ " ADD COLUMN peso DOUBLE;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_MOVIMENTAZIONI+ " ADD COLUMN bloccato LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_ATTR + " ADD COLUMN schedaDiSicurezzaFile TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_ATTR + " ADD COLUMN schedaTecnicaFile TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_POSIZIONEGPS + " ADD COLUMN direzione TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_SITI + " ADD COLUMN istruzioniOperativeSito TEXT;");
		}catch (Exception e){}
		try {
			// IncassoMobile gets no later ALTER steps, so this definition must stay identical to
			// the one in onCreate.
			db.execSQL("CREATE TABLE " + TABLE_NAME_INCASSO_MOBILE + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, idVisita LONG ,importo DOUBLE,tipoIncassoMobile TEXT,uuid TEXT,note TEXT)");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTSERVSITO + " ADD COLUMN noteIncasso TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_MOVIMENTAZIONI + " ADD COLUMN codiceRifiuto TEXT;");
		}catch (Exception e){}
		try {
			// The same create-or-skip step for AzioniObbligatorie, whose definition also matches
			// onCreate exactly.
			db.execSQL("CREATE TABLE " + TABLE_NAME_AZIONI_OBBLIGATORIE + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, peso Double ,azioneIdMobile LONG,attrezzaturaIdMobile LONG)");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_VISITE + " ADD COLUMN note_ddt TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PRESENZE + " ADD COLUMN trasmesso LONG;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_VISITE + " ADD COLUMN UUIDMobile TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_PRODOTTI + " ADD COLUMN categoria TEXT;");
		}catch (Exception e){}

		// The columns added by these steps also appear in onCreate, so a fresh install and an
		// upgraded file expose the same column names. The two places have to change together.
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_SITI + " ADD COLUMN qrCode TEXT;");
		}catch (Exception e){}

		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_SETTORI + " ADD COLUMN qrCode TEXT;");
		}catch (Exception e){}

		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTSERVSITO + " ADD COLUMN cadenza TEXT;");
		}catch (Exception e){}

		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DIP + " ADD COLUMN bloccaVisualizzazionePresenzeMobileInt LONG;");
		}catch (Exception e){}

		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DIP + " ADD COLUMN bloccaVisualizzazioneAutomezziMobileInt LONG;");
		}catch (Exception e){}

		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DIP + " ADD COLUMN bloccaVisualizzazioneMessaggiMobileInt LONG;");
		}catch (Exception e){}

		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DIP + " ADD COLUMN bloccaVisualizzazioneSchedeTecSicMobileInt LONG;");
		}catch (Exception e){}

		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DIP + " ADD COLUMN bloccaVisualizzazioneUtilitaMobileInt LONG;");
		}catch (Exception e){}

		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_CLI + " ADD COLUMN bloccoEstensioneOverride LONG;");
		}catch (Exception e){}

		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_VISITE + " ADD COLUMN lat_entrata DOUBLE;");
		}catch (Exception e){}

		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_VISITE + " ADD COLUMN lng_entrata DOUBLE;");
		}catch (Exception e){}

		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_VISITE + " ADD COLUMN lat_uscita DOUBLE;");
		}catch (Exception e){}

		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_VISITE + " ADD COLUMN lng_uscita DOUBLE;");
		}catch (Exception e){}

		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DIP + " ADD COLUMN gpsAppObbligatorioInt LONG;");
		}catch (Exception e){}

		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DIP + " ADD COLUMN attivaTimerConteggioInterventiInt LONG;");
		}catch (Exception e){}

		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTSERVSITO + " ADD COLUMN minuti LONG;");
		}catch (Exception e){}

		// The three action tables are created in sequence. Each one is independent, so an existing
		// table skips only its own step.
		try {
			db.execSQL("CREATE TABLE " + TABLE_NAME_AZIONI_COMBINATE + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, descrizione TEXT)");
		}catch (Exception e){}

		try {
			db.execSQL("CREATE TABLE " + TABLE_NAME_LINEE_AZIONI_COMBINATE + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, tipoAzione INTEGER ,valoreAzione TEXT,azione_id LONG)");
		}catch (Exception e){}

		try {
			db.execSQL("CREATE TABLE "+TABLE_NAME_AZIONI_COMBINATE_ATTREZZATURE +" ( id INTEGER PRIMARY KEY AUTOINCREMENT, azione_id LONG, attrezzatura_id LONG)");
		}catch (Exception e){}

		try {
			// Adds straordinarioForMobile, the last column of dotazioneServizioClienteSito as
			// declared in onCreate.
			db.execSQL("ALTER TABLE " + TABLE_NAME_DOTSERVSITO + " ADD COLUMN straordinarioForMobile LONG;");
		}catch (Exception e){}
		try {
			// Automezzo and Magazzino are created only if they are missing. Neither has any later
			// ALTER step.
			db.execSQL("CREATE TABLE "+ AUTOMEZZO +" ( id INTEGER PRIMARY KEY AUTOINCREMENT, descrizione TEXT, qrcode TEXT)");
		}catch (Exception e){}
		try {
			db.execSQL("CREATE TABLE "+ MAGAZZINO +" ( id INTEGER PRIMARY KEY AUTOINCREMENT, descrizione TEXT, indirizzo TEXT,citta TEXT)");
		}catch (Exception e){}
		try {
			// The most recent steps, which add ean to prodotti and attrezzature. New steps go
			// after these so that files at any version reach the same end state.
			db.execSQL("ALTER TABLE " + TABLE_NAME_PRODOTTI + " ADD COLUMN ean TEXT;");
		}catch (Exception e){}
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME_ATTR + " ADD COLUMN ean TEXT;");
		}catch (Exception e){}

	}

	/**
	 * Calls onUpgrade with both versions set to DATABASE_VERSION. Since 347 is not below 94,
	 * nothing is dropped and stored data stays. Only the additive steps run, and they create
	 * whichever tables or columns are missing. Because this is a direct call and not
	 * SQLiteOpenHelper's own upgrade path, the statements run without the helper's wrapping
	 * transaction, and the stored version is left unchanged.
	 */
	public void cleanAlls() {
		onUpgrade(getWritableDatabase(),DATABASE_VERSION,DATABASE_VERSION);
	}
}
