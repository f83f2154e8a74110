/*
 * Persists sale lines in the VenditaProdotto table, each tied to its sale by venditaId and holding
 * a bene id, a quantity, a price and a VAT id. insert binds a missing price or VAT id as NULL and
 * writes the generated row id back onto the bean. DbVendita calls selectByVendita to attach these
 * lines to each sale it loads. All reads go through populateBean, which reads the current cursor
 * row by column index.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.VenditaProdotto;

import java.util.LinkedList;

public class DbVenditaProdotto {

    private static final String TABLE_NAME = "VenditaProdotto";
    private static String[] TABLE_COLUMS = new String[]{"id", "venditaId",
            "beneId", "qty", "prezzo", "ivaId"};
    private Context context;

    /**
     * id is left out, so the table supplies it. The five placeholders follow the listed column
     * order.
     */
    private static final String INSERT = "insert into " + TABLE_NAME + " ("
            + "venditaId" + "," + "beneId" + "," + "qty" + "," + "prezzo" + ","
            + "ivaId" + ") values (" + " ?, ?, ?" + ",?" + ",?" + ")";

    private SQLiteDatabase db;

    private SQLiteStatement insertStmt;

    public DbVenditaProdotto(Context ctx) {
        this.context = ctx;
        db = OpenHelper.getOpenHelper(context).getWritableDatabase();
        insertStmt = this.db.compileStatement(INSERT);
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public DbVenditaProdotto(SQLiteDatabase db) {
        this.db = db;
        insertStmt = this.db.compileStatement(INSERT);
    }

    public long insert(VenditaProdotto ret) {

        insertStmt.clearBindings();
        insertStmt.clearBindings();
        insertStmt.bindLong(1, ret.getVenditaId());

        insertStmt.bindLong(2, ret.getBeneId());

        insertStmt.bindDouble(3, ret.getQty());

        // A null price is stored as SQL NULL instead of failing on unboxing; ivaId is handled the
        // same way below.
        Double prezzo = ret.getPrezzo();
        if (prezzo != null)
            insertStmt.bindDouble(4, prezzo.doubleValue());
        else
            insertStmt.bindNull(4);

        Long ivaId = ret.getIvaId();
        if (ivaId != null)
            insertStmt.bindLong(5, ivaId.longValue());
        else
            insertStmt.bindNull(5);

        // Returns the new row id, or -1 if SQLite reports a failed insert, and writes that same
        // value onto the bean.
        long idreturn = insertStmt.executeInsert();

        ret.setId(idreturn);
        return idreturn;
    }

    public void deleteAll() {
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Returns an empty bean rather than null when no row matches.
     */
    public VenditaProdotto selectById(Long i) {
        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS, "id=" + i, null,
                null, null, null);
        VenditaProdotto ret = new VenditaProdotto();
        if (cursor.moveToFirst()) {
            populateBean(cursor, ret);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return ret;

    }

    /**
     * There is no isNull check, so a NULL prezzo or ivaId is read through getDouble or getLong and
     * does not come back as null.
     */
    private void populateBean(Cursor cursor, VenditaProdotto ret) {
        ret.setId(cursor.getLong(0));
        ret.setVenditaId(cursor.getLong(1));
        ret.setBeneId(cursor.getLong(2));
        ret.setQty(cursor.getDouble(3));
        ret.setPrezzo(cursor.getDouble(4));
        ret.setIvaId(cursor.getLong(5));

    }

    public void deleteById(Long id) {
        db.delete(TABLE_NAME, "id=" + id, null);
    }

    /**
     * Returns the lines for one sale in query order, or an empty list when it has none or when id
     * is null.
     */
    public LinkedList<VenditaProdotto> selectByVendita(Long id) {

        LinkedList<VenditaProdotto> ret = new LinkedList<VenditaProdotto>();

        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS, "venditaId=" + id,
                null, null, null, null);

        if (cursor.moveToFirst()) {

            do {
                VenditaProdotto ins = new VenditaProdotto();
                populateBean(cursor, ins);
                ret.add(ins);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return ret;

    }
}
