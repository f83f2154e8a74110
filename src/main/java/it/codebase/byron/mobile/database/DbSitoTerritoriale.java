/*
 * Reads and writes rows of the sito_territoriale table, each an id and a descrizione, through a
 * database handle that is either opened from a Context via OpenHelper or passed in. Inserts reuse
 * one precompiled statement, so each call first clears the previous bindings. Lookups put the id
 * straight into the where clause. They map column 0 to id and column 1 to descrizione. A
 * single-row lookup goes through populateBean, which closes the cursor, so selectAll reads its
 * rows inline instead.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.SitoTerritoriale;

import java.util.LinkedList;

public class DbSitoTerritoriale {

    /**
     * The order matters: rows are read by index, with 0 as id and 1 as descrizione.
     */
    private static String[] TABLE_COLUMS = new String[]{"id", "descrizione"};
    private static final String TABLE_NAME = "sito_territoriale";

    private static final String updateSitoTerritorialeQuery = "update " + TABLE_NAME + " set  descrizione=? where id=?";

    private Context context;

    /**
     * There is no column list, so the two values are bound by position against the table's own
     * column order.
     */
    private static final String INSERT = "insert into " + TABLE_NAME + " values (?, ?)";

    private SQLiteDatabase db;

    private SQLiteStatement insertStmt;
    private SQLiteStatement updateSitoTerritorialeStmt;

    public DbSitoTerritoriale(Context ctx) {
        this.context = ctx;
        db = OpenHelper.getOpenHelper(context).getWritableDatabase();
        updateSitoTerritorialeStmt = db.compileStatement(updateSitoTerritorialeQuery);
        insertStmt = this.db.compileStatement(INSERT);
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * This constructor leaves context unset and compiles only the insert statement.
     */
    public DbSitoTerritoriale(SQLiteDatabase db) {
        this.db = db;
        insertStmt = this.db.compileStatement(INSERT);
    }

    public void deleteById(Long id) {

        // The id is concatenated into the SQL, so a null id becomes "id=null", which matches no
        // row.
        db.delete(TABLE_NAME, "id=" + id, null);
    }

    /**
     * Returns the new row id, or -1 if SQLite reports a failed insert. A null id throws when it is
     * unboxed for bindLong.
     */
    public long insert(Long id, String descrizione) {

        this.insertStmt.clearBindings();
        this.insertStmt.bindLong(1, id);
        this.insertStmt.bindString(2, descrizione);
        return this.insertStmt.executeInsert();
    }

    public void deleteAll() {
        this.db.delete(TABLE_NAME, null, null);
    }

    /**
     * Returns null when no row has this id.
     */
    public SitoTerritoriale selectById(Long id) {
        SitoTerritoriale sito = null;
        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS, "id=" + id, null, null, null, null);

        sito = populateBean(cursor);

        return sito;

    }

    /**
     * Reads only the first row, then closes the cursor. A bean whose id was never set is treated
     * as no match, so null is returned rather than an empty object.
     */
    private SitoTerritoriale populateBean(Cursor cursor) {
        SitoTerritoriale sito = new SitoTerritoriale();
        if (cursor.moveToFirst()) {
            sito.setId(cursor.getLong(0));
            sito.setDescrizione(cursor.getString(1));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (sito.getId() == null)
            return null;
        return sito;
    }

    /**
     * Returns an empty list, never null, when the table has no rows.
     */
    public LinkedList<SitoTerritoriale> selectAll() {
        LinkedList<SitoTerritoriale> ret = new LinkedList<SitoTerritoriale>();

        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS, null, null,
                null, null, null);

        if (cursor.moveToFirst()) {

            do {
                // Each row is read in place, since populateBean would close the cursor.
                SitoTerritoriale sito = new SitoTerritoriale();
                sito.setId(cursor.getLong(0));
                sito.setDescrizione(cursor.getString(1));
                ret.add(sito);

            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return ret;

    }

}
