/*
 * Stores maintenance records (Manutenzione) in the SQLite table manutenzioni. insert binds an
 * entity onto a precompiled statement, while the select methods build a WHERE clause and pass each
 * cursor row to populateBean. Unless told otherwise, populateBean also loads the linked Azione,
 * equipment item and product through helper DAOs that share this database handle. The update and
 * delete methods change rows matched by visit id, equipment id or primary key. The column order in
 * INSERT and in TABLE_COLUMS is the contract between writing and reading, so a new column must be
 * added to both, to the bind indexes and to populateBean's cursor indexes.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.entity.enumer.ProblemaChiamata;
import it.codebase.byron.mobile.entity.enumer.StatoTuboAttinico;
import it.codebase.byron.mobile.entity.enumer.TipoAzione;

import java.util.Date;
import java.util.LinkedList;
import java.util.UUID;

public class DBManutenzioni {

    private static final String TABLE_NAME = "manutenzioni";
    /**
     * The column list leaves out id, so bind index n here matches cursor index n in TABLE_COLUMS:
     * azioneId is bind 1 and cursor 1, and lettoBarCodeInt is bind 19 and cursor 19.
     */
    private static final String INSERT = "insert into " + TABLE_NAME + " (azioneId, dotazioneBeneClienteSitoId, visitaId, stato, note_stato, quantita_infestante_rimosso, quantita_esca," +
            "infestante, quantita_scaricata, prodotto_usato_id,percentuale_monit, data, uuid, note_azione,estendiAzione,lotto,statoTuboAttinico,percentuale_monitVolatili,lettoBarCodeInt) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?)";
    /**
     * Clears the flag on all rows of one equipment item within one visit; the two parameters are
     * bound in that order, equipment first.
     */
    private static final String updateEstendiAzione = "update " + TABLE_NAME + " set  estendiAzione=0 " +
            "where dotazioneBeneClienteSitoId = ? and visitaId=?";
    /**
     * Marks every row of one equipment item within one visit as read by barcode, using the same
     * parameter order as the statement above.
     */
    private static final String segnaLetteBarcode = "update " + TABLE_NAME + " set  lettoBarCodeInt=1 " +
            "where dotazioneBeneClienteSitoId = ? and visitaId=?";
    /**
     * Read order used by populateBean's positional getters: index 0 is id, followed by the same
     * order as the INSERT columns.
     */
    private static String[] TABLE_COLUMS = {"id", "azioneId", "dotazioneBeneClienteSitoId", "visitaId",
            "stato", "note_stato", "quantita_infestante_rimosso", "quantita_esca",
            "infestante", "quantita_scaricata", "prodotto_usato_id", "percentuale_monit",
            "data", "uuid", "note_azione", "estendiAzione", "lotto", "statoTuboAttinico","percentuale_monitVolatili",
            "lettoBarCodeInt"};
    private SQLiteDatabase db;
    /**
     * Compiled once per instance and reused by every insert call.
     */
    private SQLiteStatement insertStmt;
    private SQLiteStatement updateEstendiAzioneStmt;
    private SQLiteStatement segnaLetteBarcodeStmt;
    private Context context;
    /**
     * Helper DAOs built on the same db handle; populateBean uses them to resolve the foreign keys
     * into entities.
     */
    private DBAzioni dbAzioni;
    private DbDotazioneBeneClienteSito dbDotazioneBeneClienteSito;
    private DbProdotti dbProdotti;

    /**
     * Opens the writable database through the shared OpenHelper and compiles all three statements.
     * The Context is kept for deleteByManutenzioneId and for the TipoAzione query, which build
     * their own DAOs from it.
     */
    public DBManutenzioni(Context context) {
        super();
        this.context = context;
        OpenHelper openHelper = OpenHelper.getOpenHelper(context);
        this.db = openHelper.getWritableDatabase();
        this.insertStmt = this.db.compileStatement(INSERT);
        dbAzioni = new DBAzioni(db);
        dbProdotti = new DbProdotti(db);
        dbDotazioneBeneClienteSito = new DbDotazioneBeneClienteSito(db);
        updateEstendiAzioneStmt = this.db.compileStatement(updateEstendiAzione);
        segnaLetteBarcodeStmt = this.db.compileStatement(segnaLetteBarcode);
    }


    /**
     * Wraps an already open database. No Context is kept here, and only the insert statement is
     * compiled.
     */
    public DBManutenzioni(SQLiteDatabase db) {
        super();
        this.db = db;
        this.insertStmt = this.db.compileStatement(INSERT);
        dbAzioni = new DBAzioni(this.db);
        dbDotazioneBeneClienteSito = new DbDotazioneBeneClienteSito(this.db);
        dbProdotti = new DbProdotti(this.db);

    }

    /**
     * Removes every maintenance row of the equipment item, across all visits.
     */
    public void deleteBydotazioneBeneClienteSitoId(Long dotazioneBeneClienteSitoId) {
        db.delete(TABLE_NAME, "dotazioneBeneClienteSitoId=" + dotazioneBeneClienteSitoId, null);
    }

    public void updateEstendiAzione(Long dotazioneId, Long visitaId) {

        // The statement is shared between calls, so old bindings are cleared before the ids are
        // bound.
        updateEstendiAzioneStmt.clearBindings();
        updateEstendiAzioneStmt.bindLong(1, dotazioneId);
        updateEstendiAzioneStmt.bindLong(2, visitaId);
        updateEstendiAzioneStmt.execute();

    }


    /**
     * Convenience overload that stores the visit's id; visita must not be null.
     */
    public long insert(Manutenzione manutenzione, Visita visita) {
        return insert(manutenzione, visita.getId());
    }

    /**
     * Writes one row and returns the SQLite row ID from executeInsert. Optional references and
     * numbers become SQL NULL when absent. stato and note_azione go through bindString without a
     * null check, and bindString rejects null, so both are required, as is visitaId.
     */
    public long insert(Manutenzione manutenzione, Long visitaId) {
        // Clears leftovers from the previous call, so no slot can carry the last row's value.
        this.insertStmt.clearBindings();
        if (manutenzione.getAzione() != null)
            this.insertStmt.bindLong(1, manutenzione.getAzione().getId());
        else
            this.insertStmt.bindNull(1);
        if (manutenzione.getDotazioneBeneClienteSito() != null)
            this.insertStmt.bindLong(2, manutenzione.getDotazioneBeneClienteSito().getId());
        else
            this.insertStmt.bindNull(2);
        this.insertStmt.bindLong(3, visitaId);
        this.insertStmt.bindString(4, manutenzione.getStato());

        // A missing note is stored as an empty string rather than NULL, so readers get "" back for
        // it.
        this.insertStmt.bindString(5, manutenzione.getNote_stato() != null ? manutenzione.getNote_stato() : "");
        if (manutenzione.getQuantita_infestante_rimosso() != null)
            this.insertStmt.bindLong(6, manutenzione.getQuantita_infestante_rimosso());
        else
            this.insertStmt.bindNull(6);
        if (manutenzione.getQuantita_esca() != null)
            this.insertStmt.bindLong(7, manutenzione.getQuantita_esca());
        else
            this.insertStmt.bindNull(7);


        // The enum is stored as its text, and populateBean reads it back with
        // ProblemaChiamata.valueOf, so the stored text must stay a constant name.
        if (manutenzione.getInfestante() != null)
            this.insertStmt.bindString(8, manutenzione.getInfestante().toString());
        else
            this.insertStmt.bindNull(8);

        if (manutenzione.getQuantita_scaricata() != null)
            this.insertStmt.bindDouble(9, manutenzione.getQuantita_scaricata());
        else
            this.insertStmt.bindNull(9);
        if (manutenzione.getProdottoUsato() != null)
            this.insertStmt.bindLong(10, manutenzione.getProdottoUsato().getId());
        else
            this.insertStmt.bindNull(10);

        if (manutenzione.getPercentuale_monit() != null)
            this.insertStmt.bindString(11, manutenzione.getPercentuale_monit());
        else
            this.insertStmt.bindNull(11);


        // The data column is always set to the insert time in epoch milliseconds, never to a value
        // taken from the entity.
        this.insertStmt.bindLong(12, new Date().getTime());
        // A fresh UUID is generated on every insert and written back into the passed entity,
        // replacing any earlier uuid, so the caller ends up holding the stored value.
        manutenzione.setUuid(UUID.randomUUID().toString());
        this.insertStmt.bindString(13, manutenzione.getUuid());
        this.insertStmt.bindString(14, manutenzione.getNote_azione());

        // The boolean is stored as 1 or 0; populateBean treats any value above 0 as true.
        this.insertStmt.bindLong(15, manutenzione.getEstendiAzione() ? 1 : 0);

        if (manutenzione.getLotto() != null)
            this.insertStmt.bindString(16, manutenzione.getLotto());
        else this.insertStmt.bindNull(16);


        // Stored as text and decoded with StatoTuboAttinico.valueOf on read.
        if (manutenzione.getStatoTuboAttinico() != null)
            this.insertStmt.bindString(17, manutenzione.getStatoTuboAttinico().toString());
        else
            this.insertStmt.bindNull(17);

        if (manutenzione.getPercentuale_monitVolatili() != null)
            this.insertStmt.bindString(18, manutenzione.getPercentuale_monitVolatili());
        else
            this.insertStmt.bindNull(18);

        if (manutenzione.getLettoBarCodeInt() != null)
            this.insertStmt.bindLong(19, manutenzione.getLettoBarCodeInt());
        else
            this.insertStmt.bindNull(19);

        return this.insertStmt.executeInsert();
    }


    public void deleteAll() {
        this.db.delete(TABLE_NAME, null, null);
    }

    public void deleteByVisitaId(Long visitaId) {
        this.db.delete(TABLE_NAME, "visitaId=" + visitaId, null);
    }

    /**
     * Deletes rows whose visitaId is strictly lower than da. For example, with da = 100, visit 99
     * is removed and visit 100 is kept.
     */
    public void deleteByVisitaSitoIdDa(Long da) {
        this.db.delete(TABLE_NAME, "visitaId < " + da, null);
    }

    /**
     * Deletes one row by primary key, then reads the company record to decide whether to set the
     * flag.
     */
    public void deleteByManutenzioneId(Long manutenzioneId) {
        this.db.delete(TABLE_NAME, "id=" + manutenzioneId, null);

        //segnala che il formulario rifiuti va rigenerato
        DBAzienda dbAzienda = new DBAzienda(context);
        Azienda azienda = dbAzienda.selectAzienda();
        // Only an explicit value of 1 sets the flag; null or any other value leaves the
        // preferences untouched.
        if (azienda.getGeneraFormularioRifiuti() != null && azienda.getGeneraFormularioRifiuti() == 1) {
            // The flag is written to the private preference file MyPrefsFile under the key
            // rigeneraFormulario.
            SharedPreferences settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("rigeneraFormulario", true);
            editor.commit();
            editor.apply();
        }
    }

    /**
     * Returns null when no row has this id. Unlike the list queries, a row that fails to map
     * reaches the caller as MioErrore, and the finally block closes the cursor on both paths.
     */
    public Manutenzione selectById(Long id) throws MioErrore {
        Cursor c = this.db.query(TABLE_NAME, TABLE_COLUMS, "id=" + id, null, null, null, null);
        Manutenzione manutenzione = null;
        try {
            if (c.moveToFirst()) {
                manutenzione = populateBean(c);
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return manutenzione;
    }

    /**
     * Returns every row of the visit with its Azione, equipment and product loaded, or an empty
     * list when nothing matches. A row that populateBean cannot map is logged and left out, so the
     * list can be shorter than the row count.
     */
    public LinkedList<Manutenzione> selectByVisitaId(Long visitaId) {
        LinkedList<Manutenzione> lista = new LinkedList<Manutenzione>();
        Cursor c = this.db.query(TABLE_NAME, TABLE_COLUMS, "visitaId=" + visitaId, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                Manutenzione manutenzione = null;
                try {
                    manutenzione = populateBean(c);
                    lista.add(manutenzione);
                } catch (MioErrore mioErrore) {
                    mioErrore.printStackTrace();
                }

            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return lista;
    }


    /**
     * Returns the first matching row, or null. A mapping failure is logged and also yields null.
     */
    public Manutenzione selectByPosizioneGpsId(Long posizioneGpsId) {
        Cursor c = this.db.query(TABLE_NAME, TABLE_COLUMS, "posizioneGpsId=" + posizioneGpsId, null, null, null, null);
        Manutenzione manutenzione = null;
        if (c.moveToFirst()) {
            try {
                manutenzione = populateBean(c);
            } catch (MioErrore mioErrore) {
                mioErrore.printStackTrace();
            }
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }
        return manutenzione;
    }


    /**
     * Selects only rows that reference a product. Passing true skips the Azione and equipment
     * lookups, so each row carries just its own columns and the product.
     */
    public LinkedList<Manutenzione> selectByVisitaIdProdotto(Long visitaId, boolean populateAzioneE_dotazione) {
        LinkedList<Manutenzione> lista = new LinkedList<Manutenzione>();
        Cursor c = this.db.query(TABLE_NAME, TABLE_COLUMS, "visitaId=" + visitaId + " and prodotto_usato_id is not null", null, null, null, null);
        if (c.moveToFirst()) {
            do {
                Manutenzione manutenzione = null;
                try {
                    manutenzione = populateBean(c, populateAzioneE_dotazione);
                    lista.add(manutenzione);
                } catch (MioErrore mioErrore) {
                    mioErrore.printStackTrace();
                }

            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return lista;
    }

    /**
     * Returns the rows of one visit that used one specific product, fully populated.
     */
    public LinkedList<Manutenzione> selectByVisitaIdAndProdottoId(Long visitaId, Long prodottoId) {
        LinkedList<Manutenzione> lista = new LinkedList<Manutenzione>();
        Cursor c = this.db.query(TABLE_NAME, TABLE_COLUMS, "visitaId=" + visitaId + " and prodotto_usato_id ="
                + prodottoId, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                Manutenzione manutenzione = null;
                try {
                    manutenzione = populateBean(c);
                    lista.add(manutenzione);
                } catch (MioErrore mioErrore) {
                    mioErrore.printStackTrace();
                }

            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return lista;
    }

    /**
     * Returns all rows of the equipment item across every visit. Here a row that fails to map is
     * dropped without any log.
     */
    public LinkedList<Manutenzione> selectByDotazioneId(Long dotazioneId) {
        LinkedList<Manutenzione> lista = new LinkedList<Manutenzione>();
        Cursor c = this.db.query(TABLE_NAME, TABLE_COLUMS, "dotazioneBeneClienteSitoId=" + dotazioneId, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                Manutenzione manutenzione = null;
                try {
                    manutenzione = populateBean(c);
                    lista.add(manutenzione);
                } catch (MioErrore mioErrore) {

                }
            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return lista;
    }

    /**
     * Narrows the same equipment lookup to a single visit.
     */
    public LinkedList<Manutenzione> selectByDotazioneId(Long dotazioneId, Long visitaId) {
        LinkedList<Manutenzione> lista = new LinkedList<Manutenzione>();
        Cursor c = this.db.query(TABLE_NAME, TABLE_COLUMS, "dotazioneBeneClienteSitoId=" + dotazioneId + " and visitaId=" + visitaId, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                Manutenzione manutenzione = null;
                try {
                    manutenzione = populateBean(c);
                    lista.add(manutenzione);
                } catch (MioErrore mioErrore) {
                    mioErrore.printStackTrace();
                }
            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return lista;
    }

    public LinkedList<Manutenzione> selectByDotazioneId(Long dotazioneId, Long visitaId, TipoAzione tipoAzioneId) {
        LinkedList<Manutenzione> lista = new LinkedList<Manutenzione>();


        // The enum is first resolved to its Azione row through a DAO built from the Context. That
        // row's id becomes the azioneId filter, so the query needs such a row to exist.
        DBAzioni dbAzioni = new DBAzioni(context);
        Azione tipoAzione = dbAzioni.selectByTipoAzione(tipoAzioneId);


        Cursor c = this.db.query(TABLE_NAME, TABLE_COLUMS, "dotazioneBeneClienteSitoId=" + dotazioneId + " and visitaId="
                + visitaId + " and azioneId=" + tipoAzione.getId(), null, null, null, null);
        if (c.moveToFirst()) {
            do {
                Manutenzione manutenzione = null;
                try {
                    manutenzione = populateBean(c);
                    lista.add(manutenzione);
                } catch (MioErrore mioErrore) {
                    mioErrore.printStackTrace();
                }
            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return lista;
    }

    public LinkedList<Manutenzione> selectByDotazioneIdMon(Long dotazioneId, Long visitaId, String tipoMoni) {
        LinkedList<Manutenzione> lista = new LinkedList<Manutenzione>();
        // tipoMoni is bound as a parameter and wrapped in %, so it matches anywhere inside
        // percentuale_monit: for example, "ab" matches "xaby". SQLite LIKE is case-insensitive for
        // ASCII letters, and any % or _ inside tipoMoni acts as a wildcard.
        Cursor c = this.db.query(TABLE_NAME, TABLE_COLUMS, "dotazioneBeneClienteSitoId=" + dotazioneId + " and visitaId="
                + visitaId + " and percentuale_monit like ?", new String[]{"%" + tipoMoni + "%"}, null, null, null);
        if (c.moveToFirst()) {
            do {
                Manutenzione manutenzione = null;
                try {
                    manutenzione = populateBean(c);
                    lista.add(manutenzione);
                } catch (MioErrore mioErrore) {
                    mioErrore.printStackTrace();
                }
            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return lista;
    }


    /**
     * The default mapping loads the linked Azione and equipment.
     */
    private Manutenzione populateBean(Cursor c) throws MioErrore {
        return populateBean(c, false);
    }

    /**
     * Maps the current cursor row using TABLE_COLUMS positions. Any exception, including a failed
     * enum valueOf or a lookup error, is logged and rethrown as MioErrore, which is how the list
     * methods know to skip the row.
     */
    private Manutenzione populateBean(Cursor c, boolean populateAzioneE_dotazione) throws MioErrore {

        try {
            Manutenzione manutenzione = new Manutenzione();
            manutenzione.setId(Long.valueOf(c.getLong(0)));

            Long idAzione = Long.valueOf(c.getLong(1));

            // When true, neither the Azione nor the equipment is loaded, and the entity leaves
            // both unset.
            if (populateAzioneE_dotazione) {
            } else {
                Azione azione = dbAzioni.selectById(idAzione);
                // If the action id has no row in the Azione table, the entity gets an Azione built
                // by fromDefault that carries only a type, so the type checks below can still
                // match.
                if (azione == null) {
                    azione = fromDefault(idAzione);
                }
                manutenzione.setAzione(azione);
            }

            Long dotazioneId = (Long) Long.valueOf(c.getLong(2));

            if (!populateAzioneE_dotazione) {
                manutenzione.setDotazioneBeneClienteSito(dbDotazioneBeneClienteSito.selectById(dotazioneId));
            }


            manutenzione.setId(c.getLong(0));
            manutenzione.setStato(c.getString(4));
            manutenzione.setNote_stato(c.getString(5));
            manutenzione.setQuantita_infestante_rimosso(c.getInt(6));
            // quantita_esca is read only for Rilievo_Esca_Consumata and Rilievo_Esca_Deteriorata.
            // For any other type, or when no Azione was loaded (as with populateAzioneE_dotazione
            // true), it stays null even if the column holds a value.
            manutenzione.setQuantita_esca(null);
            if (manutenzione.getAzione() != null) {
                if (manutenzione.getAzione().getTipo_azione() != null) {
                    if (manutenzione.getAzione().getTipo_azione().equals(TipoAzione.Rilievo_Esca_Consumata) ||
                            manutenzione.getAzione().getTipo_azione().equals(TipoAzione.Rilievo_Esca_Deteriorata)) {
                        manutenzione.setQuantita_esca(c.getInt(7));
                    }

                }


            }
            // NULL and empty text both leave infestante unset. Any other text must name a
            // ProblemaChiamata constant, or the row fails to map.
            if (c.getString(8) != null && c.getString(8).length() > 0) {
                manutenzione.setInfestante(ProblemaChiamata.valueOf(c.getString(8)));
            }
            manutenzione.setQuantita_scaricata(c.getDouble(9));
            // The product is resolved through DbProdotti only when the foreign key is not NULL.
            if (!c.isNull(10)) {


                Long id = (Long) c.getLong(10);

                manutenzione.setProdottoUsato(dbProdotti.selectById(id));

            }

            if (!c.isNull(11)) {
                manutenzione.setPercentuale_monit(c.getString(11));
            }
            if (!c.isNull(12)) {
                // Turns the stored epoch milliseconds back into a Date.
                manutenzione.setData(new Date(c.getLong(12)));
            }
            manutenzione.setUuid(c.getString(13));
            manutenzione.setNote_azione(c.getString(14));
            int estendiazioneInt = c.getInt(15);
            manutenzione.setEstendiAzione(estendiazioneInt > 0 ? true : false);

            manutenzione.setLotto(c.getString(16));

            // Uses the same name-based enum decoding as infestante, except that empty text is not
            // skipped here and would fail the row.
            if (c.getString(17) != null)
                manutenzione.setStatoTuboAttinico(StatoTuboAttinico.valueOf(c.getString(17)));

            if (c.getString(18) != null)
                manutenzione.setPercentuale_monitVolatili(c.getString(18));

            manutenzione.setLettoBarCodeInt(c.getLong(19));


            return manutenzione;

        } catch (Exception e) {
            e.printStackTrace();
            throw new MioErrore();
        }
    }

    //azione con il solo tipo, ricavato dall'id, quando l'azione non si trova nel db
    private Azione fromDefault(Long idAzione) {
        // Maps an action id to a TipoAzione by its position in declaration order: id 3 gives
        // values()[8], and id 6 gives values()[0]. Ids without a branch, such as 7 or 10, leave
        // the type null. Reordering or inserting constants in TipoAzione changes these results.
        TipoAzione[] values = TipoAzione.values();


        TipoAzione tipo_azione = null;

        if (idAzione == 1) {
            tipo_azione = values[2];
        }
        if (idAzione == 2) {
            tipo_azione = values[5];
        }
        if (idAzione == 3) {
            tipo_azione = values[8];
        }
        if (idAzione == 4) {
            tipo_azione = values[3];
        }
        if (idAzione == 5) {
            tipo_azione = values[4];
        }
        if (idAzione == 6) {
            tipo_azione = values[0];
        }

        if (idAzione == 15) {
            tipo_azione = values[15];
        }
        if (idAzione == 8) {
            tipo_azione = values[6];
        }
        if (idAzione == 9) {
            tipo_azione = values[7];
        }
        if (idAzione == 16) {
            tipo_azione = values[16];
        }

        if (idAzione == 11) {
            tipo_azione = values[10];
        }
        if (idAzione == 12) {
            tipo_azione = values[11];
        }
        if (idAzione == 13) {
            tipo_azione = values[12];
        }

        if (idAzione == 14) {
            tipo_azione = values[13];
        }

        if (idAzione == 17) {
            tipo_azione = values[17];
        }

        if (idAzione == 18) {
            tipo_azione = values[18];
        }

        if (idAzione == 19) {
            tipo_azione = values[19];
        }

        if (idAzione == 20) {
            tipo_azione = values[20];
        }


        // The returned Azione has no id or other fields set, only the type.
        Azione ret = new Azione();
        ret.setTipo_azione(tipo_azione);

        return ret;
    }


    /**
     * Uses the barcode statement compiled by the Context constructor, clearing earlier bindings
     * first.
     */
    public void segnaLetteBarCode(long dotazioneId, long visitaId) {

        segnaLetteBarcodeStmt.clearBindings();
        segnaLetteBarcodeStmt.bindLong(1, dotazioneId);
        segnaLetteBarcodeStmt.bindLong(2, visitaId);
        segnaLetteBarcodeStmt.execute();

    }

    /**
     * Returns the same handle that the helper DAOs were built on.
     */
    public SQLiteDatabase getDb() {

        return db;
    }
}
