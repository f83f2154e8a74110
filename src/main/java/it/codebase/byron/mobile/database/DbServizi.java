/*
 * Stores and reads service rows in the "servizi" table as Servizio objects. Insert takes each
 * field as a parameter and binds it by position into a statement compiled once per instance. The
 * read methods build objects straight from the cursor, deriving vendibile from the stored 0/1
 * flag. selectAll sorts its result with OrdinaServiziSS, while selectByNome returns rows in query
 * order.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.Servizio;
import it.codebase.byron.mobile.util.OrdinaServiziSS;

import java.util.Collections;
import java.util.LinkedList;

public class DbServizi {
	private SQLiteDatabase db;

	private static final String TABLE_NAME="servizi";
	/**
	 * The read methods use these positions 0 to 6, so the order matters.
	 */
	private static String[] tableColums = {"id", "minuti_stimati", "ore_stimate", "descrizione", "codice", "vendibileInt", "prezzo"};

	private SQLiteStatement insertStmt;
	private Context context;

	/**
	 * With no column list, the seven values fill the table's columns in their declared order, so
	 * the bind positions in insert must follow that order.
	 */
	private static final String INSERT = "insert into " + TABLE_NAME + " values (?, ?, ?, ?,?,?,?)";

	public DbServizi(Context context) {
		this.context = context;
		OpenHelper openHelper = OpenHelper.getOpenHelper(this.context);
		db = openHelper.getWritableDatabase();
		insertStmt = db.compileStatement(INSERT);
	}

	public SQLiteDatabase getDb() {
		return db;
	}
	public DbServizi(SQLiteDatabase sqLiteDb) {
		this.db = sqLiteDb;
		this.insertStmt = this.db.compileStatement(INSERT);
	}

	/**
	 * id must be non-null, since it is unboxed for bindLong, and descrizione must be non-null,
	 * since bindString rejects null. The other fields become NULL when null, except vendibile,
	 * which becomes 0.
	 */
	public long insert(Long id, Integer minuti_stimati, Integer ore_stimate, String descrizione, String codice, Boolean vendibile, Double prezzo) {
		// Clears the previous call's values from the shared statement.
		this.insertStmt.clearBindings();
		this.insertStmt.bindLong(1, id);
		if(minuti_stimati!=null)
			this.insertStmt.bindLong(2, minuti_stimati);
		else
			this.insertStmt.bindNull(2);
		if(ore_stimate!=null)
			this.insertStmt.bindLong(3, ore_stimate);
		else
			this.insertStmt.bindNull(3);
		this.insertStmt.bindString(4, descrizione);
		if(codice==null){
			this.insertStmt.bindNull(5);
		}else{
			this.insertStmt.bindString(5, codice);
		}
		// Stored as 1 only when vendibile is true; null and false both give 0.
		if(vendibile!=null && vendibile){
			this.insertStmt.bindLong(6, 1);
		}else{
			this.insertStmt.bindLong(6, 0);
		}
		if(prezzo!=null){
			this.insertStmt.bindDouble(7, prezzo);
		}else{
			this.insertStmt.bindNull(7);
		}
		return this.insertStmt.executeInsert();
	}

	public void deleteAll() {
		this.db.delete(TABLE_NAME, null, null);
	}

	/**
	 * Returns an empty Servizio, not null, when no row matches; DbSistema relies on this when it
	 * attaches services.
	 */
	public Servizio selectById(Long id) {
		Cursor cursor = this.db.query(TABLE_NAME, tableColums, "id="+id, null, null, null, null);
		Servizio obj = new Servizio();
		if (cursor.moveToFirst()) {
			obj.setId(cursor.getLong(0));
			obj.setMinuti_stimati(cursor.getInt(1));
			obj.setOre_stimate(cursor.getInt(2));
			obj.setDescrizione(cursor.getString(3));
			obj.setCodice(cursor.getString(4));
			obj.setVendibileInt(cursor.getLong(5));
			// Derived from the stored flag: 1 gives true, and any other value gives false.
			obj.setVendibile(obj.getVendibileInt()==1);
			obj.setPrezzo(cursor.getDouble(6));
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return obj;
	}
	public void deleteById(Long id) {
		this.db.delete(TABLE_NAME, "id="+id, null);
	}
	public LinkedList<Servizio> selectAll() {
		LinkedList<Servizio> list = new LinkedList<Servizio>();
		Cursor cursor = this.db.query(TABLE_NAME, tableColums, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				Servizio obj = new Servizio();
				obj.setId(cursor.getLong(0));
				obj.setMinuti_stimati(cursor.getInt(1));
				obj.setOre_stimate(cursor.getInt(2));
				obj.setDescrizione(cursor.getString(3));
				obj.setCodice(cursor.getString(4));
				obj.setVendibileInt(cursor.getLong(5));
				obj.setVendibile(obj.getVendibileInt()== 1);
				obj.setPrezzo(cursor.getDouble(6));
				list.add(obj);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// The final order comes from OrdinaServiziSS, not from the query.
		Collections.sort(list,new OrdinaServiziSS());
		return list;
	}
	public LinkedList<Servizio> selectByNome(String search) {
		LinkedList<Servizio> list = new LinkedList<Servizio>();
		// Quotes are doubled so the search stays inside the literal, and the % signs match it
		// anywhere in descrizione. A null search throws NullPointerException.
		Cursor cursor = this.db.query(TABLE_NAME, tableColums, "descrizione like '%"+search.replaceAll("'", "''")+"%'", null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				Servizio obj = new Servizio();
				obj.setId(cursor.getLong(0));
				obj.setMinuti_stimati(cursor.getInt(1));
				obj.setOre_stimate(cursor.getInt(2));
				obj.setDescrizione(cursor.getString(3));
				obj.setCodice(cursor.getString(4));
				obj.setVendibileInt(cursor.getLong(5));
				obj.setVendibile(obj.getVendibileInt()== 1);
				obj.setPrezzo(cursor.getDouble(6));
				list.add(obj);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
}
