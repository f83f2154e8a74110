/*
 * Persists Iva rows (id, description, rate, weight, default flag) in the Iva table and rebuilds
 * Iva objects from them. Inserts go through one precompiled statement. Both reads share
 * populateBean, which maps a cursor row by position and derives the boolean default flag from the
 * stored integer.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.Iva;

import java.util.LinkedList;
import java.util.List;

public class DbIva {
	
	private static String[] TABLE_COLUMS = {"id","descrizione","aliquota","peso","defaultInt"};
	private static final String TABLE_NAME = "Iva";
	private static final String INSERT = "insert into " + TABLE_NAME + "(id,descrizione,aliquota,peso,defaultInt) values (?,?,?,?,?)";
	private SQLiteStatement insertStmt;
	private SQLiteDatabase db;
	private Context context;
	
	public SQLiteDatabase getDb() {
		return db;
	}

	public DbIva(Context context) {
		this.context = context;
		db = OpenHelper.getOpenHelper(context).getWritableDatabase();
		insertStmt = this.db.compileStatement(INSERT);
	}  
	public DbIva(SQLiteDatabase db) {
		this.db = db;
		insertStmt = this.db.compileStatement(INSERT);
	}  
	/**
	 * The id is bound directly, so obj.getId() must be non-null, while nullable fields are bound
	 * as SQL NULL. After execution, obj's id is overwritten with the row id that SQLite returns.
	 */
	public long insert( Iva obj) {
		insertStmt.clearBindings();
		insertStmt.bindLong(1, obj.getId());
		if(obj.getDescrizione()!=null){ 
			insertStmt.bindString(2,obj.getDescrizione());
		}else{
			insertStmt.bindNull(2);
		}
		if(obj.getAliquota()!=null){ 
			insertStmt.bindDouble(3,obj.getAliquota());
		}else{
			insertStmt.bindNull(3);
		}
		if(obj.getPeso()!=null){ 
			insertStmt.bindLong(4, obj.getPeso());
		}else{
			insertStmt.bindNull(4);
		}
		// A null or false default is stored as 0, and true is stored as 1.
		insertStmt.bindLong(5, obj.getDefault_()!=null && obj.getDefault_()?1:0);
		
		long v = insertStmt.executeInsert();
		obj.setId(v);
		return v;
	}
	public void deleteAll() {
		this.db.delete(TABLE_NAME, null, null);
	}
	
	
	/**
	 * When no row matches, the result is a fresh empty Iva rather than null, so callers cannot
	 * detect a miss with a null check.
	 */
	public Iva selectById(Long idIva){
		String idFilter = "id="+idIva; 
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, idFilter, null, null, null, null);
		Iva obj = new Iva();
		if (cursor.moveToFirst()) {
			populateBean(cursor, obj);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return obj;	
	}

	/**
	 * Reads by index in TABLE_COLUMS order. The default flag becomes true only when defaultInt is
	 * exactly 1: for example, 1 gives true, while 0 or 2 give false.
	 */
	private void populateBean(Cursor cursor, Iva obj) {
		obj.setId(cursor.getLong(0));
		obj.setDescrizione(cursor.getString(1));
		obj.setAliquota(cursor.getDouble(2));
		obj.setPeso((int) cursor.getLong(3));
		obj.setDefaultInt((int)cursor.getLong(4));
		if(obj.getDefaultInt()!=null){
			obj.setDefault_(obj.getDefaultInt()==1?true:false);
		}
		
	}
	
	public void deleteById(Long idIva){
		String where = "id="+idIva; 
		this.db.delete(TABLE_NAME, where, null);   	
	}

	public List<Iva> selectAll() {
		LinkedList<Iva> list = new LinkedList<Iva>();
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				Iva p = new Iva();
				populateBean(cursor, p);
				list.add(p);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
   
}
