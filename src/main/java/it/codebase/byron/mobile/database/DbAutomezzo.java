/*
 * Keeps vehicle rows of the Automezzo table, each an id, a description and a qrcode. insert binds
 * a bean to one precompiled statement reused by every call. The select methods run a query and
 * copy each cursor row into an Automezzo through populateBean, which reads columns by their
 * positions in TABLE_COLUMS. Lookups by id or qrcode hand back an empty bean instead of null when
 * nothing matches.
 */
package it.codebase.byron.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.Automezzo;

import java.util.ArrayList;
import java.util.List;

public class DbAutomezzo {

    private static final String TABLE_NAME = "Automezzo";
    private static String[] TABLE_COLUMS = {
            "id",
            "descrizione",
            "qrcode"
    };

    private SQLiteDatabase db;
    private SQLiteStatement insertStmt;
    private static final String INSERT = "insert into " + TABLE_NAME + " values (?, ?, ?)";
    private Context context;

    public DbAutomezzo(Context context) {
        this.context = context;
        OpenHelper openHelper = OpenHelper.getOpenHelper(context);
        this.db = openHelper.getWritableDatabase();
        this.insertStmt = this.db.compileStatement(INSERT);
    }

    /**
     * Uses the given database handle directly, so the caller decides when it is opened and closed;
     * context is left null by this constructor.
     */
    public DbAutomezzo(SQLiteDatabase db) {
        this.db = db;
        this.insertStmt = this.db.compileStatement(INSERT);
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public List<Automezzo> selectAll() {

        List<Automezzo> list = new ArrayList<Automezzo>();

        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                Automezzo au = new Automezzo();
                populateBean(cursor, au);
                list.add(au);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * Null fields are bound as NULL. Returns the new row id, or -1 if SQLite rejects the row.
     */
    public long insert(Automezzo au) {
        this.insertStmt.clearBindings();
        if (au.getId() != null) {
            this.insertStmt.bindLong(1, au.getId());
        } else {
            this.insertStmt.bindNull(1);
        }

        if (au.getDescrizione() != null) {
            this.insertStmt.bindString(2, au.getDescrizione());
        } else {
            this.insertStmt.bindNull(2);
        }

        if (au.getQrcode() != null) {
            this.insertStmt.bindString(3, au.getQrcode());
        } else {
            this.insertStmt.bindNull(3);
        }

        return this.insertStmt.executeInsert();
    }

    /**
     * Writes descrizione and qrcode to the row with au's id. A null value in the bean stores NULL,
     * and a null id gives "id=null", which updates no row.
     */
    private void update(Automezzo au) {
        ContentValues values = new ContentValues();

        values.put("descrizione", au.getDescrizione());
        values.put("qrcode", au.getQrcode());
        this.db.update(TABLE_NAME, values, "id=" + au.getId(), null);
    }

    public void deleteAll() {
        this.db.delete(TABLE_NAME, null, null);
    }


    public Automezzo selectById(Long id) {
        // When no row has this id, the returned bean is new and left empty.
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "id=" + id, null, null, null, null);
        Automezzo au = new Automezzo();
        if (cursor.moveToFirst()) {
            populateBean(cursor, au);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return au;

    }


    public Automezzo selectByQrcode(String qrcode) {
        String[] conditionArgs = {
                qrcode
        };
        // Matches qrcode exactly, ignoring ASCII case, so % and _ in the scanned code are plain
        // characters. Returns an empty bean when nothing matches.
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "qrcode = ? collate nocase", conditionArgs, null, null, null);
        Automezzo au = new Automezzo();
        if (cursor.moveToFirst()) {
            populateBean(cursor, au);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return au;

    }


    /**
     * A NULL descrizione or qrcode leaves that field of the bean untouched instead of setting it.
     */
    private void populateBean(Cursor cursor, Automezzo au) {

        au.setId((long) cursor.getInt(0));

        if (cursor.getString(1) != null) {
            au.setDescrizione(cursor.getString(1));
        }

        if (cursor.getString(2) != null) {
            au.setQrcode(cursor.getString(2));
        }
    }

    /**
     * A null id yields "id=null", which matches nothing, so no row is deleted.
     */
    public void deleteById(Long id) {
        this.db.delete(TABLE_NAME, "id=" + id, null);
    }

}
