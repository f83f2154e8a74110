/*
 * Stores movements of goods (a quantity of a bene within a visit, cancelled and blocked flags, and
 * a waste code) in the Movimentazioni table. insert acts as an upsert: an object with an id is
 * updated by uuid, and otherwise a new row is inserted, which requires a uuid. Every read goes
 * through selectById, which also attaches the related NewRifiuto loaded through DbRifiuti, so list
 * reads run extra queries for each row.
 */
package it.codebase.byron.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.Movimentazione;
import it.codebase.byron.mobile.entity.NewRifiuto;

import java.util.LinkedList;

public class DbMovimentazione {

	/**
	 * These positions are the cursor indexes 0 to 7 read in selectById, and they also set the
	 * order of values in INSERT.
	 */
	private static String[] TABLE_COLUMS = { "id", "uuid", "beneId", "quantita",
		"visitaId", "cancellato", "bloccato", "codiceRifiuto" };
	private static final String TABLE_NAME = "Movimentazioni";
	private static final String INSERT = "insert into " + TABLE_NAME + " values (?, ?, ?, ?,?,?,?,?)";
	private SQLiteStatement insertStmt;
	private SQLiteDatabase db;
	private DbVisite dbVisite;
	private DbRifiuti dbRifiuti;
	@SuppressWarnings("unused")
	private Context context;

	public SQLiteDatabase getDb() {
		return db;
	}

	public DbMovimentazione(Context context) {
		this.context = context;
		db = OpenHelper.getOpenHelper(context).getWritableDatabase();
		insertStmt = this.db.compileStatement(INSERT);
		dbVisite = new DbVisite(context);
		dbRifiuti = new DbRifiuti(context);
	}

	public DbMovimentazione(SQLiteDatabase db) {
		this.db = db;
		insertStmt = this.db.compileStatement(INSERT);
		dbRifiuti = new DbRifiuti(db);
	}

	/**
	 * For example, id 5 goes to update and returns 5; a null id with a non-null uuid inserts a row
	 * and returns its new row id; a null id and a null uuid throw.
	 */
	public long insert(Movimentazione obj) throws Exception {
		if(obj.getId()!= null) {
			return update( obj );	
		}
		// The id branch above has already returned, so this test passes only on a non-null uuid,
		// and the id is always bound as NULL below.
		if( obj.getUuid() != null || obj.getId() != null ){
			insertStmt.clearBindings();
			
			if(obj.getId() != null) { 
				insertStmt.bindLong(1, obj.getId());
			} else {
				insertStmt.bindNull(1);
			}
			// Parameters left unbound after clearBindings, such as a null uuid, beneId, quantita
			// or visitaId, are inserted as NULL.
			if(obj.getUuid() != null) { 
				insertStmt.bindString(2,obj.getUuid());
			}

			if(obj.getBeneId()!= null) { 
				insertStmt.bindLong(3, obj.getBeneId());
			}

			if(obj.getQuantita() != null) { 
				insertStmt.bindDouble(4, obj.getQuantita());		
			}	

			if(obj.getVisitaId()!= null) { 
				insertStmt.bindDouble(5, obj.getVisitaId());	
			}

			// Any cancelled value other than 1, including null, is stored as 0. The blocked flag
			// below follows the same rule.
			if(obj.getCancellatoMobile()!= null && obj.getCancellatoMobile() == 1) {
				insertStmt.bindLong(6, 1);
			} else {
				insertStmt.bindLong(6, 0);
			}

			if(obj.getBloccato()!= null && obj.getBloccato() == 1){
				insertStmt.bindLong(7, 1);
			}else {
				insertStmt.bindLong(7, 0);
			}

			if(obj.getCodiceRifiuto()!= null){
				insertStmt.bindString(8, obj.getCodiceRifiuto());
			}else{
				insertStmt.bindNull(8);			
			}

			return insertStmt.executeInsert();
		}
		throw new Exception("UUID/ID NULLO");
	}
	
	/**
	 * Matches rows by uuid rather than by id, and changes only quantity, flags and waste code, so
	 * beneId and visitaId keep their stored values. Returns the object's id, not the number of
	 * rows changed.
	 */
	private Long update(Movimentazione obj){
		ContentValues valori = new ContentValues();
		valori.put("quantita", obj.getQuantita());
		valori.put("cancellato", obj.getCancellatoMobile());
		valori.put("bloccato", obj.getBloccato());
		valori.put("codiceRifiuto", obj.getCodiceRifiuto());
		db.update(TABLE_NAME, valori, "uuid like ?", new String[] { String.valueOf(obj.getUuid()) });
		return obj.getId();
	}

	public void deleteAll() {
		this.db.delete(TABLE_NAME, null, null);
	}

	public Movimentazione selectById(Long id) {
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "id=" + id,
				null, null, null, "quantita DESC");
		Movimentazione p = new Movimentazione();
		// getString is used only as a null test on each column, so fields stay unset for NULL
		// columns. When no row matches, an empty Movimentazione with no id is returned.
		if (cursor.moveToFirst()) {
			p.setId( (long)cursor.getInt(0) );
			if (cursor.getString(1) != null) {
				p.setUuid(cursor.getString(1));
			}
			if (cursor.getString(2) != null) {
				p.setBeneId(cursor.getLong(2));
			}
			if (cursor.getString(3) != null) {
				p.setQuantita(cursor.getDouble(3));
			}
			if (cursor.getString(4) != null) {
				p.setVisitaId(cursor.getLong(4));
			}
			if (cursor.getString(5) != null) {
				p.setCancellatoMobile(cursor.getInt(5));
			}
			if (cursor.getString(6) != null) {
				p.setBloccato(cursor.getLong(6));
			}
			if (cursor.getString(7) != null) {
				p.setCodiceRifiuto(cursor.getString(7));
			}
			if(p.getBeneId()!= null) { 
				// Loading the linked waste item by beneId adds one more query per movement.
				p.setNewRifiutoFromMobile(dbRifiuti.selectById(p.getBeneId()));
			}
			
		}
		cursor.close();
		return p;
	}

	public LinkedList<Movimentazione> selectAll() {
		LinkedList<Movimentazione> itemsList = new LinkedList<Movimentazione>();
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null,
				null, null, "quantita DESC");
		if (cursor.moveToFirst()) {
			do {
				// Each row is reloaded by id so that its NewRifiuto is attached, while list order
				// still follows the quantita DESC of this outer query.
				Movimentazione p = selectById(cursor.getLong(0));
				itemsList.add(p);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return itemsList;
	}
	
	public LinkedList<Movimentazione> selectByVisitaId(Long visitaId) {
		LinkedList<Movimentazione> itemsList = new LinkedList<Movimentazione>();
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "visitaId="+visitaId, null,
				null, null, "quantita DESC");
		if (cursor.moveToFirst()) {
			do {
				Movimentazione p = selectById(cursor.getLong(0));
				itemsList.add(p);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return itemsList;
	}
	
	public void deleteByVisitaId(Long visitaId){
		String where = "visitaId="+visitaId; 
		this.db.delete(TABLE_NAME, where, null);   	
	}
	
	/**
	 * rifiuto must be non-null. The loop overwrites p on each row, so with several matches it
	 * returns the last one in quantita DESC order, the smallest quantity, and it returns null if
	 * none match.
	 */
	public Movimentazione selectByVisitaIdTipoRifiuto(Long visitaId,NewRifiuto rifiuto) {
		Movimentazione p = null;
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "visitaId="+visitaId+" and beneId = "+rifiuto.getId(), null,
				null, null, "quantita DESC");
		if (cursor.moveToFirst()) {
			do {
				p = selectById(cursor.getLong(0));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return p;
	}

}
