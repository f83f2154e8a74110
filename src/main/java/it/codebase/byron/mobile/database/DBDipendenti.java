/*
 * Stores employee records in the local SQLite table "dipendenti" and rebuilds Dipendente objects
 * from its rows. Either constructor compiles one insert statement, and insert reuses it for every
 * row by binding sixteen positional values in the table's column order, turning each Boolean flag
 * into 1 or 0. The three select methods read the columns listed in TABLE_COLUMS by position. Each
 * one sets every flag twice: once as the raw long and once as a boolean that is true only when
 * that long equals 1. deleteAll empties the whole table.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import it.codebase.byron.mobile.entity.Dipendente;

import java.util.ArrayList;
import java.util.List;

public class DBDipendenti {
    /**
     * The statement names no columns, so its sixteen placeholders map to the table's columns in
     * their declared order. A table with a different column count makes the insert fail, and any
     * new column needs another placeholder and a matching bind in insert.
     */
    private static final String INSERT = "insert into " + "dipendenti" + " values (?, ?, ?, ? ,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static final String TABLE_NAME = "dipendenti";
    /**
     * The cursor indexes in every select method depend on this order: index 0 is id, 4 is idr, 6
     * is login and 7 to 15 are the flag columns, so reordering this array shifts every
     * cursor.getX(n) call.
     */
    private static String[] TABLE_COLUMS = {"id", "nome", "cognome", "passwordMobile", "idr", "abilita_estendi_a_tutte_postazioni_mobile", "login",
            "vediPrezziInt", "bloccaVisualizzazioneRubricaMobileInt", "bloccaVisualizzazionePresenzeMobileInt",
            "bloccaVisualizzazioneAutomezziMobileInt", "bloccaVisualizzazioneMessaggiMobileInt", "bloccaVisualizzazioneSchedeTecSicMobileInt",
            "bloccaVisualizzazioneUtilitaMobileInt", "gpsAppObbligatorioInt", "attivaTimerConteggioInterventiInt"};
    /**
     * Shared by the compiled insert and all queries; with the Context constructor it is the
     * writable database returned by OpenHelper.
     */
    private SQLiteDatabase db;
    /**
     * Compiled once per instance; its bindings are state shared across calls, cleared and refilled
     * by each insert.
     */
    private SQLiteStatement insertStmt;
    private SQLiteStatement updateAutomezzoStmt;

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Gets the helper through OpenHelper.getOpenHelper and compiles the insert against the
     * writable database it returns.
     */
    public DBDipendenti(Context context) {
        OpenHelper openHelper = OpenHelper.getOpenHelper(context);
        this.db = openHelper.getWritableDatabase();
        this.insertStmt = this.db.compileStatement(INSERT);
    }

    /**
     * Uses a database handed in by the caller; compiling INSERT here throws if the dipendenti
     * table does not exist yet in that database.
     */
    public DBDipendenti(SQLiteDatabase db) {
        this.db = db;
        this.insertStmt = db.compileStatement(INSERT);
    }

    /**
     * Returns the new row id from executeInsert, or -1 if SQLite rejects the row. id, nome,
     * cognome, passwordMobile, abilita_estendi and login must be non-null: id and abilita_estendi
     * are unboxed for bindLong, and bindString rejects null. Only idr may be null, and it is then
     * stored as SQL NULL.
     */
    public long insert(Long id, String nome, String cognome, String passwordMobile, Long idr, Integer abilita_estendi, String login,
                       Boolean vediPrezzi, Boolean bloccaVisualizzazioneRubricaMobileInt, Boolean bloccaVisualizzazionePresenzeMobileInt, Boolean bloccaVisualizzazioneAutomezziMobileInt,
                       Boolean bloccaVisualizzazioneMessaggiMobileInt, Boolean bloccaVisualizzazioneSchedeTecSicMobileInt, Boolean bloccaVisualizzazioneUtilitaMobileInt, Boolean gpsAppObbligatorioInt, Boolean attivaTimerConteggioInterventiInt) {
        // Clearing first keeps bindings from the previous call from leaking into this row.
        this.insertStmt.clearBindings();
        this.insertStmt.bindLong(1, id);
        this.insertStmt.bindString(2, nome);
        this.insertStmt.bindString(3, cognome);
        this.insertStmt.bindString(4, passwordMobile);
        if (idr != null)
            this.insertStmt.bindLong(5, idr);
        else this.insertStmt.bindNull(5);
        this.insertStmt.bindLong(6, abilita_estendi);
        this.insertStmt.bindString(7, login);

        // Every flag follows the same rule: only true binds 1, while false and null both bind 0.
        // For example, vediPrezzi null stores 0 in column 8, and the select methods read that back
        // as false, not null.
        if (vediPrezzi != null && vediPrezzi == true)
            this.insertStmt.bindLong(8, 1);
        else this.insertStmt.bindLong(8, 0);

        if (bloccaVisualizzazioneRubricaMobileInt != null && bloccaVisualizzazioneRubricaMobileInt == true)
            this.insertStmt.bindLong(9, 1);
        else this.insertStmt.bindLong(9, 0);

        if (bloccaVisualizzazionePresenzeMobileInt != null && bloccaVisualizzazionePresenzeMobileInt == true)
            this.insertStmt.bindLong(10, 1);
        else this.insertStmt.bindLong(10, 0);

        if (bloccaVisualizzazioneAutomezziMobileInt != null && bloccaVisualizzazioneAutomezziMobileInt == true)
            this.insertStmt.bindLong(11, 1);
        else this.insertStmt.bindLong(11, 0);

        if (bloccaVisualizzazioneMessaggiMobileInt != null && bloccaVisualizzazioneMessaggiMobileInt == true)
            this.insertStmt.bindLong(12, 1);
        else this.insertStmt.bindLong(12, 0);

        if (bloccaVisualizzazioneSchedeTecSicMobileInt != null && bloccaVisualizzazioneSchedeTecSicMobileInt == true)
            this.insertStmt.bindLong(13, 1);
        else this.insertStmt.bindLong(13, 0);

        if (bloccaVisualizzazioneUtilitaMobileInt != null && bloccaVisualizzazioneUtilitaMobileInt == true)
            this.insertStmt.bindLong(14, 1);
        else this.insertStmt.bindLong(14, 0);

        if (gpsAppObbligatorioInt != null && gpsAppObbligatorioInt == true)
            this.insertStmt.bindLong(15, 1);
        else this.insertStmt.bindLong(15, 0);

        if (attivaTimerConteggioInterventiInt != null && attivaTimerConteggioInterventiInt == true)
            this.insertStmt.bindLong(16, 1);
        else this.insertStmt.bindLong(16, 0);

        return this.insertStmt.executeInsert();
    }

    /**
     * Passing null as the where clause removes every row in the table.
     */
    public void deleteAll() {
        this.db.delete(TABLE_NAME, null, null);
    }

    /**
     * Returns an empty list when the table has no rows, because moveToFirst is false and the loop
     * never runs. The query has no ORDER BY, so the row order is whatever SQLite returns.
     */
    public List<Dipendente> selectAll() {
        List<Dipendente> list = new ArrayList<Dipendente>();
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {

                Dipendente dipendente = new Dipendente();
                dipendente.setId((long) cursor.getInt(0));
                dipendente.setNome(cursor.getString(1));
                dipendente.setCognome(cursor.getString(2));
                dipendente.setPasswordMobile(cursor.getString(3));
                dipendente.setIdr(cursor.getLong(4));
                dipendente.setAbilita_estendi_a_tutte_postazioni_mobile(cursor.getInt(5));
                dipendente.setLogin(cursor.getString(6));

                // The boolean twin of each flag is true only for exactly 1L. A stored 0 gives
                // false, and a stored 2 would keep the long 2 but give false.
                dipendente.setVediPrezziInt(cursor.getLong(7));
                dipendente.setVisualizza_prezzi(dipendente.getVediPrezziInt() == 1L);
                dipendente.setBloccaVisualizzazioneRubricaMobileInt(cursor.getLong(8));
                dipendente.setBloccaVisualizzazioneRubricaMobile(dipendente.getBloccaVisualizzazioneRubricaMobileInt() == 1L);
                dipendente.setBloccaVisualizzazionePresenzeMobileInt(cursor.getLong(9));
                dipendente.setBloccaVisualizzazionePresenzeMobile(dipendente.getBloccaVisualizzazionePresenzeMobileInt() == 1L);
                dipendente.setBloccaVisualizzazioneAutomezziMobileInt(cursor.getLong(10));
                dipendente.setBloccaVisualizzazioneAutomezziMobile(dipendente.getBloccaVisualizzazioneAutomezziMobileInt() == 1L);
                dipendente.setBloccaVisualizzazioneMessaggiMobileInt(cursor.getLong(11));
                dipendente.setBloccaVisualizzazioneMessaggiMobile(dipendente.getBloccaVisualizzazioneMessaggiMobileInt() == 1L);
                dipendente.setBloccaVisualizzazioneSchedeTecSicMobileInt(cursor.getLong(12));
                dipendente.setBloccaVisualizzazioneSchedeTecSicMobile(dipendente.getBloccaVisualizzazioneSchedeTecSicMobileInt() == 1L);
                dipendente.setBloccaVisualizzazioneUtilitaMobileInt(cursor.getLong(13));
                dipendente.setBloccaVisualizzazioneUtilitaMobile(dipendente.getBloccaVisualizzazioneUtilitaMobileInt() == 1L);
                dipendente.setGpsAppObbligatorioInt(cursor.getLong(14));
                dipendente.setGpsAppObbligatorio(dipendente.getGpsAppObbligatorioInt() == 1L);
                dipendente.setAttivaTimerConteggioInterventiInt(cursor.getLong(15));
                dipendente.setAttivaTimerConteggioInterventi(dipendente.getAttivaTimerConteggioInterventiInt() == 1L);

                list.add(dipendente);
            } while (cursor.moveToNext());
        }
        // Releases the cursor once every row has been copied into the list.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * Never returns null. When no row matches, it returns a new Dipendente on which no setter has
     * been called, so callers must inspect its fields to detect a miss.
     */
    public Dipendente selectById(Long id) {
        // The id is concatenated into the where clause, so a null id yields "id=null", which
        // matches no row and leads to the empty object.
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "id=" + id, null, null, null, null);

        Dipendente dipendente = new Dipendente();
        if (cursor.moveToFirst()) {

            dipendente.setId((long) cursor.getInt(0));
            dipendente.setNome(cursor.getString(1));
            dipendente.setCognome(cursor.getString(2));
            dipendente.setPasswordMobile(cursor.getString(3));
            dipendente.setIdr(cursor.getLong(4));
            dipendente.setAbilita_estendi_a_tutte_postazioni_mobile(cursor.getInt(5));

            dipendente.setLogin(cursor.getString(6));
            // This reads the idr again as a long; any exception
            // is swallowed, leaving the earlier value in place.
            try {
                dipendente.setIdr(cursor.getLong(4));
            } catch (Exception ignored) {
            }
            dipendente.setLogin(cursor.getString(6));
            // Flags are converted exactly as in selectAll: the raw long first, then a boolean that
            // is true only for 1L.
            dipendente.setVediPrezziInt(cursor.getLong(7));
            dipendente.setVisualizza_prezzi(dipendente.getVediPrezziInt() == 1L);

            dipendente.setBloccaVisualizzazioneRubricaMobileInt(cursor.getLong(8));
            dipendente.setBloccaVisualizzazioneRubricaMobile(dipendente.getBloccaVisualizzazioneRubricaMobileInt() == 1L);
            dipendente.setBloccaVisualizzazionePresenzeMobileInt(cursor.getLong(9));
            dipendente.setBloccaVisualizzazionePresenzeMobile(dipendente.getBloccaVisualizzazionePresenzeMobileInt() == 1L);
            dipendente.setBloccaVisualizzazioneAutomezziMobileInt(cursor.getLong(10));
            dipendente.setBloccaVisualizzazioneAutomezziMobile(dipendente.getBloccaVisualizzazioneAutomezziMobileInt() == 1L);
            dipendente.setBloccaVisualizzazioneMessaggiMobileInt(cursor.getLong(11));
            dipendente.setBloccaVisualizzazioneMessaggiMobile(dipendente.getBloccaVisualizzazioneMessaggiMobileInt() == 1L);
            dipendente.setBloccaVisualizzazioneSchedeTecSicMobileInt(cursor.getLong(12));
            dipendente.setBloccaVisualizzazioneSchedeTecSicMobile(dipendente.getBloccaVisualizzazioneSchedeTecSicMobileInt() == 1L);
            dipendente.setBloccaVisualizzazioneUtilitaMobileInt(cursor.getLong(13));
            dipendente.setBloccaVisualizzazioneUtilitaMobile(dipendente.getBloccaVisualizzazioneUtilitaMobileInt() == 1L);
            dipendente.setGpsAppObbligatorioInt(cursor.getLong(14));
            dipendente.setGpsAppObbligatorio(dipendente.getGpsAppObbligatorioInt() == 1L);
            dipendente.setAttivaTimerConteggioInterventiInt(cursor.getLong(15));
            dipendente.setAttivaTimerConteggioInterventi(dipendente.getAttivaTimerConteggioInterventiInt() == 1L);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return dipendente;
    }

    /**
     * Unlike selectById, this returns null when no row has the given idr, so callers must
     * null-check the result. If several rows share the idr, only the first row the cursor returns
     * is used.
     */
    public Dipendente selectByIdr(Long idr) {
        // A null idr yields "idr=null", which matches no row, not even rows whose idr is NULL, so
        // the result is null.
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "idr" + "=" + idr, null, null, null, null);

        Dipendente dipendente = null;
        if (cursor.moveToFirst()) {
            dipendente = new Dipendente();
            dipendente.setId((long) cursor.getInt(0));
            dipendente.setNome(cursor.getString(1));
            dipendente.setCognome(cursor.getString(2));
            dipendente.setPasswordMobile(cursor.getString(3));
            // Any exception while reading idr is ignored, which leaves idr unset while the rest of
            // the record is still filled in.
            try {
                dipendente.setIdr(cursor.getLong(4));
            } catch (Exception ignored) {
            }
            dipendente.setAbilita_estendi_a_tutte_postazioni_mobile(cursor.getInt(5));
            dipendente.setLogin(cursor.getString(6));
            // Called after nome and cognome are set, this logs getCognomeNome under the "database"
            // tag at debug level for every lookup that finds a row.
            Log.d("database", dipendente.getCognomeNome());

            dipendente.setVediPrezziInt(cursor.getLong(7));
            dipendente.setVisualizza_prezzi(dipendente.getVediPrezziInt() == 1L);
            dipendente.setBloccaVisualizzazioneRubricaMobileInt(cursor.getLong(8));
            dipendente.setBloccaVisualizzazioneRubricaMobile(dipendente.getBloccaVisualizzazioneRubricaMobileInt() == 1L);
            dipendente.setBloccaVisualizzazionePresenzeMobileInt(cursor.getLong(9));
            dipendente.setBloccaVisualizzazionePresenzeMobile(dipendente.getBloccaVisualizzazionePresenzeMobileInt() == 1L);
            dipendente.setBloccaVisualizzazioneAutomezziMobileInt(cursor.getLong(10));
            dipendente.setBloccaVisualizzazioneAutomezziMobile(dipendente.getBloccaVisualizzazioneAutomezziMobileInt() == 1L);
            dipendente.setBloccaVisualizzazioneMessaggiMobileInt(cursor.getLong(11));
            dipendente.setBloccaVisualizzazioneMessaggiMobile(dipendente.getBloccaVisualizzazioneMessaggiMobileInt() == 1L);
            dipendente.setBloccaVisualizzazioneSchedeTecSicMobileInt(cursor.getLong(12));
            dipendente.setBloccaVisualizzazioneSchedeTecSicMobile(dipendente.getBloccaVisualizzazioneSchedeTecSicMobileInt() == 1L);
            dipendente.setBloccaVisualizzazioneUtilitaMobileInt(cursor.getLong(13));
            dipendente.setBloccaVisualizzazioneUtilitaMobile(dipendente.getBloccaVisualizzazioneUtilitaMobileInt() == 1L);
            dipendente.setGpsAppObbligatorioInt(cursor.getLong(14));
            dipendente.setGpsAppObbligatorio(dipendente.getGpsAppObbligatorioInt() == 1L);
            dipendente.setAttivaTimerConteggioInterventiInt(cursor.getLong(15));
            dipendente.setAttivaTimerConteggioInterventi(dipendente.getAttivaTimerConteggioInterventiInt() == 1L);
        }
        // The cursor is closed whether or not a row was found.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return dipendente;
    }
}
