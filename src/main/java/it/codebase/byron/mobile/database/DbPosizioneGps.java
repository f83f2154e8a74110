/*
 * Stores and queries GPS position records in the posizioneGps SQLite table, one row per
 * PosizioneGps. The constructor takes the shared writable database from OpenHelper and compiles
 * one insert statement, which insert reuses for every row. Every read goes through db.query with
 * TABLE_COLUMS and passes each cursor row to polulateBean, so the order of that array fixes the
 * indexes that method reads. Rows have no id column here, so updates and deletes pick rows by
 * their data timestamp or by idVisita, and the pending-row queries filter on trasmesso=0, which
 * updateTrasmesso changes to 1.
 */
package it.codebase.byron.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import it.codebase.byron.mobile.entity.PosizioneGps;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DbPosizioneGps {

    /**
     * Column order is the read contract: polulateBean reads index 0 as automezzoId through index
     * 14 as direzione, so reordering or adding a name here shifts every field it fills.
     */
    private static String[] TABLE_COLUMS = {"automezzoId",
            "azId",
            "lat",
            "lng",
            "data",
            "imei",
            "speed",
            "idVisita",
            "trasmesso",
            "citta",
            "via",
            "cap",
            "manutenzioneId",
            "fotoTagGps",
            "direzione"
    };

    private final static String TABLE_NAME = "posizioneGps";
    private SQLiteDatabase db;
    private Context context;

    /**
     * Positional insert with 15 placeholders and no column list, so the bind indexes in insert
     * must line up with the table's own column order.
     */
    private static final String INSERT = "insert into " + TABLE_NAME
            + " values (?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?)";
    private SQLiteStatement insertStmt;

    /**
     * Each instance compiles its own insert statement once and reuses it for every insert call.
     */
    public DbPosizioneGps(Context context) {
        this.context = context;
        OpenHelper openHelper = OpenHelper.getOpenHelper(context);
        this.db = openHelper.getWritableDatabase();
        this.insertStmt = this.db.compileStatement(INSERT);
    }

    public long insert(PosizioneGps pos) {
        // Resets all 15 parameters to NULL before binding, so values from the previous insert on
        // this shared statement cannot carry over.
        this.insertStmt.clearBindings();
        // Nullable wrapper fields go through bindNull when absent, because unboxing a null Long
        // for bindLong would throw NullPointerException.
        if(pos.getAutomezzoId()!=null){
            insertStmt.bindLong(1, pos.getAutomezzoId());
        }else{
            insertStmt.bindNull(1);
        }
        this.insertStmt.bindLong(2, pos.getAzId());
        this.insertStmt.bindDouble(3, pos.getLatitudine());
        this.insertStmt.bindDouble(4, pos.getLongitudite());
        this.insertStmt.bindLong(5, pos.getData());
        this.insertStmt.bindString(6, pos.getImei());
        this.insertStmt.bindDouble(7, pos.getSpeed());
        if (pos.getIdVisita() != null) {
            this.insertStmt.bindLong(8, pos.getIdVisita());
        } else {
            this.insertStmt.bindNull(8);
        }
        this.insertStmt.bindLong(9, pos.getTrasmesso());
        if (pos.getCitta() != null) {
            this.insertStmt.bindString(10, pos.getCitta());
        } else {
            this.insertStmt.bindNull(10);
        }
        if (pos.getVia() != null) {
            this.insertStmt.bindString(11, pos.getVia());
        } else {
            this.insertStmt.bindNull(11);
        }
        if (pos.getCap() != null) {
            this.insertStmt.bindString(12, pos.getCap());
        } else {
            this.insertStmt.bindNull(12);
        }
        if (pos.getManutenzioneId() != null) {
            this.insertStmt.bindLong(13, pos.getManutenzioneId());
        } else {
            this.insertStmt.bindNull(13);
        }
        if (pos.getPathFoto() != null) {
            this.insertStmt.bindString(14, pos.getPathFoto());
        } else {
            this.insertStmt.bindNull(14);
        }
        if (pos.getDirezione() != null) {
            this.insertStmt.bindString(15, pos.getDirezione());
        } else {
            this.insertStmt.bindNull(15);
        }
        // Returns the new row ID, or -1 if SQLite reports the insert failed.
        return this.insertStmt.executeInsert();
    }

    /**
     * Builds the WHERE clause from the doubles' Java text, so lat 45.5 and lng 9.2 give "lat=45.5
     * and lng=9.2". Returns false when no row matches; otherwise reads the first row, closes the
     * cursor and answers from that row's latitude.
     */
    public Boolean existByLatLng(Double lat, Double lng) {
        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS,
                "lat=" + lat + " and lng=" + lng, null, null, null, null);
        PosizioneGps pos = new PosizioneGps();
        if (cursor.moveToFirst()) {
            pos = polulateBean(cursor);
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if(pos.getLatitudine()!=null){
                return true;
            }
            return false;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return false;
    }

    /**
     * Matches the coordinates with LIKE against their quoted decimal text, so 45.5 becomes lat
     * like '45.5'. It also requires the given idVisita, and it follows the same first-row and
     * close logic as existByLatLng.
     */
    public Boolean existByLatLngVisita(Double lat, Double lng,Long idVisita) {
        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS,
                "lat like '" + lat + "' and lng like '" + lng + "' and idVisita="+idVisita, null, null, null, null);
        Log.e("DEBUG","lat="+lat + " and lng="+lng + " and idVisita="+idVisita);
        PosizioneGps pos = new PosizioneGps();
        if (cursor.moveToFirst()) {
            pos = polulateBean(cursor);
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if(pos.getLatitudine()!=null){
                return true;
            }
            return false;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return false;
    }

    /**
     * Sorting by data descending makes the first row the newest position. Returns null when the
     * table is empty.
     */
    public PosizioneGps selectLast() {
        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS,
                null, null, null, null, "data desc");
        PosizioneGps pos = null;
        if (cursor.moveToFirst()) {
            pos = polulateBean(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return pos;
    }

    /**
     * Rows come back in the cursor's order. The list is empty when the table has no rows.
     */
    public LinkedList<PosizioneGps> selectAll() {
        LinkedList<PosizioneGps> communications = new LinkedList<PosizioneGps>();
        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS,
                null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                communications.add(polulateBean(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return communications;
    }

    /**
     * Every position of one visit, newest first. The list is empty when none exist.
     */
    public List<PosizioneGps> selectByIdVisita(Long idVisita) {
        List<PosizioneGps> communications = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS,
                "idVisita=" + idVisita, null, null, null, "data DESC");
        if (cursor.moveToFirst()) {
            do {
                communications.add(polulateBean(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return communications;
    }

    /**
     * Same as selectByIdVisita, but limited to rows with an automezzoId.
     */
    public List<PosizioneGps> selectByIdVisitaAutomezzoPieno(Long idVisita) {
        List<PosizioneGps> communications = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS,
                "idVisita=" + idVisita + " and automezzoId is not null", null, null, null, "data DESC");
        if (cursor.moveToFirst()) {
            do {
                communications.add(polulateBean(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return communications;
    }

    /**
     * Complement of selectByIdVisitaAutomezzoPieno: the rows of the visit with no automezzoId.
     */
    public List<PosizioneGps> selectByIdVisitaNoAutomezzo(Long idVisita) {
        List<PosizioneGps> communications = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS,
                "idVisita=" + idVisita + " and automezzoId is null", null, null, null, "data DESC");
        if (cursor.moveToFirst()) {
            do {
                communications.add(polulateBean(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return communications;
    }

    /**
     * All rows that have an automezzoId, across every visit, newest first.
     */
    public List<PosizioneGps> selectAllAutomezzoPieno() {
        List<PosizioneGps> communications = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS,
                "automezzoId is not null", null, null, null, "data DESC");
        if (cursor.moveToFirst()) {
            do {
                communications.add(polulateBean(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return communications;
    }

    /**
     * Rows with an automezzoId that are still at trasmesso=0, newest first.
     */
    public List<PosizioneGps> selectAllAutomezzoPienoNonTrasmesse() {
        List<PosizioneGps> communications = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS,
                "automezzoId is not null and trasmesso=0", null, null, null, "data DESC");
        if (cursor.moveToFirst()) {
            do {
                communications.add(polulateBean(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return communications;
    }

    /**
     * Narrows selectAllAutomezzoPienoNonTrasmesse to rows with no idVisita.
     */
    public List<PosizioneGps> selectAllAutomezzoPienoNonTrasmesseNoVisita() {
        List<PosizioneGps> communications = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS,
                "automezzoId is not null and trasmesso=0 and idVisita is null", null, null, null, "data DESC");
        if (cursor.moveToFirst()) {
            do {
                communications.add(polulateBean(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return communications;
    }

    /**
     * Maps one cursor row to a bean by the fixed TABLE_COLUMS indexes, so any query that passes
     * rows here must select those columns in that order.
     */
    private PosizioneGps polulateBean(Cursor cursor) {
     
        PosizioneGps pos = new PosizioneGps();
        pos.setAutomezzoId(cursor.isNull(0) ? null : cursor.getLong(0));
        pos.setAzId(cursor.getLong(1));
        pos.setLatitudine(cursor.getDouble(2));
        pos.setLongitudite(cursor.getDouble(3));
        pos.setData(cursor.getLong(4));
        pos.setImei(cursor.getString(5));
        pos.setSpeed(cursor.getDouble(6));
        pos.setIdVisita(cursor.isNull(7) ? null : cursor.getLong(7));
        pos.setTrasmesso(cursor.getLong(8));
        pos.setCitta(cursor.getString(9));
        pos.setVia(cursor.getString(10));
        pos.setCap(cursor.getString(11));
        pos.setManutenzioneId(cursor.isNull(12) ? null : cursor.getLong(12));
        pos.setPathFoto(cursor.getString(13));
        pos.setDirezione(cursor.getString(14));
        // Parses the direzione text as a double and truncates it toward zero: "271.8" gives 271
        // and "-3.9" gives -3. Text that is not numeric is caught and printed, and direzioneMobile
        // then stays unset.
        try {
            if (pos.getDirezione() != null) {
                Double valueDouble = Double.parseDouble(pos.getDirezione());
                int angoloGradi = valueDouble.intValue();
                pos.setDirezioneMobile(angoloGradi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return pos;
    }


    /**
     * Deletes every row whose data equals the given value, so positions that share a timestamp are
     * removed together.
     */
    public void deletePosizione(Long data) {
        db.delete(TABLE_NAME, "data=" + data, null);
    }

    /**
     * Removes all positions tied to the given visit.
     */
    public void deleteByVisitaId(Long idVisita) {
        db.delete(TABLE_NAME, "idVisita=" + idVisita, null);
    }

    /**
     * Moves every position from one visit id to another in a single statement.
     */
    public void updateVisitaId(Long idVisitaCercato, Long idVisitaNew) {
        db.execSQL("UPDATE " + TABLE_NAME + " set idVisita=" + idVisitaNew + " where idVisita=" + idVisitaCercato);
    }
    
    /**
     * Selects rows by timestamp, so every row with the same data value is set to trasmesso=1, not
     * just this bean's row.
     */
    public void updateTrasmesso(PosizioneGps pos) {
        db.execSQL("UPDATE " + TABLE_NAME + " set trasmesso=1 where data =" + pos.getData());
    }
    
    /**
     * Writes only the three address columns of the rows matching this bean's data. A null field in
     * the bean becomes SQL NULL.
     */
    public void updateCittaViaCap(PosizioneGps pos) {
        ContentValues vals = new ContentValues();
        vals.put("citta", pos.getCitta());
        vals.put("via", pos.getVia());
        vals.put("cap", pos.getCap());
        db.update(TABLE_NAME, vals,"data="+pos.getData(), null);
    }

}
