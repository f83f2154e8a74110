/*
 * Stores entries of the updates table, each made of a TipoUpdate, an appointment time and a
 * last-update time. The enum is saved as its ordinal. selectByTipoDalAl returns the entries of one
 * type whose appointment time falls in an inclusive range. deleteByTipo removes every entry of one
 * type.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.Update;
import it.codebase.byron.mobile.entity.enumer.TipoUpdate;

import java.util.LinkedList;

public class DbUpdate {

	private static String[] TABLE_COLUMS = new String[] { "id", "tipoUpdate",
			"dataAppuntamento", "lastUpdate" };
	private static final String TABLE_NAME = "updates";

	private Context context;

	/**
	 * id is left out of the column list, so the table supplies its value.
	 */
	private static final String INSERT = "insert into " + TABLE_NAME
			+ " (tipoUpdate, dataAppuntamento,lastUpdate) values (?, ?, ?)";

	private SQLiteDatabase db;

	private SQLiteStatement insertStmt;

	public DbUpdate(Context ctx) {
		this.context = ctx;
		db = OpenHelper.getOpenHelper(context).getWritableDatabase();
		insertStmt = this.db.compileStatement(INSERT);
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	public long insert(Update update) {

		insertStmt.clearBindings();
		// Saving the ordinal ties each stored row to the position of its constant. Reordering
		// TipoUpdate changes what existing rows mean when populateBean reads them back.
		insertStmt.bindLong(1, update.getTipoUpdate().ordinal());
		insertStmt.bindLong(2, update.getDataAppuntamento());
		insertStmt.bindLong(3, update.getLastUpdate());

		return insertStmt.executeInsert();
	}

	public void deleteAll() {
		db.delete(TABLE_NAME, null, null);
	}

	/**
	 * Both bounds are inclusive: with dal=100 and al=200, rows at 100 and at 200 are both
	 * returned. A null bound turns into a comparison with null, which no row satisfies.
	 */
	public LinkedList<Update> selectByTipoDalAl(TipoUpdate tipo, Long dal,
			Long al) {

		LinkedList<Update> ret = new LinkedList<Update>();

		Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS,
				"tipoUpdate=" + tipo.ordinal() + " and " + "dataAppuntamento"
						+ " >= " + dal + " and " + "dataAppuntamento" + " <= "
						+ al, null, null, null, null);

		if (cursor.moveToFirst()) {

			do {
				ret.add(populateBean(cursor));

			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();

		}
		return ret;

	}

	private Update populateBean(Cursor cursor) {

		Update ret = new Update();

		ret.setId(cursor.getLong(0));

		// An ordinal outside TipoUpdate.values() throws ArrayIndexOutOfBoundsException.
		ret.setTipoUpdate(TipoUpdate.values()[(int) cursor.getLong(1)]);

		ret.setDataAppuntamento(cursor.getLong(2));
		ret.setLastUpdate(cursor.getLong(3));


		return ret;

	}

	public void deleteByTipo(TipoUpdate tipoUpdate) {

		db.execSQL("delete from "+ TABLE_NAME + " where tipoUpdate = " + tipoUpdate.ordinal());
		
	}

}
