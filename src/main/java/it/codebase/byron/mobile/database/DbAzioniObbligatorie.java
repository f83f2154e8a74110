/*
 * Stores rows that link an action id to an equipment id, each with a numeric peso that orders
 * them, and reads them back either sorted or one at a time. Every read goes through populateBean,
 * which also loads the linked Azione from DBAzioni, and insert reuses one precompiled statement.
 * selectByAttrezzaturaId and selectAzioneObbligatoriaSuccessiva together let a caller walk one
 * equipment's actions in peso order, starting from the lowest.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.AzioneObbligatoria;

import java.util.LinkedList;
import java.util.List;

public class DbAzioniObbligatorie {


    private static final String TABLE_NAME = "AzioniObbligatorie";
    private static String[] TABLE_COLUMS = {
            "id",
            "peso",
            "azioneIdMobile",
            "attrezzaturaIdMobile"
    };

    private SQLiteDatabase db;
    private SQLiteStatement insertStmt;
    /**
     * Columns are named explicitly, so bind positions follow this list rather than the table's
     * declared order.
     */
    private static final String INSERT = "insert into " + TABLE_NAME + "(id,peso,azioneIdMobile,attrezzaturaIdMobile) values (?,?,?,?)";
    private Context context;

    public DbAzioniObbligatorie(Context context) {
        this.context = context;
        OpenHelper openHelper = OpenHelper.getOpenHelper(context);
        this.db = openHelper.getWritableDatabase();
        this.insertStmt = this.db.compileStatement(INSERT);
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Leaves context null, and populateBean passes context to DBAzioni for every row with an
     * action, so reads through this constructor hand DBAzioni a null context.
     */
    public DbAzioniObbligatorie(SQLiteDatabase db) {
        this.db = db;
        this.insertStmt = this.db.compileStatement(INSERT);
    }

    /**
     * id is bound without a null check, while the other three columns fall back to NULL. Returns
     * the new row id, or -1 if SQLite rejects the row.
     */
    public long insert(AzioneObbligatoria ao) {

        this.insertStmt.clearBindings();
        this.insertStmt.bindLong(1, ao.getId());

        if (ao.getPeso() != null) {
            this.insertStmt.bindDouble(2, ao.getPeso());
        } else {
            this.insertStmt.bindNull(2);
        }

        if (ao.getAzioneIdMobile() != null) {
            this.insertStmt.bindLong(3, ao.getAzioneIdMobile());
        } else {
            this.insertStmt.bindNull(3);
        }

        if (ao.getAttrezzaturaIdMobile() != null) {
            this.insertStmt.bindLong(4, ao.getAttrezzaturaIdMobile());
        } else {
            this.insertStmt.bindNull(4);
        }


        return this.insertStmt.executeInsert();
    }

    public void deleteAll() {
        this.db.delete(TABLE_NAME, null, null);
    }

    /**
     * Returns an empty bean when no row has this id.
     */
    public AzioneObbligatoria selectById(Long id) {
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "id=" + id, null, null, null, null);
        AzioneObbligatoria ao = new AzioneObbligatoria();
        if (cursor.moveToFirst()) {
            populateBean(cursor, ao);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return ao;
    }

    public LinkedList<AzioneObbligatoria> selectByAttrezzaturaId(Long id) {

        LinkedList<AzioneObbligatoria> list = new LinkedList<AzioneObbligatoria>();

        // Sorted by peso ascending; in SQLite NULL sorts before any number, so rows with no peso
        // come first.
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "attrezzaturaIdMobile=" + id, null, null, null, "peso ASC");
        if (cursor.moveToFirst()) {
            do {
                AzioneObbligatoria aio = new AzioneObbligatoria();
                populateBean(cursor, aio);
                list.add(aio);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    private void populateBean(Cursor cursor, AzioneObbligatoria ao) {
        ao.setId(cursor.getLong(0));
        // NULL columns are kept as null, so the check below skips the lookup when there is no
        // action.
        ao.setPeso(cursor.isNull(1) ? null : cursor.getDouble(1));
        ao.setAzioneIdMobile(cursor.isNull(2) ? null : cursor.getLong(2));
        ao.setAttrezzaturaIdMobile(cursor.isNull(3) ? null : cursor.getLong(3));
        if (ao.getAzioneIdMobile() != null) {
            // Opens a new DBAzioni and runs one more query for each row, so a list of n rows costs
            // n extra lookups.
            ao.setAzione(new DBAzioni(context).selectById(ao.getAzioneIdMobile()));
        }
    }

    /**
     * A null id gives "id=null" and deletes no row.
     */
    public void deleteById(Long id) {
        this.db.delete(TABLE_NAME, "id=" + id, null);
    }

    /**
     * Every row in no stated order, each with its Azione loaded.
     */
    public List<AzioneObbligatoria> selectAll() {
        LinkedList<AzioneObbligatoria> list = new LinkedList<AzioneObbligatoria>();
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                AzioneObbligatoria aio = new AzioneObbligatoria();
                populateBean(cursor, aio);
                list.add(aio);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the row with the smallest larger peso for the same equipment, that is the next by
     * peso.
     * Returns an empty bean when ao is the last.
     */
    public AzioneObbligatoria selectAzioneObbligatoriaSuccessiva(AzioneObbligatoria ao) {
        Log.e("DEBUB", "PESO " + ao.getPeso());
        // peso and the equipment id are concatenated as text. With rows of peso 1.0, 2.0 and 3.0
        // for equipment 7 and ao.getPeso() of 2.0, the clause is "peso > 2.0 and
        // attrezzaturaIdMobile = 7", and the sort puts 3.0 first. Rows that share ao's peso are
        // never returned, and a null peso gives "peso > null", which matches nothing.
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "peso" + " > " + ao.getPeso() + " and " + "attrezzaturaIdMobile" + " = " + ao.getAttrezzaturaIdMobile(), null, null, null, "peso ASC");
        AzioneObbligatoria aoe = new AzioneObbligatoria();
        if (cursor.moveToFirst()) {
            populateBean(cursor, aoe);

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return aoe;
    }

    /**
     * Finds the link between one action and one equipment; azione must be non-null. With several
     * matches, the first row the query yields is used, since no order is given. An empty bean
     * comes back when none match.
     */
    public AzioneObbligatoria selectByAzioneId(Azione azione, Long attrId) {
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "azioneIdMobile = " + azione.getId() + " and " + "attrezzaturaIdMobile" + "=" + attrId, null, null, null, null);
        AzioneObbligatoria ao = new AzioneObbligatoria();
        if (cursor.moveToFirst()) {
            populateBean(cursor, ao);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return ao;
    }
}
