/*
 * Stores and reads equipment rows in the attrezzature table of the database obtained through
 * OpenHelper. Rows go in through insert, which reuses one precompiled statement, and come back
 * through the select methods, which each run a query and turn every cursor row into an
 * Attrezzatura via polultateBean. Enums are written with toString() and read back with valueOf,
 * and booleans are stored as 1 or 0 and read back as greater than zero. The order of TABLE_COLUMS,
 * the table's own columns and the insert bindings must therefore agree.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.enumer.ParametroDiControllo;
import it.codebase.byron.mobile.entity.enumer.TipoAttrezzatura;
import it.codebase.byron.mobile.entity.enumer.UnitaDiMisura;

import java.util.LinkedList;

public class DbAttrezzature {

    private static final String TABLE_NAME = "attrezzature";
    /**
     * Order matters: polultateBean reads cursor columns by position, 0 for id through 13 for ean,
     * so adding or moving a name here shifts every index there.
     */
    private static String[] TABLE_COLUMS = {
            "id",
            "monouso",
            "numero_di_matricola",
            "tipo_attrezzatura",
            "descrizione",
            "parametro_controllo",
            "parametroControllo_secondo",
            "prezzo_di_vendita",
            "unita_di_misura",
            "ivaId",
            "peso",
            "schedaDiSicurezzaFile",
            "schedaTecnicaFile",
            "ean"
    };

    private SQLiteDatabase db;
    private SQLiteStatement insertStmt;
    /**
     * No column list is given, so the fourteen placeholders fill the table's columns in their
     * declared order, which must match the bind positions used in insert.
     */
    private static final String INSERT = "insert into " + TABLE_NAME + " values (?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?)";
    private Context context;

    public DbAttrezzature(Context context) {
        this.context = context;
        OpenHelper openHelper = OpenHelper.getOpenHelper(context);
        this.db = openHelper.getWritableDatabase();
        // Compiled once per instance and shared by every insert call made on it.
        this.insertStmt = this.db.compileStatement(INSERT);
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Binds the fourteen arguments to the shared statement in column order and runs it. Booleans
     * become 1 or 0 and enums their toString() text, which polultateBean turns back with valueOf,
     * so an enum whose toString differs from its name would not read back.
     */
    public long insert(Long id, Boolean monouso, Boolean numeroDiMatricola, TipoAttrezzatura tipoAttrezzatura, String descrizione,
                       ParametroDiControllo parametroControllo, ParametroDiControllo parametroControllo_secondo, Double prezzo_di_vendita,
                       UnitaDiMisura unita_di_misura, Long ivaId, Double peso, String schedaDiSicurezzaFile, String schedaTecnicaFile, String ean) {

        this.insertStmt.clearBindings();
        try {
            // A null id throws here; the catch logs it and returns -1 without inserting the row.
            // The other values are bound as NULL when missing.
            this.insertStmt.bindLong(1, id);
            if (monouso != null) {
                this.insertStmt.bindLong(2, monouso ? 1 : 0);
            } else {
                this.insertStmt.bindNull(2);
            }
            if (numeroDiMatricola != null) {
                this.insertStmt.bindLong(3, numeroDiMatricola ? 1 : 0);
            } else {
                this.insertStmt.bindNull(3);
            }
            if (tipoAttrezzatura != null) {
                this.insertStmt.bindString(4, tipoAttrezzatura.toString());
            } else {
                this.insertStmt.bindNull(4);
            }
            if (descrizione != null) {
                this.insertStmt.bindString(5, descrizione);
            } else {
                this.insertStmt.bindNull(5);
            }
            if (parametroControllo != null) {
                this.insertStmt.bindString(6, parametroControllo.toString());
            } else {
                this.insertStmt.bindNull(6);
            }



            if (parametroControllo_secondo != null) {
                this.insertStmt.bindString(7, parametroControllo_secondo.toString());
            } else {
                this.insertStmt.bindNull(7);
            }

            if (prezzo_di_vendita != null) {
                this.insertStmt.bindDouble(8, prezzo_di_vendita);
            } else {
                this.insertStmt.bindNull(8);
            }

            if (unita_di_misura != null) {
                this.insertStmt.bindString(9, unita_di_misura.toString());
            } else {
                this.insertStmt.bindNull(9);
            }

            if (ivaId != null) {
                this.insertStmt.bindLong(10, ivaId);
            } else {
                this.insertStmt.bindNull(10);
            }

            if (peso != null) {
                this.insertStmt.bindDouble(11, peso);
            } else {
                this.insertStmt.bindNull(11);
            }

            if (schedaDiSicurezzaFile != null) {
                this.insertStmt.bindString(12, schedaDiSicurezzaFile);
            } else {
                this.insertStmt.bindNull(12);
            }

            if (schedaTecnicaFile != null) {
                this.insertStmt.bindString(13, schedaTecnicaFile);
            } else {
                this.insertStmt.bindNull(13);
            }

            if (ean != null) {
                this.insertStmt.bindString(14, ean);
            } else {
                this.insertStmt.bindNull(14);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // Returns the new row id, or -1 if SQLite rejects the
        // row.
        return this.insertStmt.executeInsert();
    }

    /**
     * Removes every row; a null where clause in SQLiteDatabase.delete matches all rows.
     */
    public void deleteAll() {
        this.db.delete(TABLE_NAME, null, null);
    }

    /**
     * Case-insensitive substring search on descrizione: the input is lowercased and wrapped in %,
     * and the column is lowered in SQL. For nome "Trap" the pattern is "%trap%", which matches a
     * description "Trapano a batteria". A % or _ in nome still acts as a LIKE wildcard, and a null
     * nome throws before the query runs.
     */
    public LinkedList<Attrezzatura> selectAllStSsByName(String nome) {
        LinkedList<Attrezzatura> list = new LinkedList<Attrezzatura>();
        String[] conditionArgs = {
                "%" + nome.toLowerCase() + "%"
        };
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "LOWER(descrizione) like ? ", conditionArgs, null, null, null);
        // moveToFirst is false on an empty result, so no bean is built and the list comes back
        // empty.
        if (cursor.moveToFirst()) {
            do {
                Attrezzatura att = new Attrezzatura();
                polultateBean(cursor, att);

                list.add(att);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * A bad enum name in column 3 or 5 leaves only that field unset; any other exception stops
     * filling the bean and is only logged.
     */
    private void polultateBean(Cursor cursor, Attrezzatura att) {
        try {
            // Indices follow TABLE_COLUMS; getInt(...) > 0 turns the stored 1 or 0 back into a
            // boolean.
            att.setId((long) cursor.getInt(0));
            att.setMonouso(cursor.getInt(1) > 0);
            att.setNumero_di_matricola(cursor.getInt(2) > 0);
            try {
                att.setTipo_attrezzatura(TipoAttrezzatura.valueOf(cursor.getString(3)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            att.setDescrizione(cursor.getString(4));
            try {
                att.setParametroControllo(ParametroDiControllo.valueOf(cursor.getString(5)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The second control parameter is optional: a NULL column is skipped, and a name that
            // valueOf cannot match is dropped without any log.
            try {
                if (cursor.getString(6) != null) {
                    att.setParametroControllo_secondo(ParametroDiControllo.valueOf(cursor.getString(6)));
                }
            } catch (Exception e) {
            }
            // Read without a null check, so the price is set on every row that gets this far.
            att.setPrezzo_di_vendita(cursor.getDouble(7));
            try {
                if (cursor.getString(8) != null) {
                    att.setUnita_di_misura(UnitaDiMisura.valueOf(cursor.getString(8)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A stored ivaId of 0 leaves ivaIdMobile unset.
            if (cursor.getLong(9) != 0) {
                att.setIvaIdMobile(cursor.getLong(9));
            }
            // Either branch sets peso, so a zero weight is stored as 0d rather than left unset.
            if (cursor.getDouble(10) != 0) {
                att.setPeso(cursor.getDouble(10));
            } else {
                att.setPeso(0d);
            }
            if (cursor.getString(11) != null) {
                att.setSchedaDiSicurezzaFile(cursor.getString(11));
            }
            if (cursor.getString(12) != null) {
                att.setSchedaTecnicaFile(cursor.getString(12));
            }
            if (cursor.getString(13) != null) {
                att.setEan(cursor.getString(13));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like selectAll(false), this returns every row with no placeholder, but here beans are kept
     * even when their id is null.
     */
    public LinkedList<Attrezzatura> selectAllStSs() {
        LinkedList<Attrezzatura> list = new LinkedList<Attrezzatura>();
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Attrezzatura att = new Attrezzatura();
                polultateBean(cursor, att);

                list.add(att);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * id is concatenated into the where clause; when no row matches, including a null id, which
     * gives "id=null", a new empty Attrezzatura comes back rather than null.
     */
    public Attrezzatura selectById(Long id) {
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "id=" + id, null, null, null, null);
        Attrezzatura att = new Attrezzatura();
        if (cursor.moveToFirst()) {
            polultateBean(cursor, att);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return att;
    }

    public LinkedList<Attrezzatura> selectAll() {

        // Defaults to putting the placeholder entry first.
        return selectAll(true);
    }

    /**
     * Reads every row in no stated order, optionally preceded by the placeholder.
     */
    public LinkedList<Attrezzatura> selectAll(boolean aggiungiTutti) {
        LinkedList<Attrezzatura> list = new LinkedList<Attrezzatura>();

        // placeholder entry "all" with id -1 at the head of the list
        if (aggiungiTutti) {
            Attrezzatura att = new Attrezzatura();
            att.setId(-1l);
            list.add(att);
            // The text is looked up from resources through the stored context on each call.
            att.setDescrizione(context.getResources().getString(R.string.tutti));
        }

        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Attrezzatura att = new Attrezzatura();
                polultateBean(cursor, att);
                // Skips any bean whose id is still null, which can happen when polultateBean fails
                // before setting it.
                if (att.getId() != null) {
                    list.add(att);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }



    /**
     * Substring match on descrizione without lowercasing either side; SQLite's LIKE ignores ASCII
     * case by default, so "trap" and "TRAP" give the same rows. % and _ in nome act as wildcards.
     */
    public LinkedList<Attrezzatura> selectByNome(String nome) {
        LinkedList<Attrezzatura> list = new LinkedList<Attrezzatura>();

        String[] conditionArgs = {
                "%" + nome + "%"
        };
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "descrizione like ?", conditionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Attrezzatura att = new Attrezzatura();
                polultateBean(cursor, att);

                list.add(att);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    public Attrezzatura selectByEan(String ean) {
        // The ean is matched whole, ignoring ASCII case, so % and _ in it are plain characters.
        // Returns null if nothing matches, unlike selectById.
        String condizione = "1=1 and ean = ? collate nocase ";
        // ean.toString() throws on a null ean before any query runs.
        String[] conditionArgs = {
                ean.toString()
        };
        Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, condizione, conditionArgs, null, null, null);

        // Only the first matching row is read; further matches are ignored.
        if (cursor.moveToFirst()) {
            Attrezzatura att = new Attrezzatura();
            polultateBean(cursor, att);
            // Closed here because the return below skips the close further down.
            cursor.close();
            return att;
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return null;
    }

}
