/*
 * Stores and reads "sistema" rows, each pointing to a service through servizio_id. The constructor
 * also creates its own DbServizi. selectById and selectAll use it to attach the full Servizio to
 * each result, at one extra query per row. selectByServizioId fills only the row's own columns and
 * leaves servizio unset.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.Sistema;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DbSistema {
	private SQLiteDatabase db;

	private static final String TABLE_NAME="sistema";
	/**
	 * Read by position 0 to 3 by every select method.
	 */
	private static String [] tableColums = {"id", "servizio_id", "sigla", "descrizione_estesa"};

	private SQLiteStatement insertStmt;
	private Context context;
	/**
	 * A separate DbServizi instance that reads the linked service for each result.
	 */
	private DbServizi dbServizi;

	/**
	 * The values fill the table's four columns in their declared order.
	 */
	private static final String INSERT = "insert into " + TABLE_NAME + " values (?, ?, ?, ?)";

	public DbSistema(Context context) {
		this.context = context;
		OpenHelper openHelper = OpenHelper.getOpenHelper(this.context);
		db = openHelper.getWritableDatabase();
		insertStmt = db.compileStatement(INSERT);
		dbServizi = new DbServizi(this.context);
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * id is unboxed and must be non-null. The other three fields are stored as NULL when null.
	 */
	public long insert(Long id, Long servizio_id, String sigla, String descrizione_estesa) {
		this.insertStmt.clearBindings();
		this.insertStmt.bindLong(1, id);
		if(servizio_id!=null)
			this.insertStmt.bindLong(2, servizio_id);
		else
			this.insertStmt.bindNull(2);
		if(sigla!=null)
			this.insertStmt.bindString(3, sigla);
		else
			this.insertStmt.bindNull(3);
		if(descrizione_estesa!=null)
			this.insertStmt.bindString(4, descrizione_estesa);
		else
			this.insertStmt.bindNull(4);
		return this.insertStmt.executeInsert();
	}

	public void deleteAll() {
		this.db.delete(TABLE_NAME, null, null);
	}

	public Sistema selectById(Long id) {
		Cursor cursor = this.db.query(TABLE_NAME, tableColums, "id="+id, null, null, null, null);
		Sistema obj = new Sistema();
		if (cursor.moveToFirst()) {
			obj.setId(cursor.getLong(0));
			obj.setServizio_id(cursor.getLong(1));
			obj.setSigla(cursor.getString(2));
			obj.setDescrizione_estesa(cursor.getString(3));
			// DbServizi.selectById returns an empty Servizio rather than null, so a missing
			// service leaves an object with unset fields.
			obj.setServizio(dbServizi.selectById(obj.getServizio_id()));
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return obj;
	}
	/**
	 * Returns an ArrayList without attached Servizio objects, and runs only one query no matter
	 * how many rows match.
	 */
	public List<Sistema> selectByServizioId(Long servizio_id) {
		Cursor cursor = this.db.query(TABLE_NAME, tableColums, "servizio_id="+servizio_id, null, null, null, null);
		List<Sistema> list = new ArrayList<Sistema>();
		if (cursor.moveToFirst()) {
			do {
				Sistema obj = new Sistema();
				obj.setId(cursor.getLong(0));
				obj.setServizio_id(cursor.getLong(1));
				obj.setSigla(cursor.getString(2));
				obj.setDescrizione_estesa(cursor.getString(3));
				list.add(obj);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
	public void deleteById(Long id) {
		this.db.delete(TABLE_NAME, "id="+id, null);
	}
	public LinkedList<Sistema> selectAll() {
		LinkedList<Sistema> list = new LinkedList<Sistema>();
		Cursor cursor = this.db.query(TABLE_NAME, tableColums, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				Sistema obj = new Sistema();
				obj.setId(cursor.getLong(0));
				obj.setServizio_id(cursor.getLong(1));
				obj.setSigla(cursor.getString(2));
				obj.setDescrizione_estesa(cursor.getString(3));
				// Runs one extra query per row; N rows cost N+1 queries.
				obj.setServizio(dbServizi.selectById(obj.getServizio_id()));
				list.add(obj);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
}
