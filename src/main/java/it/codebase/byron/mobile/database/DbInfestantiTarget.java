/*
 * Stores and reads InfestantiTarget rows, each linking a ProblemaChiamata value to a site id, in
 * the InfestantiTarget SQLite table. Both constructors compile one reusable insert statement,
 * against a writable database that is either opened through OpenHelper or passed in, and every
 * later call uses that same handle.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.InfestantiTarget;
import it.codebase.byron.mobile.entity.enumer.ProblemaChiamata;

import java.util.LinkedList;

public class DbInfestantiTarget {
	
	/**
	 * Column order here fixes the cursor indexes used when reading: 0 is id, 1 is problemaChiamata
	 * and 2 is sitoId.
	 */
	private static String[] TABLE_COLUMS = {"id","problemaChiamata","sitoId"};
	private static final String TABLE_NAME = "InfestantiTarget";
	private static final String INSERT = "insert into " + TABLE_NAME + " (problemaChiamata,sitoId) values (?, ?)";
	private SQLiteStatement insertStmt;
	private SQLiteDatabase db;
	private Context context;
	
	public SQLiteDatabase getDb() {
		return db;
	}

	public DbInfestantiTarget(Context context) {
		this.context = context;
		db = OpenHelper.getOpenHelper(context).getWritableDatabase();
		insertStmt = this.db.compileStatement(INSERT);
	}  
	public DbInfestantiTarget(SQLiteDatabase db) {
		this.db = db;
		insertStmt = this.db.compileStatement(INSERT);
	}  
	/**
	 * The enum is stored as its ordinal and read back by indexing ProblemaChiamata.values(), so
	 * stored numbers depend on the enum's declaration order. Both obj and sitoId must be non-null.
	 * The id column is not bound, and the returned value is the row id from executeInsert.
	 */
	public long insert( ProblemaChiamata obj, Long sitoId) {
		// The statement is shared across inserts, so clearBindings drops values left from the
		// previous call.
		insertStmt.clearBindings();
		insertStmt.bindLong(1, obj.ordinal());
		insertStmt.bindLong(2,sitoId.intValue());
		long v = insertStmt.executeInsert();
		return v;
	}
	public void deleteAll() {
		this.db.delete(TABLE_NAME, null, null);
	}
	
	public void deleteBySitoId(Long id){
		String where = "sitoId="+id; 
		this.db.delete(TABLE_NAME, where, null);   	
	}

	public LinkedList<InfestantiTarget> selectAll() {
		LinkedList<InfestantiTarget> list = new LinkedList<InfestantiTarget>();
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				InfestantiTarget p = new InfestantiTarget();
				p.setId(cursor.getLong(0));
				p.setProblemaChiamata(ProblemaChiamata.values()[(int)cursor.getLong(1)]);
				p.setSitoId(cursor.getLong(2));
				list.add(p);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
	
	public LinkedList<InfestantiTarget> selectBySitoId(Long sitoId) {
		LinkedList<InfestantiTarget> list = new LinkedList<InfestantiTarget>();
		// The site id is concatenated into the where clause, so a null sitoId yields "sitoId
		// =null", which matches no row.
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "sitoId ="+sitoId, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				InfestantiTarget p = new InfestantiTarget();
				p.setId(cursor.getLong(0));
				p.setProblemaChiamata(ProblemaChiamata.values()[(int)cursor.getLong(1)]);
				p.setSitoId(cursor.getLong(2));
				list.add(p);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
}
