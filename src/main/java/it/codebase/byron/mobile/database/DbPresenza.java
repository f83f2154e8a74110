/*
 * Persists Presenza records in the presenza table; each row holds an id, entry and exit times,
 * their coordinates, kilometre readings and related fields. The constructor takes the shared
 * writable database from OpenHelper and compiles one insert and one update statement. Insert and
 * update fill those statements through the binda overloads, which turn Java nulls into SQL NULL.
 * Reads use TABLE_COLUMS and populateBean, whose indexes follow that array. The day-based queries
 * build millisecond bounds with Calendar in the device's default time zone and compare them with
 * entrata.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.Presenza;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DbPresenza {

    /**
     * populateBean reads these by position (0 is id, 14 is trasmesso), and the insert and update
     * bind indexes follow the same order with id left out.
     */
    private static String[] TABLE_COLUMS = {"id",
            "entrata",
            "uscita",
            "note", "latEntrata", "lngEntrata", "latUscita", "lngUscita", "kilometriiniziali", "kilometrifinali", "squadra", "desc_lavori", "pause", "automezzoId", "trasmesso"};

    private final static String TABLE_NAME = "presenza";
    private SQLiteDatabase db;
    private Context context;

    /**
     * The first value is a literal NULL for the id column, followed by 14 parameters in
     * TABLE_COLUMS order from entrata to trasmesso.
     */
    private static final String INSERT = "insert into " + TABLE_NAME
            + " values (NULL, ?, ?, ?, ?, ?, ?, ? ,? ,?,?,?,?,?,?)";
    /**
     * The id is the last parameter, number 15, after the 14 data columns.
     */
    private final String UPDATE = "update " + TABLE_NAME + " set entrata = ?, uscita=?, note=?, latEntrata=?, lngEntrata=?, latUscita=?, lngUscita=?, kilometriiniziali=?, kilometrifinali=?, squadra=?,desc_lavori=?,pause=?,automezzoId=?,trasmesso=? where id=?";
    private SQLiteStatement insertStmt;
    private SQLiteStatement updateStmt;

    public DbPresenza(Context context) {
        this.context = context;
        OpenHelper openHelper = OpenHelper.getOpenHelper(context);
        this.db = openHelper.getWritableDatabase();

        this.insertStmt = this.db.compileStatement(INSERT);
        this.updateStmt = this.db.compileStatement(UPDATE);
    }

    /**
     * When no row matches, returns a fresh Presenza with nothing populated rather than null.
     */
    public Presenza selectById(Long id) {
        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS,
                "id=" + id, null, null, null, null);
        Presenza bean = new Presenza();
        if (cursor.moveToFirst()) {
            populateBean(cursor, bean);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return bean;
    }

    /**
     * The window starts today at 00:00:00.001 local time, and rows with a null entrata also
     * qualify. A null or zero uscita counts as still open. The loop keeps the bean from the last
     * row visited, and the query has no ORDER BY, so when several rows match, SQLite's scan order
     * decides which one wins. Returns null when nothing matches.
     */
    public Presenza selectIncompletaOdierna() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 1);
        Date date_iniziale = calendar.getTime();
        // si suppone che la presenza aperta sia almeno di oggi
        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS,
                "(entrata is null or entrata >= " + date_iniziale.getTime() + ") and (uscita is null or uscita =0)", null, null, null, null);
        Presenza bean;
        if (cursor.moveToFirst()) {
            do {
                bean = new Presenza();
                populateBean(cursor, bean);
            } while (cursor.moveToNext());
        } else {
            bean = null;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return bean;
    }

    public List<Presenza> selectAll() {
        List<Presenza> list = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS,
                null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Presenza bean = new Presenza();
                populateBean(cursor, bean);
                list.add(bean);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * Reads the id with getInt and widens it to Long, and reads the other columns at the
     * TABLE_COLUMS positions.
     */
    private void populateBean(Cursor cursor, Presenza bean) {
        bean.setId(Long.valueOf(cursor.getInt(0)));
        bean.setEntrata(cursor.getLong(1));
        bean.setUscita(cursor.getLong(2));
        bean.setNote(cursor.getString(3));
        bean.setLatEntrata(cursor.getDouble(4));
        bean.setLngEntrata(cursor.getDouble(5));
        bean.setLatUscita(cursor.getDouble(6));
        bean.setLngUscita(cursor.getDouble(7));
        bean.setKilometriiniziali(cursor.getString(8));
        bean.setKilometrifinali(cursor.getString(9));
        bean.setSquadra(cursor.getString(10));
        bean.setDesc_lavori(cursor.getString(11));
        bean.setPause(cursor.getString(12));
        bean.setAutomezzoId(cursor.getLong(13));
        bean.setTrasmesso(cursor.getLong(14));
    }

    /**
     * A bean with no id has never been stored, so it goes to insert, which also sets its id.
     * Errors during the update are printed and swallowed, while insert lets its exceptions
     * propagate.
     */
    public void update(Presenza bean) {
        if (bean.getId() == null) {
            insert(bean);
            return;
        }
        try {
            this.updateStmt.clearBindings();
            binda(1, bean.getEntrata(), updateStmt);
            binda(2, bean.getUscita(), updateStmt);
            binda(3, bean.getNote(), updateStmt);
            binda(4, bean.getLatEntrata(), updateStmt);
            binda(5, bean.getLngEntrata(), updateStmt);
            binda(6, bean.getLatUscita(), updateStmt);
            binda(7, bean.getLngUscita(), updateStmt);
            binda(8, bean.getKilometriiniziali(), updateStmt);
            binda(9, bean.getKilometrifinali(), updateStmt);
            binda(10, bean.getSquadra(), updateStmt);
            binda(11, bean.getDesc_lavori(), updateStmt);
            binda(12, bean.getPause(), updateStmt);
            binda(13, bean.getAutomezzoId(), updateStmt);
            binda(14, bean.getTrasmesso(), updateStmt);
            binda(15, bean.getId(), updateStmt);
            this.updateStmt.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Storing the returned row ID back into the bean makes a later update call take the UPDATE
     * path instead of inserting again.
     */
    public long insert(Presenza bean) {
        this.insertStmt.clearBindings();
        binda(1, bean.getEntrata(), insertStmt);
        binda(2, bean.getUscita(), insertStmt);
        binda(3, bean.getNote(), insertStmt);
        binda(4, bean.getLatEntrata(), insertStmt);
        binda(5, bean.getLngEntrata(), insertStmt);
        binda(6, bean.getLatUscita(), insertStmt);
        binda(7, bean.getLngUscita(), insertStmt);
        binda(8, bean.getKilometriiniziali(), insertStmt);
        binda(9, bean.getKilometrifinali(), insertStmt);
        binda(10, bean.getSquadra(), insertStmt);
        binda(11, bean.getDesc_lavori(), insertStmt);
        binda(12, bean.getPause(), insertStmt);
        binda(13, bean.getAutomezzoId(), insertStmt);
        binda(14, bean.getTrasmesso(), insertStmt);
        Long insert = this.insertStmt.executeInsert();
        bean.setId(insert);
        return insert;
    }

    /**
     * Has no effect when no row has that id.
     */
    public void deleteById(Long id) {

        String sql = "delete from " + TABLE_NAME + " where id = " + id;
        db.execSQL(sql);
    }

    /**
     * Java picks the overload from the static type of the argument at compile time. All three
     * overloads bind SQL NULL for a null value.
     */
    public void binda(int index, String string, SQLiteStatement stmt) {
        if (string != null) {
            stmt.bindString(index, string);
        } else {
            stmt.bindNull(index);
        }
    }

    public void binda(int index, Long string, SQLiteStatement stmt) {
        if (string != null) {
            stmt.bindLong(index, string);
        } else {
            stmt.bindNull(index);
        }
    }

    public void binda(int index, Double string, SQLiteStatement stmt) {
        if (string != null) {
            stmt.bindDouble(index, string);
        } else {
            stmt.bindNull(index);
        }
    }

    /**
     * Takes the day of the given date in local time. A date at 10:30 on some day gives bounds of
     * 00:00:00.001 and 23:59:59.999 on that day, compared with entrata as epoch milliseconds. Rows
     * with a null entrata never match.
     */
    public List<Presenza> selectOdierne(Date data) {
        List<Presenza> list = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 1);
        Date date_iniziale = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        Date date_finale = calendar.getTime();

        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS,
                "entrata >= " + date_iniziale.getTime() + " and entrata <=" + date_finale.getTime(), null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Presenza bean = new Presenza();
                populateBean(cursor, bean);
                list.add(bean);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

}
