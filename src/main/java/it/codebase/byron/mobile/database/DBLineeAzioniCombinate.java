/*
 * Persists combined-action lines in the local SQLite table LineeAzioniObbligatorie, each linked to
 * a parent action through azione_id. insert reuses one compiled statement and stores the
 * TipoAzione enum by its ordinal. The select methods turn that ordinal back into a constant
 * through TipoAzione.values(), so saved rows depend on the enum's declaration order. Reads fill
 * only id, type and value; the parent id is not copied into the object.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.LineaAzioneCombinata;
import it.codebase.byron.mobile.entity.enumer.TipoAzione;

import java.util.LinkedList;

public class DBLineeAzioniCombinate {
    /**
     * The four placeholders follow the table's column order: id, tipoAzione, valoreAzione,
     * azione_id.
     */
    private static final String INSERT = "insert into " + "LineeAzioniObbligatorie" + " values (?, ?, ?, ?)";
    private static final String TABLE_NAME = "LineeAzioniObbligatorie";
    private static String[] TABLE_COLUMS = {"id", "tipoAzione", "valoreAzione", "azione_id"};
    private SQLiteDatabase db;
    private SQLiteStatement insertStmt;
    private Context context;

    public DBLineeAzioniCombinate(Context context) {
        this.context = context;
        OpenHelper openHelper = OpenHelper.getOpenHelper(context);
        this.db = openHelper.getWritableDatabase();
        this.insertStmt = this.db.compileStatement(INSERT);
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public DBLineeAzioniCombinate(SQLiteDatabase db) {
        this.db = db;
        this.insertStmt = db.compileStatement(INSERT);
    }

    /**
     * Returns -1 without touching the database when the line has no TipoAzione, which is the same
     * value executeInsert gives on failure. Otherwise the line's id and azione_id must be
     * non-null, since both are unboxed for bindLong. A null valoreAzione is stored as SQL NULL.
     */
    public long insert(LineaAzioneCombinata lineaAzioneCombinata, Long azione_id) {
        if (lineaAzioneCombinata.getTipoAzione() == null)
            return -1L;

        this.insertStmt.clearBindings();
        this.insertStmt.bindLong(1, lineaAzioneCombinata.getId());
        // Storing the ordinal means that adding or reordering TipoAzione constants changes the
        // meaning of rows already saved. For example, a stored 2 reads back as whichever constant
        // is third when the row is read.
        this.insertStmt.bindLong(2, lineaAzioneCombinata.getTipoAzione().ordinal());
        if (lineaAzioneCombinata.getValoreAzione() != null)
            this.insertStmt.bindString(3, lineaAzioneCombinata.getValoreAzione());
        else this.insertStmt.bindNull(3);
        this.insertStmt.bindLong(4, azione_id);

        return this.insertStmt.executeInsert();
    }

    public void deleteAll() {
        this.db.delete(TABLE_NAME, null, null);
    }

    /**
     * Returns an empty list for an empty table. A stored ordinal outside the range of
     * TipoAzione.values() throws ArrayIndexOutOfBoundsException.
     */
    public LinkedList<LineaAzioneCombinata> selectAll() {
        LinkedList<LineaAzioneCombinata> list = new LinkedList<LineaAzioneCombinata>();
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                LineaAzioneCombinata lineaAzioneCombinata = new LineaAzioneCombinata();
                lineaAzioneCombinata.setId((long) cursor.getInt(0));
                lineaAzioneCombinata.setTipoAzione(TipoAzione.values()[cursor.getInt(1)]);
                lineaAzioneCombinata.setValoreAzione(cursor.getString(2));

                list.add(lineaAzioneCombinata);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return list;
    }

    /**
     * Returns the lines of one parent action. A null azione_Id yields "azione_id=null", which
     * matches nothing, so the list comes back empty.
     */
    public LinkedList<LineaAzioneCombinata> selectByAzioneId(Long azione_Id) {
        LinkedList<LineaAzioneCombinata> list = new LinkedList<LineaAzioneCombinata>();
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "azione_id=" + azione_Id, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                LineaAzioneCombinata lineaAzioneCombinata = new LineaAzioneCombinata();
                lineaAzioneCombinata.setId((long) cursor.getInt(0));
                lineaAzioneCombinata.setTipoAzione(TipoAzione.values()[cursor.getInt(1)]);
                lineaAzioneCombinata.setValoreAzione(cursor.getString(2));

                list.add(lineaAzioneCombinata);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return list;
    }

    /**
     * Never returns null. When no row matches, it returns a LineaAzioneCombinata on which no
     * setter has been called.
     */
    public LineaAzioneCombinata selectById(Long id) {
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "id=" + id, null, null, null, null);

        LineaAzioneCombinata lineaAzioneCombinata = new LineaAzioneCombinata();
        if (cursor.moveToFirst()) {
            lineaAzioneCombinata.setId((long) cursor.getInt(0));
            lineaAzioneCombinata.setTipoAzione(TipoAzione.values()[cursor.getInt(1)]);
            lineaAzioneCombinata.setValoreAzione(cursor.getString(2));
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return lineaAzioneCombinata;
    }

}
