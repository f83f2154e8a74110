/*
 * Maps tipo_infestante_classe rows, each linking an id, a ProblemaChiamata value stored as text
 * and an attrezzatura id. Writes go through one precompiled insert that is reused across calls.
 * Every read goes through polulateBean, which turns the text back into the enum with valueOf. It
 * attaches a new Attrezzatura that carries only the stored id, with no other fields loaded. A
 * lookup by id returns a single row or null, while the list queries return empty lists when
 * nothing matches.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.TipoInfestanteClasse;
import it.codebase.byron.mobile.entity.enumer.ProblemaChiamata;

import java.util.LinkedList;

public class DbTipoInfestanteClasse {

	/**
	 * The order must match the indexes polulateBean reads: 0 is id, 1 is problema_chiamata and 2
	 * is attrezzatura_id.
	 */
	private static String[] TABLE_COLUMS = new String[] { "id",
			"problema_chiamata", "attrezzatura_id" };
	private static final String TABLE_NAME = "tipo_infestante_classe";

	private Context context;

	/**
	 * The three values are bound by position in the table's column order.
	 */
	private static final String INSERT = "insert into " + TABLE_NAME
			+ " values (?, ?, ?)";

	private SQLiteDatabase db;

	private SQLiteStatement insertStmt;

	public DbTipoInfestanteClasse(Context ctx) {
		this.context = ctx;
		db = OpenHelper.getOpenHelper(context).getWritableDatabase();
		insertStmt = this.db.compileStatement(INSERT);
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	public DbTipoInfestanteClasse(SQLiteDatabase db) {
		this.db = db;
		insertStmt = this.db.compileStatement(INSERT);
	}

	/**
	 * Any failure, including a null enum or attrezzatura, is printed and reported as -1 instead of
	 * being thrown, matching the value executeInsert uses for a failed insert.
	 */
	public long insert(TipoInfestanteClasse tipoSito) {
		try {
			insertStmt.clearBindings();
			insertStmt.bindLong(1, tipoSito.getId());
			// The enum is stored as its toString text and read back with valueOf. The round trip
			// works only while toString returns the constant's name.
			insertStmt.bindString(2, tipoSito.getProblemaChiamata().toString());
			insertStmt.bindLong(3, tipoSito.getAttrezzatura().getId());

			return insertStmt.executeInsert();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void deleteAll() {
		db.delete(TABLE_NAME, null, null);
	}

	/**
	 * Returns null when no row matches. The cursor is closed on both paths.
	 */
	public TipoInfestanteClasse selectById(Long i) {
		Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS, "id=" + i, null,
				null, null, null);
		TipoInfestanteClasse ret = null;
		if (cursor.moveToFirst()) {
			ret = polulateBean(cursor);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return ret;
	}

	/**
	 * A null attrezzaturaId becomes "attrezzatura_id=null", which matches nothing, so the result
	 * is an empty list.
	 */
	public LinkedList<TipoInfestanteClasse> selectByAttrezzaturaId(
			Long attrezzaturaId) {
		Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS, "attrezzatura_id="
				+ attrezzaturaId, null, null, null, null);
		LinkedList<TipoInfestanteClasse> ret = new LinkedList<TipoInfestanteClasse>();
		if (cursor.moveToFirst()) {

			do {
				ret.add(polulateBean(cursor));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return ret;
	}

	public LinkedList<TipoInfestanteClasse> selectAll() {

		LinkedList<TipoInfestanteClasse> ret = new LinkedList<TipoInfestanteClasse>();
		Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS, null, null, null,
				null, null);
		if (cursor.moveToFirst()) {
			do {
				ret.add(polulateBean(cursor));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return ret;
	}

	/**
	 * Reads the row the cursor is already on; the caller does the positioning. valueOf throws
	 * IllegalArgumentException for stored text that names no constant.
	 */
	private TipoInfestanteClasse polulateBean(Cursor cursor) {
		TipoInfestanteClasse ret = new TipoInfestanteClasse();
		ret.setId(cursor.getLong(0));
		ret.setProblemaChiamata(ProblemaChiamata.valueOf(cursor.getString(1)));
		Attrezzatura a = new Attrezzatura();
		a.setId(cursor.getLong(2));
		ret.setAttrezzatura(a);
		return ret;
	}

}
