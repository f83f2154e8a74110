/*
 * Persists sale headers in the Vendita table and loads them back together with their product
 * lines. insert binds missing client, site and visit ids as SQL NULL and stamps each row with a
 * fresh random UUID. It also writes the generated row id back onto the object it was given. Every
 * read goes through populateBean, which opens a DbVenditaProdotto on the stored context and fills
 * the sale's line list with the rows whose venditaId matches. If loading the lines fails, the
 * error is printed and the sale is returned anyway.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.Vendita;
import it.codebase.byron.mobile.entity.VenditaProdotto;

import java.util.LinkedList;
import java.util.UUID;

public class DbVendita {

    private static final String TABLE_NAME = "Vendita";
    /**
     * The order must match the indexes populateBean reads, from 0 for id up to 6 for trasmesso.
     */
    private static String[] TABLE_COLUMS = new String[]{"id", "clienteId",
            "sitoId", "visitaId", "uuidMobile", "dataMobile", "trasmesso"};

    private Context context;

    /**
     * id is left out, so the table supplies it, and uuidMobile is generated by insert rather than
     * taken from the bean.
     */
    private static final String INSERT = "insert into " + TABLE_NAME
            + "(clienteId,sitoId,visitaId,uuidMobile,dataMobile,trasmesso) values (?,?,?,?,?,?)";

    private SQLiteDatabase db;

    private SQLiteStatement insertStmt;

    public DbVendita(Context ctx) {
        this.context = ctx;
        db = OpenHelper.getOpenHelper(context).getWritableDatabase();
        insertStmt = this.db.compileStatement(INSERT);
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public DbVendita(SQLiteDatabase db) {
        this.db = db;
        insertStmt = this.db.compileStatement(INSERT);

    }

    public long insert(Vendita ret) {

        insertStmt.clearBindings();

        // Null ids are bound as NULL, and populateBean turns them back into null.
        Long clienteId = ret.getClienteId();
        if (clienteId != null)
            insertStmt.bindLong(1, clienteId.longValue());
        else
            insertStmt.bindNull(1);

        if (ret.getSitoId() != null)
            insertStmt.bindLong(2, ret.getSitoId());
        else
            insertStmt.bindNull(2);

        if (ret.getVisitaId() != null)
            insertStmt.bindDouble(3, ret.getVisitaId().longValue());
        else
            insertStmt.bindNull(3);

        // A new UUID is made on every call, whatever uuidMobile the bean already holds. The bean's
        // uuidMobile field is not updated.
        UUID uuid = UUID.randomUUID();
        insertStmt.bindString(4, uuid.toString());
        Long dataOdierna = ret.getDataMobile();
        // dataMobile is unboxed here, so a null value throws NullPointerException.
        insertStmt.bindLong(5, dataOdierna);
        insertStmt.bindLong(6, ret.getTrasmesso());

        long idreturn = insertStmt.executeInsert();

        // The caller's object receives the new id, which is -1 if the insert failed.
        ret.setId(idreturn);
        return idreturn;

    }

    public void deleteAll() {
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * When no row matches, this returns an empty Vendita rather than null, unlike
     * selectByVisitaId.
     */
    public Vendita selectById(Long id) {

        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS, "id=" + id, null,
                null, null, null);
        Vendita ret = new Vendita();
        if (cursor.moveToFirst()) {
            populateBean(cursor, ret);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return ret;

    }

    private void populateBean(Cursor cursor, Vendita ret) {

        ret.setId(cursor.getLong(0));
        // Ids saved as NULL are read back as null.
        ret.setClienteId(cursor.isNull(1) ? null : Long.valueOf(cursor.getLong(1)));
        ret.setSitoId(cursor.isNull(2) ? null : Long.valueOf(cursor.getLong(2)));
        ret.setVisitaId(cursor.isNull(3) ? null : Long.valueOf(cursor.getLong(3)));
        ret.setUuidMobile(cursor.getString(4));
        ret.setDataMobile(cursor.getLong(5));
        ret.setTrasmesso((int) cursor.getLong(6));

        // Runs one extra query per sale, so a selectAll over N sales issues N line queries.
        try {
            DbVenditaProdotto dbvpi = new DbVenditaProdotto(context);
            LinkedList<VenditaProdotto> lvp = dbvpi.selectByVendita(ret.getId());
            // The list is cleared first so that it holds only the stored lines, even if the bean
            // came in with entries.
            ret.getListaVenditaProdotto().clear();
            ret.getListaVenditaProdotto().addAll(lvp);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void deleteById(Long id) {
        db.delete(TABLE_NAME, "id=" + id, null);
    }

    /**
     * Only the first matching row is used. Returns null when no sale has this visit id.
     */
    public Vendita selectByVisitaId(Long id) {

        Vendita ret;
        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS, "visitaId=" + id,
                null, null, null, null);
        if (cursor.moveToFirst()) {
            ret = new Vendita();
            populateBean(cursor, ret);
            cursor.close();
            return ret;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return null;

    }

    /**
     * A null clienteId or sitoId becomes "=null", which matches nothing, so sales stored with NULL
     * ids cannot be found this way.
     */
    public LinkedList<Vendita> selectByClienteSito(Long clienteId, Long sitoId) {

        LinkedList<Vendita> ret = new LinkedList<Vendita>();

        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS, "clienteId="
                + clienteId + " and " + "sitoId" + "=" + sitoId, null, null,
                null, null);

        if (cursor.moveToFirst()) {

            do {
                Vendita v = new Vendita();
                populateBean(cursor, v);
                ret.add(v);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return ret;

    }

    /**
     * Each sale comes back with its product lines already loaded, and an empty table gives an
     * empty list.
     */
    public LinkedList<Vendita> selectAll() {

        LinkedList<Vendita> ret = new LinkedList<Vendita>();
        Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS, null, null, null,
                null, null);
        if (cursor.moveToFirst()) {
            do {
                Vendita v = new Vendita();
                populateBean(cursor, v);
                ret.add(v);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return ret;
    }

}
