/*
 * Stores proofing measures in the SQLite table misureRatProofing and reads them back per site as
 * MisureRatProofing beans. Dates are saved as epoch milliseconds and enums as their names. Four
 * precompiled statements handle insert, full edit, closing a measure and setting visita_id. They
 * are compiled once and rebound on each call. Only the Context constructor compiles all four. The
 * SQLiteDatabase constructor compiles only the insert, so update, updateTrasmessa and chiudiMisura
 * need an instance built from a Context.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.MisureRatProofing;
import it.codebase.byron.mobile.entity.enumer.ProblemaChiamata;
import it.codebase.byron.mobile.entity.enumer.TipoPestNonConf;

import java.util.Date;
import java.util.LinkedList;

public class DbProofing {


	private static final String TABLE_NAME = "misureRatProofing";
	/**
	 * The 15 placeholders follow TABLE_COLUMS order, so note goes to position 5 and descrizioneEff
	 * to position 6, even though insert takes them in the opposite order.
	 */
	private static final String INSERT = "insert into "+TABLE_NAME+" values (?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?)";
	private static final String updateMisuraTrasmessa = "update "+TABLE_NAME+" set  visita_id=? where id=?";
	private static final String updateMisura = "update "+TABLE_NAME+" set  descrizioneEff=?, note=?, livello=?,interna=?, tipoPestNonConf=?,pathFoto1=?,pathFoto2=?,pathFoto3=?,problemaChiamata=?,causa=?  where id=?";
	
	/**
	 * Closing a measure rewrites its resolution date and the main text fields. Photos,
	 * problemaChiamata and causa are left as they were.
	 */
	private static final String risolto = "update "+TABLE_NAME+" set  dataRisoluzione=?, descrizioneEff=?, note=?, livello=?,interna=?, tipoPestNonConf=?  where id=?";
	
	private static String[] TABLE_COLUMS = new String[]{"id","data","dataRisoluzione","sito_id","note","descrizioneEff","visita_id","livello","interna","tipoPestNonConf","pathFoto1","pathFoto2","pathFoto3","problemaChiamata","causa"};




	private SQLiteStatement insertStmt;
	private SQLiteStatement updateMisuraStm;
	private SQLiteStatement updateMisuraStmTrasmessa;
	private SQLiteStatement risoltoStm;

	private SQLiteDatabase db;

	private Context context;
	public DbProofing(Context context) {
		this.context = context;
		OpenHelper openHelper = OpenHelper.getOpenHelper(context);

		db = openHelper.getWritableDatabase();
		this.insertStmt = db.compileStatement(INSERT);
		this.updateMisuraStm = db.compileStatement(updateMisura);
		this.updateMisuraStmTrasmessa = db.compileStatement(updateMisuraTrasmessa);
		this.risoltoStm= db.compileStatement(risolto);
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * The other three statements stay null here, so only insert, the queries and the deletes work
	 * on this instance.
	 */
	public DbProofing(SQLiteDatabase db) {
		this.db=db;
		this.insertStmt = db.compileStatement(INSERT);


	}

	/**
	 * Returns the new row id, or -1 on failure. Null optional values stay NULL through
	 * clearBindings or explicit bindNull. interna and tipoPestNonConf are dereferenced without
	 * checks and must be non-null.
	 */
	public long insert(Long id, Date data, Date dataRisoluzione, Long sitoId, String descrizioneEff, 
			String note, Long visitaId, 
			Long livello, Boolean interna, TipoPestNonConf tipoPestNonConf,
			String pathFoto1, String pathFoto2, String pathFoto3, ProblemaChiamata problemaChiamata, String causa){
		System.out.println(" id "+id+" data "+data+"  desc "+descrizioneEff);
		this.insertStmt.clearBindings();
		if(id!=null)
		this.insertStmt.bindLong(1, id);
		// Dates are stored as getTime milliseconds, which new Date(long) in selectBySitoId
		// reverses.
		if(data!=null)
		this.insertStmt.bindLong(2, data.getTime());
		if(dataRisoluzione!=null)
			this.insertStmt.bindLong(3, dataRisoluzione.getTime());
		
		if(sitoId!=null)
			this.insertStmt.bindLong(4, sitoId);
		if(note!=null)
			this.insertStmt.bindString(5, note);
		if(descrizioneEff!=null)
			this.insertStmt.bindString(6, descrizioneEff);
		if(visitaId!=null)
			this.insertStmt.bindLong(7, visitaId);
		if(livello!=null)
			this.insertStmt.bindLong(8, livello);
		this.insertStmt.bindLong(9, interna?1:0);
		this.insertStmt.bindString(10, tipoPestNonConf.toString());
		if(pathFoto1!=null)
			this.insertStmt.bindString(11, pathFoto1);
		else 
			this.insertStmt.bindNull(11);
		if(pathFoto2!=null)
			this.insertStmt.bindString(12, pathFoto2);
		else 
			this.insertStmt.bindNull(12);
		if(pathFoto3!=null)
			this.insertStmt.bindString(13, pathFoto3);
		else 
			this.insertStmt.bindNull(13);
		if(problemaChiamata!=null)
			this.insertStmt.bindString(14, problemaChiamata.name());
		else 
			this.insertStmt.bindNull(14);
		if(causa!=null)
			this.insertStmt.bindString(15, causa);
		else 
			this.insertStmt.bindNull(15);
		return this.insertStmt.executeInsert();

	}  

	public void deleteAll(){
		this.db.delete(TABLE_NAME, null, null);
	}


	/**
	 * Returns the site's measures newest first, by data DESC, or an empty list when there are
	 * none. The read order of note and descrizioneEff matches their positions in TABLE_COLUMS.
	 */
	public LinkedList<MisureRatProofing> selectBySitoId(Long id) {
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS,"sito_id="+id, null, null, null, " data DESC ");

		MisureRatProofing misuraRatimento = new MisureRatProofing();

		LinkedList<MisureRatProofing> listMisureRatimento = new LinkedList<MisureRatProofing>();
		if (cursor.moveToFirst()) {
			do {
				misuraRatimento = new MisureRatProofing();
				misuraRatimento.setId(cursor.getLong(0));
				misuraRatimento.setData(new Date(cursor.getLong(1)));
				// The resolution date is wrapped without a null check, so an open measure gets
				// whatever getLong returns for the empty column.
				misuraRatimento.setDataRisoluzione(new Date(cursor.getLong(2)));
				misuraRatimento.setSito_id(cursor.getLong(3));
				misuraRatimento.setDescrizioneEff(cursor.getString(5));
				misuraRatimento.setNote(cursor.getString(4));
				misuraRatimento.setVisita_id(cursor.getLong(6));
				misuraRatimento.setLivello(cursor.getLong(7));
				// Only a stored 1 counts as internal, and any other value reads as false.
				misuraRatimento.setInterna(cursor.getLong(8)==1?true:false);
				if(cursor.getString(9)!=null)
					misuraRatimento.setTipoPestNonConf(TipoPestNonConf.valueOf(cursor.getString(9)));
				else{
					// Rows saved without a type are read as PestProofing.
					misuraRatimento.setTipoPestNonConf(TipoPestNonConf.PestProofing);
				}
				if(cursor.getString(10)!=null)
					misuraRatimento.setPathFoto1(cursor.getString(10));
				if(cursor.getString(11)!=null)
					misuraRatimento.setPathFoto2(cursor.getString(11));
				if(cursor.getString(12)!=null)
					misuraRatimento.setPathFoto3(cursor.getString(12));
				
				if(cursor.getString(13)!=null)
					misuraRatimento.setProblemaChiamata(ProblemaChiamata.valueOf(cursor.getString(13)));
				if(cursor.getString(14)!=null)
					misuraRatimento.setCausa(cursor.getString(14));
				listMisureRatimento.add(misuraRatimento);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return listMisureRatimento;
	}

	/**
	 * Overwrites every editable column of the row with this id, but not data, dataRisoluzione,
	 * sito_id or visita_id. Android's bindString rejects null, so descrizioneEff, note and the
	 * type must be set, and livello must be non-null to unbox.
	 */
	public void update(MisureRatProofing misuraRatProofing) {
		this.updateMisuraStm.clearBindings();
		this.updateMisuraStm.bindString(1, misuraRatProofing.getDescrizioneEff());
		this.updateMisuraStm.bindString(2, misuraRatProofing.getNote());
		this.updateMisuraStm.bindLong(3, misuraRatProofing.getLivello());
		this.updateMisuraStm.bindLong(4, misuraRatProofing.getInterna()?1:0);
		this.updateMisuraStm.bindString(5, misuraRatProofing.getTipoPestNonConf().toString());
		if(misuraRatProofing.getPathFoto1()!=null)
			this.updateMisuraStm.bindString(6, misuraRatProofing.getPathFoto1());
		else 
			this.updateMisuraStm.bindNull(6);
		if(misuraRatProofing.getPathFoto2()!=null)
			this.updateMisuraStm.bindString(7, misuraRatProofing.getPathFoto2());
		else 
			this.updateMisuraStm.bindNull(7);
		if(misuraRatProofing.getPathFoto3()!=null)
			this.updateMisuraStm.bindString(8, misuraRatProofing.getPathFoto3());
		else 
			this.updateMisuraStm.bindNull(8);
		
		if(misuraRatProofing.getProblemaChiamata()!=null)
			this.updateMisuraStm.bindString(9, misuraRatProofing.getProblemaChiamata().name());
		else 
			this.updateMisuraStm.bindNull(9);
		
		if(misuraRatProofing.getCausa()!=null)
			this.updateMisuraStm.bindString(10, misuraRatProofing.getCausa());
		else 
			this.updateMisuraStm.bindNull(10);
		this.updateMisuraStm.bindLong(11, misuraRatProofing.getId());
		this.updateMisuraStm.execute();
	}

	/**
	 * Writes the constant 1 into visita_id for this measure's id. Any previous visit id on the row
	 * is replaced.
	 */
	public void updateTrasmessa(MisureRatProofing misuraRatimento) {
		this.updateMisuraStmTrasmessa.clearBindings();
		this.updateMisuraStmTrasmessa.bindLong(1, 1);
		this.updateMisuraStmTrasmessa.bindLong(2, misuraRatimento.getId());
		this.updateMisuraStmTrasmessa.execute();
		
	}

	/**
	 * A null resolution date is stored as NULL, so the same call can also clear it. Text fields
	 * follow the same non-null rule as update.
	 */
	public void chiudiMisura(MisureRatProofing misuraRatimento) {
		this.risoltoStm.clearBindings();
		if(misuraRatimento.getDataRisoluzione()!=null)
			this.risoltoStm.bindLong(1, misuraRatimento.getDataRisoluzione().getTime());
		else 
			this.risoltoStm.bindNull(1);
		
		this.risoltoStm.bindString(2, misuraRatimento.getDescrizioneEff());
		this.risoltoStm.bindString(3, misuraRatimento.getNote());
		this.risoltoStm.bindLong(4, misuraRatimento.getLivello());
		this.risoltoStm.bindLong(5, misuraRatimento.getInterna()?1:0);
		this.risoltoStm.bindString(6, misuraRatimento.getTipoPestNonConf().toString());
		this.risoltoStm.bindLong(7, misuraRatimento.getId());
		
		this.risoltoStm.execute();
		
	}

	/**
	 * Removes every measure of the given site.
	 */
	public void deleteBySitoId(Long id) {
		this.db.delete(TABLE_NAME, "sito_id="+id, null);
		
	}
	
	public void deleteById(Long id) {
		this.db.delete(TABLE_NAME, "id="+id, null);
		
	}


}
