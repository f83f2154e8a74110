/*
 * Keeps one company record, the Azienda entity, in a local SQLite table, mapping each field to a
 * fixed column position. insert writes the whole entity as a 71-value row, and selectAzienda reads
 * the first row back by the same positions. Narrower update methods then rewrite single groups of
 * columns: vehicle, kilometres, attendance, message and last transmission time. The SQL statements
 * are compiled once in the constructor and reused, so each method clears the old bindings before
 * binding new values. Whoever calls insert should first set messaggioDaAzienda to the previously
 * stored message, because insert compares the two to decide how to store the new one.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.Azienda;

import java.util.Date;

/**
 * Data Access Object for SQLlite storage
 * 
 */
public class DBAzienda
{
    private Context context;
    private SQLiteDatabase db;
    /**
     * Compiled once and reused by every insert call, so the values bound by one call never reach
     * the next, because insert starts with clearBindings.
     */
    private SQLiteStatement insertStmt;
    
    private SQLiteStatement updateAutomezzoStmTrasmessa;
    private SQLiteStatement updatePresenzeStm;
    private SQLiteStatement updateKilometriStm;
    private SQLiteStatement updatePresenzeSms;
    private SQLiteStatement updateLTSTM;
    private SQLiteStatement updateAutomezzi;
    private String updateAutomezziSt = "update azienda set automezzi = ?";
	
    private static final String TABLE_NAME = "azienda";
    /**
     * Never loaded from the table: it only holds what setMessaggioDaAzienda put there, and insert
     * reads it as the previous message to compare against the incoming one.
     */
    private String messaggioDaAzienda;
    /**
     * selectAzienda reads columns by position in this array, so inserting or reordering a name
     * shifts every index read after it and every parameter index in insert.
     */
    private static String[] TABLE_COLUMS = new String[] { "id", "ragione_sociale", "descrizione", "indirizzo", "citta","cap", "provincia", "telefono", "telefono2", "fax", "email","sito_web", "cellulare", "piva", "codice_fiscale",
		 													"sogliaConsumo1","sogliaConsumo2","sogliaConsumo3","sogliaConsumo4","sogliaConsumo5",
		 													"sogliaCopertura1","sogliaCopertura2","sogliaCopertura3","sogliaCopertura4","sogliaCopertura5",
		 													"sogliaCattura1","sogliaCattura2","sogliaCattura3","sogliaCattura4","sogliaCattura5",
		 													"azioneSogliaConsumo1","azioneSogliaConsumo2","azioneSogliaConsumo3","azioneSogliaConsumo4","azioneSogliaConsumo5",
		 													"azioneSogliaCopertura1","azioneSogliaCopertura2","azioneSogliaCopertura3","azioneSogliaCopertura4","azioneSogliaCopertura5",
		 													"azioneSogliaCattura1","azioneSogliaCattura2","azioneSogliaCattura3","azioneSogliaCattura4","azioneSogliaCattura5",
		 													"messaggioDaStaff",  "messaggioDaAzienda", "automezzi", "automezzoId","kilometriiniziali", "kilometrifinali", "presenza_inizio", "presenza_fine","pause", "lat_inizio", "lng_inizio", "lat_fine", "lng_fine", "last_trasmissione_presenze", 
		 													"bloccamodificainterventidopotrasmissione", "bloccamodificainterventidopoiungiorno", "notePresenza", "sogliaVolatili1","sogliaVolatili2","sogliaVolatili3","sogliaVolatili4","sogliaVolatili5","squadra","desc_lavori", "forzaChiusuraPerFirmaLong", "generaFormularioRifiuti"};
	
    private static final String upLT = "update " + TABLE_NAME
	    + " set  last_trasmissione_presenze=? where id=?";

    private static final String updateAutomezzo = "update " + TABLE_NAME
	    + " set  automezzoId=? where id=?";

    private static final String updateKm = "update " + TABLE_NAME
	    + " set  kilometriiniziali=?, kilometrifinali=? where id=?";

    /**
     * Unlike the other updates, this one has no where clause, so updatePresene writes these
     * columns in every row of the table.
     */
    private static final String updatePresenze = "update " + TABLE_NAME
	    + " set  presenza_inizio=?, presenza_fine=?, pause=?, lat_inizio=?, lng_inizio=?, lat_fine=?, lng_fine=?, notePresenza=?,squadra=?,desc_lavori=? ";
	
    private static final String updateSms = "update " + TABLE_NAME
			+ " set  messaggioDaAzienda=?  where id=?";
	
    // one placeholder for each of the 71 columns
    private static final String INSERT = "insert into "
	    + TABLE_NAME + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?,?, ?, ?, ?, ?,?, ?, ?, ?, ?,?, ?, ?, ?, ?,?, ?, ?, ?, ?,?, ?, ?, ?, ?,?, ?, ?, ?, ?,?, ?, ?, ?, ?,?, ?, ?, ?, ?,?, ?, ?, ?, ?,?, ?, ?, ?, ?,?)";
	
    /**
     * Prepares every statement this class uses, so this is the constructor to use when any update
     * method will be called.
     */
    public DBAzienda(Context context)
    {
	this.context = context;
	// The helper comes from a static factory and not from new, and writes go through the database
	// it opens.
	OpenHelper openHelper = OpenHelper.getOpenHelper(this.context);
	this.db = openHelper.getWritableDatabase();
	this.insertStmt = this.db.compileStatement(INSERT);
	this.updateAutomezzoStmTrasmessa = this.db.compileStatement(updateAutomezzo);
	this.updatePresenzeStm = this.db.compileStatement(updatePresenze);
	this.updateKilometriStm = this.db.compileStatement(updateKm);
	this.updatePresenzeSms = this.db.compileStatement(updateSms);
	this.updateLTSTM = this.db.compileStatement(upLT);
	this.updateAutomezzi = this.db.compileStatement(updateAutomezziSt);
    }
    
    /**
     * Only the insert statement is compiled here. Instances built this way can run insert,
     * deleteAll, selectAzienda and updateAutomezziLight, which uses db directly, but not the other
     * update methods, whose statements stay unset.
     */
    public DBAzienda(SQLiteDatabase db) {
        this.db = db;
        this.insertStmt = this.db.compileStatement(INSERT);
    }
	
    public SQLiteDatabase getDb()
    {
	return db;
    }
	
    /**
     * Parameter indices here are 1-based and follow the column order of TABLE_COLUMS, so index n
     * is column n-1 in selectAzienda. clearBindings turns every index not bound below into NULL.
     * That covers 13, 15 (14 without a VAT number) and 50-59, the kilometres, attendance times,
     * coordinates and last transmission.
     */
    public long insert(Azienda azienda) {
		this.insertStmt.clearBindings();
		this.insertStmt.bindLong(1, azienda.getId());
		// bindString rejects null with an IllegalArgumentException, so the company name must be
		// present before insert.
		this.insertStmt.bindString(2, azienda.getRagione_sociale());
		
		// The loop runs ten times and binds an empty string to indices 3 through 12. Address,
		// city, postcode, province and phone (4-8) are then overwritten when they are not null, so a
		// missing one stays an empty string rather than NULL. The VAT number (14) is bound likewise.
		int jj=3;
		for (int j = 3; j != 13; jj++) {
			this.insertStmt.bindString(jj, "");
			j++;
		}
		if(azienda.getIndirizzo() != null)
		this.insertStmt.bindString(4, azienda.getIndirizzo());
		
		if(azienda.getCitta() != null)
		this.insertStmt.bindString(5, azienda.getCitta());
		
		if(azienda.getCap() != null)
		this.insertStmt.bindString(6, azienda.getCap());
		
		if(azienda.getProvincia() != null)
		this.insertStmt.bindString(7, azienda.getProvincia());
		
		if(azienda.getTelefono() != null)
		this.insertStmt.bindString(8, azienda.getTelefono());
		
		// No matching else is needed: index 14 already holds the empty string bound by the loop
		// above.
		if(azienda.getPiva() != null)
		this.insertStmt.bindString(14, azienda.getPiva());
	
		
			// These fifteen thresholds are bound without a null check, so a null threshold makes
			// bindString throw and aborts the insert.
			this.insertStmt.bindString(16,azienda.getSogliaConsumo1());
			this.insertStmt.bindString(17,azienda.getSogliaConsumo2());
			this.insertStmt.bindString(18,azienda.getSogliaConsumo3());
			this.insertStmt.bindString(19,azienda.getSogliaConsumo4());
			this.insertStmt.bindString(20,azienda.getSogliaConsumo5());
			
			this.insertStmt.bindString(21,azienda.getSogliaCopertura1());
			this.insertStmt.bindString(22,azienda.getSogliaCopertura2());
			this.insertStmt.bindString(23,azienda.getSogliaCopertura3());
			this.insertStmt.bindString(24,azienda.getSogliaCopertura4());
			this.insertStmt.bindString(25,azienda.getSogliaCopertura5());
			
			this.insertStmt.bindString(26,azienda.getSogliaCattura1());
			this.insertStmt.bindString(27,azienda.getSogliaCattura2());
			this.insertStmt.bindString(28,azienda.getSogliaCattura3());
			this.insertStmt.bindString(29,azienda.getSogliaCattura4());
			this.insertStmt.bindString(30,azienda.getSogliaCattura5());
		
			// Concatenating with "" turns each action into text, whatever its type. A null action
			// becomes the four-letter text "null", not SQL NULL.
			this.insertStmt.bindString(31,azienda.getAzioneSogliaConsumo1()+"");
			this.insertStmt.bindString(32,azienda.getAzioneSogliaConsumo2()+"");
			this.insertStmt.bindString(33,azienda.getAzioneSogliaConsumo3()+"");
			this.insertStmt.bindString(34,azienda.getAzioneSogliaConsumo4()+"");
			this.insertStmt.bindString(35,azienda.getAzioneSogliaConsumo5()+"");
			
			this.insertStmt.bindString(36,azienda.getAzioneSogliaCopertura1()+"");
			this.insertStmt.bindString(37,azienda.getAzioneSogliaCopertura2()+"");
			this.insertStmt.bindString(38,azienda.getAzioneSogliaCopertura3()+"");
			this.insertStmt.bindString(39,azienda.getAzioneSogliaCopertura4()+"");
			this.insertStmt.bindString(40,azienda.getAzioneSogliaCopertura5()+"");
			
			this.insertStmt.bindString(41,azienda.getAzioneSogliaCattura1()+"");
			this.insertStmt.bindString(42,azienda.getAzioneSogliaCattura2()+"");
			this.insertStmt.bindString(43,azienda.getAzioneSogliaCattura3()+"");
			this.insertStmt.bindString(44,azienda.getAzioneSogliaCattura4()+"");
			this.insertStmt.bindString(45,azienda.getAzioneSogliaCattura5()+"");
		
			this.insertStmt.bindString(46,azienda.getMessaggioDaStaff()+"");
			
			// The stored message gets a "##" prefix when it differs from the previous one, or is
			// new and non-empty. For example, previous "##Ciao" with incoming "Salve" stores
			// "##Salve". Incoming "Ciao" matches once the prefix is stripped, so it is stored as
			// plain "Ciao". A null incoming message stores NULL.
			try {
				  System.out.println(this.messaggioDaAzienda+"  ---  "+azienda.getMessaggioDaAzienda());
				  if(this.messaggioDaAzienda != null && azienda.getMessaggioDaAzienda()!=null && !azienda.getMessaggioDaAzienda().equals(this.messaggioDaAzienda.replaceAll("##", "")))
					  this.insertStmt.bindString(47,"##"+azienda.getMessaggioDaAzienda());
				  else if(this.messaggioDaAzienda == null && azienda.getMessaggioDaAzienda()!=null && !azienda.getMessaggioDaAzienda().equals(""))
					  this.insertStmt.bindString(47,"##"+azienda.getMessaggioDaAzienda());
				  else if(azienda.getMessaggioDaAzienda()!=null)
					  this.insertStmt.bindString(47,azienda.getMessaggioDaAzienda());
					else
						this.insertStmt.bindNull(47);
			} catch(Exception e) {
				// If anything above throws before binding, index 47 keeps the NULL left by
				// clearBindings and the insert still proceeds.
				e.printStackTrace();
			}
			
			// Like the actions, a null vehicle list is stored as the text "null", because of the
			// concatenation.
			this.insertStmt.bindString(48,azienda.getAutomezzi()+"");
			
			
			if(azienda.getAutomezzoId() != null)
			this.insertStmt.bindLong(49,azienda.getAutomezzoId());
			else
				this.insertStmt.bindNull(49);
			// A null Boolean counts as false, so the column always holds 1 or 0. selectAzienda
			// turns any nonzero value back into true.
			if(azienda.getBloccamodificainterventidopotrasmissione()!=null && azienda.getBloccamodificainterventidopotrasmissione())
			this.insertStmt.bindLong(60, 1);
			else
				this.insertStmt.bindLong(60, 0);
			if(azienda.getBloccamodificainterventidopoiungiorno()!=null && azienda.getBloccamodificainterventidopoiungiorno())
			this.insertStmt.bindLong(61, 1);
			else
				this.insertStmt.bindLong(61, 0);
			// Attendance notes always start as NULL on insert. Only updatePresene fills them.
			this.insertStmt.bindNull(62);
			if(azienda.getSogliaVolatili1() != null)
				this.insertStmt.bindString(63, azienda.getSogliaVolatili1());
			else
				this.insertStmt.bindNull(63);
			
			if(azienda.getSogliaVolatili2() != null)
				this.insertStmt.bindString(64, azienda.getSogliaVolatili2());
				else
					this.insertStmt.bindNull(64);
			if(azienda.getSogliaVolatili3() != null)
				this.insertStmt.bindString(65, azienda.getSogliaVolatili3());
				else
					this.insertStmt.bindNull(65);
			if(azienda.getSogliaVolatili4() != null)
				this.insertStmt.bindString(66, azienda.getSogliaVolatili4());
				else
					this.insertStmt.bindNull(66);
			
			if(azienda.getSogliaVolatili5() != null)
				this.insertStmt.bindString(67, azienda.getSogliaVolatili5());
				else
					this.insertStmt.bindNull(67);
			
			if(azienda.getSquadra() != null)
				this.insertStmt.bindString(68, azienda.getSquadra());
				else
					this.insertStmt.bindNull(68);
			
			if(azienda.getDesc_lavori() != null)
				this.insertStmt.bindString(69, azienda.getDesc_lavori());
				else
					this.insertStmt.bindNull(69);
			
			this.insertStmt.bindLong(70, azienda.getForzaChiusuraPerFirmaLong());
			// Only the value exactly 1 is stored as 1. Null, 0 or any other number, such as 2, is
			// stored as 0.
			if(azienda.getGeneraFormularioRifiuti() != null && azienda.getGeneraFormularioRifiuti().intValue() == 1)
				this.insertStmt.bindLong(71, 1);
			else
				this.insertStmt.bindLong(71, 0);
			
	// executeInsert returns the new row's id, or -1 if SQLite reported a failure.
	return this.insertStmt.executeInsert();
    }

    public void deleteAll()
    {
	// A null where clause matches every row, so the table is emptied.
	this.db.delete(TABLE_NAME, null, null);
    }

    public Azienda selectAzienda()
    {
	// All rows are fetched but only the first is read. With several rows, which one comes first is
	// not fixed, because there is no order by.
	Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null,
		null, null, null);
	// When the table is empty, the moveToFirst branch is skipped and this blank entity is
	// returned, not null.
	Azienda result = new Azienda();
	if (cursor.moveToFirst())
	{
	    // The id is read with getInt and widened to long.
	    result.setId((long) cursor.getInt(0));
	    result.setRagione_sociale(cursor.getString(1));
	    result.setDescrizione(cursor.getString(2));
	    result.setIndirizzo(cursor.getString(3));
	    result.setCitta(cursor.getString(4));
	    result.setCap(cursor.getString(5));
	    result.setProvincia(cursor.getString(6));
	    result.setTelefono(cursor.getString(7));
	    result.setTelefono2(cursor.getString(8));
	    result.setFax(cursor.getString(9));
	    result.setEmail(cursor.getString(10));
	    result.setSito_web(cursor.getString(11));
	    result.setCellulare(cursor.getString(12));
	    result.setPiva(cursor.getString(13));
	    result.setCodice_fiscale(cursor.getString(14));
	    
	    
	    
	    result.setSogliaConsumo1(cursor.getString(15));
	    result.setSogliaConsumo2(cursor.getString(16));;
	    result.setSogliaConsumo3(cursor.getString(17));;
	    result.setSogliaConsumo4(cursor.getString(18));;
	    result.setSogliaConsumo5(cursor.getString(19));;
	    result.setSogliaCopertura1(cursor.getString(20));;
	    result.setSogliaCopertura2(cursor.getString(21));;
	    result.setSogliaCopertura3(cursor.getString(22));;
	    result.setSogliaCopertura4(cursor.getString(23));;
	    result.setSogliaCopertura5(cursor.getString(24));;
	    result.setSogliaCattura1(cursor.getString(25));;
	    result.setSogliaCattura2(cursor.getString(26));;
	    result.setSogliaCattura3(cursor.getString(27));;
	    result.setSogliaCattura4(cursor.getString(28));;
	    result.setSogliaCattura5(cursor.getString(29));;
	    result.setAzioneSogliaConsumo1(cursor.getString(30));
	    result.setAzioneSogliaConsumo2(cursor.getString(31));
	    result.setAzioneSogliaConsumo3(cursor.getString(32));
	    result.setAzioneSogliaConsumo4(cursor.getString(33));
	    result.setAzioneSogliaConsumo5(cursor.getString(34));
	    result.setAzioneSogliaCopertura1(cursor.getString(35));
	    result.setAzioneSogliaCopertura2(cursor.getString(36));
	    result.setAzioneSogliaCopertura3(cursor.getString(37));
	    result.setAzioneSogliaCopertura4(cursor.getString(38));
	    result.setAzioneSogliaCopertura5(cursor.getString(39));
	    result.setAzioneSogliaCattura1(cursor.getString(40));
	    result.setAzioneSogliaCattura2(cursor.getString(41));
	    result.setAzioneSogliaCattura3(cursor.getString(42));
	    result.setAzioneSogliaCattura4(cursor.getString(43));
	    result.setAzioneSogliaCattura5(cursor.getString(44));
	    
	    result.setMessaggioDaStaff(cursor.getString(45));
	    result.setMessaggioDaAzienda(cursor.getString(46));
	    result.setAutomezzi(cursor.getString(47));
	    // The isNull check keeps a missing vehicle as null. A bare getLong on a NULL column would
	    // give 0 instead.
	    result.setAutomezzoId(cursor.isNull(48) ? null : cursor.getLong(48));
	    result.setKilometriiniziali(cursor.getString(49));
	    result.setKilometrifinali(cursor.getString(50));
	    // Insert leaves both times NULL, and SQLite cursors read NULL as 0, so an unset time comes
	    // back as new Date(0), not null. The stored value is the milliseconds written by
	    // updatePresene through getTime.
	    result.setPresenza_inizio(new Date(cursor.getLong(51)));
	    result.setPresenza_fine(new Date(cursor.getLong(52)));
	    result.setPause(cursor.getString(53));
	    // Coordinates never written by updatePresene come back as 0.0, because the cursor reads
	    // NULL as zero.
	    result.setLat_inizio(cursor.getDouble(54));
	    result.setLng_inizio(cursor.getDouble(55));
	    result.setLat_fine(cursor.getDouble(56));
	    result.setLng_fine(cursor.getDouble(57));
	    result.setLast_trasmissione_presenze(cursor.getLong(58));
	    // The value is autoboxed from a primitive, so it is never null. Only the test against 0
	    // decides the flag.
	    Long tmpDatoStoricoInt = cursor.getLong(59);
	    if(tmpDatoStoricoInt != null && tmpDatoStoricoInt != 0)
	    	result.setBloccamodificainterventidopotrasmissione(true);
	    else
	    	result.setBloccamodificainterventidopotrasmissione(false);
	    tmpDatoStoricoInt = cursor.getLong(60);
	    if(tmpDatoStoricoInt != null && tmpDatoStoricoInt != 0)
	    	result.setBloccamodificainterventidopoiungiorno(true);
	    else
	    	result.setBloccamodificainterventidopoiungiorno(false);
	    result.setNotePresenza(cursor.getString(61));
	    
	    result.setSogliaVolatili1(cursor.getString(62));
	    result.setSogliaVolatili2(cursor.getString(63));
	    result.setSogliaVolatili3(cursor.getString(64));
	    result.setSogliaVolatili4(cursor.getString(65));
	    result.setSogliaVolatili5(cursor.getString(66));
	    
	    result.setSquadra(cursor.getString(67));
	    result.setDesc_lavori(cursor.getString(68));
	    
	    result.setForzaChiusuraPerFirmaLong(cursor.getLong(69));
	    
	    // Mirrors insert: a stored 1 gives 1, and anything else, including NULL read as 0, gives
	    // 0.
	    result.setGeneraFormularioRifiuti(cursor.getLong(70) == 1 ? 1 : 0);
	}
	// The cursor is closed on both paths, whether or not a row was found, before the entity is
	// returned.
	if(cursor != null && cursor.isClosed() == false)
	{
		cursor.close();
	}
	return result;
    }

    /**
     * A null automezzoId stores NULL (no vehicle); the id is unboxed, so a null id throws.
     */
    public void updateAutomezzo(Long id, Long automezzoId)
    {
	this.updateAutomezzoStmTrasmessa.clearBindings();
	if(automezzoId != null)
	updateAutomezzoStmTrasmessa.bindLong(1, automezzoId);
	updateAutomezzoStmTrasmessa.bindLong(2, id);
	this.updateAutomezzoStmTrasmessa.execute();
    }
    /**
     * The message is stored exactly as given, with no "##" handling, unlike insert. A null id
     * throws when it is unboxed for bindLong.
     */
    public void updateSms(Long id, String msg)
    {
	this.updatePresenzeSms.clearBindings();
	if(msg != null)
	updatePresenzeSms.bindString(1, msg);
	else
		updatePresenzeSms.bindNull(1);
	
	updatePresenzeSms.bindLong(2, id);
	
	this.updatePresenzeSms.execute();
    }

    /**
     * Either reading may be null and is then stored as NULL. Both are written together, so a
     * caller changing one must pass the current value of the other.
     */
    public void updateKilometriAutomezzo(Long id, String kmi, String kmf)
    {
	this.updateKilometriStm.clearBindings();
	if(kmi != null)
	updateKilometriStm.bindString(1, kmi);
	else
		updateKilometriStm.bindNull(1);
	if(kmf != null)
	updateKilometriStm.bindString(2, kmf);
	else
		updateKilometriStm.bindNull(2);
	updateKilometriStm.bindLong(3, id);
	this.updateKilometriStm.execute();
    }

    /**
     * Every column in the statement is rewritten on each call, and a null field clears its column
     * to NULL. The caller should pass a fully populated entity, not just the changed values.
     */
    public void updatePresene(Azienda azienda)
    {
	this.updatePresenzeStm.clearBindings();
	// Times are stored as epoch milliseconds from getTime. selectAzienda rebuilds them with new
	// Date(long).
	if(azienda.getPresenza_inizio() != null)
	updatePresenzeStm.bindLong(1, azienda.getPresenza_inizio().getTime());
	else
		updatePresenzeStm.bindNull(1);
	if(azienda.getPresenza_fine() != null)
	updatePresenzeStm.bindLong(2, azienda.getPresenza_fine().getTime());
	else
		updatePresenzeStm.bindNull(2);
	if(azienda.getPause() != null)
	updatePresenzeStm.bindString(3, azienda.getPause());
	else
		updatePresenzeStm.bindNull(3);
	if(azienda.getLat_inizio() != null)
	updatePresenzeStm.bindDouble(4, azienda.getLat_inizio());
	else
		updatePresenzeStm.bindNull(4);
	if(azienda.getLng_inizio() != null)
	updatePresenzeStm.bindDouble(5, azienda.getLng_inizio());
	else
		updatePresenzeStm.bindNull(5);
	if(azienda.getLat_fine() != null)
	updatePresenzeStm.bindDouble(6, azienda.getLat_fine());
	else
		updatePresenzeStm.bindNull(6);
	if(azienda.getLng_fine() != null)
	updatePresenzeStm.bindDouble(7, azienda.getLng_fine());
	else
		updatePresenzeStm.bindNull(7);
	
	if(azienda.getNotePresenza() != null)
		updatePresenzeStm.bindString(8, azienda.getNotePresenza());
		else
			updatePresenzeStm.bindNull(8);
	
	if(azienda.getSquadra() != null)
		updatePresenzeStm.bindString(9, azienda.getSquadra());
		else
			updatePresenzeStm.bindNull(9);
	
	if(azienda.getDesc_lavori() != null)
		updatePresenzeStm.bindString(10, azienda.getDesc_lavori());
		else
			updatePresenzeStm.bindNull(10);
	
	
	// No id is bound because the statement has no where clause, so all rows receive these values.
	this.updatePresenzeStm.execute();
    }
	
	public String getMessaggioDaAzienda() {
		return messaggioDaAzienda;
	}

	/**
	 * Call this with the message currently stored, for example from selectAzienda, before insert,
	 * so insert can detect a changed message.
	 */
	public void setMessaggioDaAzienda(String messaggioDaAzienda) {
		this.messaggioDaAzienda = messaggioDaAzienda;
	}

	/*
	 * Aggiorna solo la data dell'ultima trasmissione presenze,
	 * senza toccare gli altri dati delle presenze
	 */
	public void setLastTrasmission(Azienda azienda,Long ddata)
	{
		this.updateLTSTM.clearBindings();
		// A null time stores NULL. The company id is unboxed from getId.
		if(ddata != null)
			this.updateLTSTM.bindLong(1, ddata);
		else
			this.updateLTSTM.bindNull(1);
		this.updateLTSTM.bindLong(2, azienda.getId());
		this.updateLTSTM.execute();
    }
	
	
	/*
	 * Imposta l'istante corrente come ultima trasmissione presenze
	 */
	public void setLastTrasmission(Azienda azienda)
	{
		// Stamps the current moment as milliseconds since the epoch.
		setLastTrasmission(azienda,new Date().getTime());
    }
	
	public void updateAutomezziLight(Azienda azienda)
	{
		// Doubling each single quote keeps the text a valid SQL string literal. For example,
		// d'Angelo becomes d''Angelo. A null vehicle list throws here, before any database work.
		String automezzi = azienda.getAutomezzi().replaceAll("'", "''");
		this.db.beginTransaction();
		// The statement has no where clause, so every row gets the new vehicle list.
		this.db.execSQL("update azienda set automezzi = '"+automezzi+"'");
		// Without this mark, endTransaction rolls back the update instead of committing it.
		this.db.setTransactionSuccessful();
		this.db.endTransaction();
	}
	
}
