/*
 * Writes and reads Magazzino records (id, description, address, city) in the Magazzino table
 * through a writable database opened with OpenHelper. Inserts reuse one compiled statement, and
 * both reads build their objects with polulateBean from cursor positions.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.Magazzino;

import java.util.ArrayList;
import java.util.List;

public class DbMagazzino {

	private static final String TABLE_NAME = "Magazzino";
	/**
	 * No column list is given, so the four values must follow the table's own column order: id,
	 * descrizione, indirizzo, citta.
	 */
	private static final String INSERT = "insert into " + TABLE_NAME + " values (?,?,?,?)";
	private static String[] TABLE_COLUMS = { "id", "descrizione", "indirizzo", "citta"};

	private SQLiteDatabase db;
	private SQLiteStatement insertStmt;
	private Context context;

	public DbMagazzino(Context context) {
		this.context = context;
		db = OpenHelper.getOpenHelper(context).getWritableDatabase();
		insertStmt = this.db.compileStatement(INSERT);
	}
	
	public SQLiteDatabase getDb() {
		return db;
	}
	

	/**
	 * mag.getId() must be non-null because it is bound directly, while null text fields become SQL
	 * NULL. Returns the SQLite row id.
	 */
	public long insert(Magazzino mag) {
		insertStmt.clearBindings();
		insertStmt.bindLong(1, mag.getId());
		if (mag.getDescrizione() != null) {
			insertStmt.bindString(2, mag.getDescrizione());
		} else {
			insertStmt.bindNull(2);
		}
		if (mag.getIndirizzo() != null) {
			insertStmt.bindString(3, mag.getIndirizzo());
		} else {
			insertStmt.bindNull(3);
		}
		if (mag.getCitta() != null) {
			insertStmt.bindString(4, mag.getCitta());
		} else {
			insertStmt.bindNull(4);
		}
		long id = insertStmt.executeInsert();
		return id;
	}

	public List<Magazzino> selectAll() {
		List<Magazzino> list = new ArrayList<Magazzino>();
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				list.add( polulateBean(cursor) );
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns null when no row has that id, whereas selectAll returns an empty list when the table
	 * is empty.
	 */
	public Magazzino selectById(Integer id ){ 
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "id="+id, null, null, null, null);
		Magazzino  mag = null;
		if (cursor.moveToFirst()) {
			mag = polulateBean( cursor);
		}
		cursor.close();
		return mag;		
	}
	
	private Magazzino polulateBean( Cursor cursor){
		Magazzino mag = new Magazzino();
		mag.setId(  cursor.getLong(0) );
		mag.setDescrizione( cursor.getString(1) );
		mag.setIndirizzo( cursor.getString(2) );
		mag.setCitta( cursor.getString(3) );
		return mag;
	}

	public void deleteAll() {
		this.db.delete(TABLE_NAME, null, null);
	}
}
