/*
 * Stores visit attachments in the AllegatoVisita table. insert acts as an upsert: an entity with
 * an id is updated in place, and one without is inserted with a fresh mobile UUID. Reads go
 * through selectById, which selectAll and selectByVisitaId call once per matching id, so each list
 * element costs a second query. The INSERT binds positionally with no column list, so its five
 * slots follow the table's own column order, which TABLE_COLUMS repeats.
 */
package it.codebase.byron.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.AllegatoVisita;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class DbAllegatoVisita {
    private static final String TABLE_NAME = "AllegatoVisita";
    /**
     * With no column list, the five values must follow the table's declared column order.
     */
    private static final String INSERT = "insert into " + TABLE_NAME + " values (?, ?, ?, ?,?)";
    private static String[] TABLE_COLUMS = {"id", "idVisita", "rapportoAllegatoFile", "extAllegatoFromMobile",
            "uuidMobile"};
    private SQLiteDatabase db;
    private SQLiteStatement insertStmt;
    private Context context;


    public SQLiteDatabase getDb() {
        return db;
    }


    /**
     * Opens the writable database through the shared OpenHelper and compiles the insert statement
     * once.
     */
    public DbAllegatoVisita(Context context) {
        super();
        this.context = context;
        OpenHelper openHelper = OpenHelper.getOpenHelper(context);
        this.db = openHelper.getWritableDatabase();
        this.insertStmt = this.db.compileStatement(INSERT);
    }

    public DbAllegatoVisita(SQLiteDatabase db) {
        super();
        this.db = db;
        this.insertStmt = this.db.compileStatement(INSERT);
    }


    /**
     * Returns the existing id after an update, or the new row's ID from executeInsert after an
     * insert.
     */
    public long insert(AllegatoVisita allegatoVisita) {
        if (allegatoVisita.getId() != null) {
            update(allegatoVisita);
            return allegatoVisita.getId();
        } else {


            // The statement is shared, and clearing its bindings leaves any slot not bound below
            // as NULL, which is what happens to idVisita when it is null.
            this.insertStmt.clearBindings();
            if (allegatoVisita.getId() != null) {
                this.insertStmt.bindLong(1, allegatoVisita.getId().longValue());
            } else {
                // The id slot is always NULL on this path, so the id value is left to the
                // database.
                this.insertStmt.bindNull(1);
            }

            if (allegatoVisita.getIdVisita() != null) {
                this.insertStmt.bindLong(2, allegatoVisita.getIdVisita());
            }
            if (allegatoVisita.getRapportoAllegatoFile() != null) {
                this.insertStmt.bindString(3, String.valueOf(allegatoVisita.getRapportoAllegatoFile()));
            } else {
                this.insertStmt.bindNull(3);
            }
            if (allegatoVisita.getExtAllegatoFromMobile() != null) {
                this.insertStmt.bindString(4, String.valueOf(allegatoVisita.getExtAllegatoFromMobile()));
            } else {
                this.insertStmt.bindNull(4);
            }

            // A new UUID for uuidMobile is generated on every insert. It is not written back into
            // the entity, so the row must be read to learn it.
            this.insertStmt.bindString(5, UUID.randomUUID().toString());

            long insert = this.insertStmt.executeInsert();

            return insert;
        }

    }

    /**
     * Only the file and extension columns change; idVisita and uuidMobile keep their stored
     * values.
     */
    private void update(AllegatoVisita allegatoVisita) {
        ContentValues updatedValues = new ContentValues();

        updatedValues.put("rapportoAllegatoFile", allegatoVisita.getRapportoAllegatoFile());
        updatedValues.put("extAllegatoFromMobile", allegatoVisita.getExtAllegatoFromMobile());

        this.db.update(TABLE_NAME, updatedValues, "id=" + allegatoVisita.getId(), null);
    }

    public void deleteAll() {
        this.db.delete(TABLE_NAME, null, null);
    }

    /**
     * Never returns null: with no matching row, the result is an empty AllegatoVisita whose id is
     * null, and callers must check that. Each column is copied only when it is not NULL.
     */
    public AllegatoVisita selectById(Long key) {
        Cursor c = this.db.query(TABLE_NAME, TABLE_COLUMS,
                "id=" + key, null, null, null, null);
        AllegatoVisita allegatoVisita = new AllegatoVisita();
        if (c.moveToFirst()) {
            allegatoVisita.setId(Long.valueOf(c.getInt(0)));
            if (c.getString(1) != null) {
                allegatoVisita.setIdVisita(c.getLong(1));
            }

            if (c.getString(2) != null) {
                allegatoVisita.setRapportoAllegatoFile(c.getString(2));
            }

            if (c.getString(3) != null) {
                allegatoVisita.setExtAllegatoFromMobile(c.getString(3));
            }


            if (c.getString(4) != null) {
                allegatoVisita.setUuidMobile((c.getString(4)));
            }


        }

        if (c != null && !c.isClosed()) {
            c.close();
        }
        return allegatoVisita;
    }


    public void deleteById(Long allegatoVisitaId) {
        String where = "id=" + allegatoVisitaId;
        this.db.delete(TABLE_NAME, where, null);
    }


    /**
     * Removes every attachment of the visit.
     */
    public void deleteByVisitaId(Long visitaId) {
        String where = "idVisita=" + visitaId;
        this.db.delete(TABLE_NAME, where, null);
    }

    /**
     * Returns the full table in query order. Ids come from this cursor, and each row is reloaded
     * through selectById while the cursor is still open.
     */
    public LinkedList<AllegatoVisita> selectAll() {
        LinkedList<AllegatoVisita> list = new LinkedList<AllegatoVisita>();
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null,
                null, null, null);
        if (cursor.moveToFirst()) {
            do {
                AllegatoVisita allegatoVisita = selectById(Long.valueOf(cursor.getLong(0)));
                list.add(allegatoVisita);
            } while (cursor.moveToNext());

        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * Applies the same pattern filtered by idVisita, and returns an empty list when the visit has
     * no attachments.
     */
    public List<AllegatoVisita> selectByVisitaId(Long visitaId) {
        List<AllegatoVisita> list = new LinkedList<AllegatoVisita>();
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "idVisita=" + visitaId, null,
                null, null, null);
        if (cursor.moveToFirst()) {
            do {
                AllegatoVisita allegatoVisita = selectById(Long.valueOf(cursor.getLong(0)));
                list.add(allegatoVisita);
            } while (cursor.moveToNext());

        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }


}
