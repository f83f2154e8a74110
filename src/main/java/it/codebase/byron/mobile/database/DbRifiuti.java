/*
 * Stores and reads waste-type rows in the "rifiuti" table as NewRifiuto objects. Both constructors
 * get a writable database and compile the insert statement once, and every insert reuses it. The
 * list queries read only the id of each matching row and then call selectById for it. As a result,
 * every list entry is decoded the same way, including enum parsing and turning genericoInt into
 * the generico flag, at the cost of one extra query per row.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.NewRifiuto;
import it.codebase.byron.mobile.entity.enumer.TipoRifiuto;
import it.codebase.byron.mobile.entity.enumer.UnitaDiMisura;

import java.util.LinkedList;

public class DbRifiuti {
	private SQLiteDatabase db;
	private Context context;

	private static final String TABLE_NAME="rifiuti";
	/**
	 * The readers fetch columns by position, so selectById's indexes 0 to 5 depend on this order.
	 */
	private static String [] TABLE_COLUMS=new String[]{"id","descrizione","unitaMisura","genericoInt","uuid","tipoRifiuto"};


	/**
	 * Shared by every insert call on this instance, so each call must reset its bindings first.
	 */
	private SQLiteStatement insertStmt;
	private static final String INSERT="insert into "+TABLE_NAME+"(id,descrizione,unitaMisura,genericoInt,uuid,tipoRifiuto) values (?, ?, ?, ?, ? ,?)";

	public DbRifiuti(Context context) {
		this.context = context;
		OpenHelper openHelper=OpenHelper.getOpenHelper(this.context);
		this.db = openHelper.getWritableDatabase();
		this.insertStmt = this.db.compileStatement(INSERT);

	}
	/**
	 * Here context stays null; nothing else in this class reads it.
	 */
	public DbRifiuti(SQLiteDatabase sqLiteDb) {
		this.db = sqLiteDb;
		this.insertStmt = this.db.compileStatement(INSERT);
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * At least one of id and uuid must be set, otherwise this throws before touching the database.
	 * The returned value comes from executeInsert, which is the new row id, or -1 if the insert
	 * fails.
	 */
	public long insert(NewRifiuto obj) throws Exception {
		if(obj.getUuid()==null && obj.getId()==null)
			throw new Exception("UUID/ID NULLO");

		// Needed because descrizione and unitaMisura have no else branch: without this reset, a
		// null value would silently reuse the previous object's value instead of becoming NULL.
		this.insertStmt.clearBindings();
		if(obj.getId()!=null)
			this.insertStmt.bindLong(1, obj.getId());
		else
			this.insertStmt.bindNull(1);
		if(obj.getDescrizione()!=null)
			this.insertStmt.bindString(2, obj.getDescrizione());
		if(obj.getUnita_di_misura()!=null)
			this.insertStmt.bindString(3, obj.getUnita_di_misura().toString());
		// A null or false generico is stored as 0, and true as 1.
		if(obj.getGenerico()!=null && obj.getGenerico())
			this.insertStmt.bindLong(4, 1);
		else
			this.insertStmt.bindLong(4, 0);
		if(obj.getUuid()!=null)
			this.insertStmt.bindString(5, obj.getUuid());
		else
			this.insertStmt.bindNull(5);
		if(obj.getTipoRifiuto()!=null)
			this.insertStmt.bindString(6, obj.getTipoRifiuto().toString());
		else
			this.insertStmt.bindNull(6);
		return this.insertStmt.executeInsert();
	}

	public void deleteAll() {
		this.db.delete(TABLE_NAME, null, null);
	}

	/**
	 * Always returns a new object, never null; if no row has this id, every field is left unset.
	 */
	public NewRifiuto selectById(Long id) {
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "id="+id, null, null, null, null);
		NewRifiuto obj = new NewRifiuto();
		if (cursor.moveToFirst()) {
			obj.setId((long)cursor.getInt(0));
			if (cursor.getString(1)!=null)
				obj.setDescrizione(cursor.getString(1));
			if (cursor.getString(2)!=null)
				obj.setUnita_di_misura(UnitaDiMisura.valueOf(cursor.getString(2)));
			// The string read is used only to detect SQL NULL before reading the column as a
			// number.
			if (cursor.getString(3)!=null)
				obj.setGenericoInt(cursor.getLong(3));
			if (cursor.getString(4)!=null)
				obj.setUuid(cursor.getString(4));
			if (cursor.getString(5)!=null)
				obj.setTipoRifiuto((TipoRifiuto.valueOf(cursor.getString(5))));
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		// Only a stored 1 sets generico to true; 0 or a missing value leaves it at its default.
		if(obj.getGenericoInt()!=null && obj.getGenericoInt()==1){
			obj.setGenerico(true);
		}
		return obj;
	}

	/**
	 * For N rows this runs N+1 queries: one for the ids and one selectById per row.
	 */
	public LinkedList<NewRifiuto> selectAll() {
		LinkedList<NewRifiuto> list = new LinkedList<NewRifiuto>();
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				list.add(selectById(cursor.getLong(0)));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
	public LinkedList<NewRifiuto> selectByNome(String search) {
		LinkedList<NewRifiuto> list = new LinkedList<NewRifiuto>();
		// Single quotes are doubled so the text stays inside the SQL literal, e.g. "l'olio"
		// becomes like '%l''olio%', which matches the text anywhere in descrizione. A null search
		// throws NullPointerException.
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "descrizione like '%"+search.replaceAll("'", "''")+"%'", null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				list.add(selectById(cursor.getLong(0)));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
	public LinkedList<NewRifiuto> selectByTipoRifiuto(TipoRifiuto tipoRifiuto) {
		LinkedList<NewRifiuto> list = new LinkedList<NewRifiuto>();
		// Without wildcards, LIKE matches the whole stored enum text, ignoring ASCII case.
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "tipoRifiuto like '"+tipoRifiuto.toString()+"'", null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				list.add(selectById(cursor.getLong(0)));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
}
