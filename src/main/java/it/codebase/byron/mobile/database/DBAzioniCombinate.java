/*
 * Persists combined actions: a header row in "AzioniCombinate" (id, description), its lines
 * through DBLineeAzioniCombinate, and links to equipment in the join table
 * "AzioniCombinate_Attrezzature". insert writes the lines inside a transaction on the lines
 * helper's database, then one join row per equipment, then the header itself. Readers rebuild each
 * header and attach its lines by asking DBLineeAzioniCombinate for that header's id, using the
 * stored Context to build that helper. deleteAll clears headers, all lines and all links together.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.AzioneCombinata;
import it.codebase.byron.mobile.entity.LineaAzioneCombinata;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DBAzioniCombinate {

    /**
     * Header insert, reused across calls.
     */
    private SQLiteStatement insertStmt;
    /**
     * Join-table insert, compiled only by the Context constructor.
     */
    private SQLiteStatement insertStmtMANY;
    private final static String TABLE_NAME = "AzioniCombinate";
    private final static String TABLE_NAME_MANY = "AzioniCombinate_Attrezzature";

    private final static String INSERT
            = "insert into " + TABLE_NAME + " values (?, ?)";

    /**
     * Three columns; insert binds the first as NULL and fills the other two with the
     * combined-action id and the equipment id.
     */
    private final static String INSERT_MANY
            = "insert into " + TABLE_NAME_MANY + " values (?, ?, ?)";

    private static String[] TABLE_COLUMS
            = {"id", "descrizione"};

    private Context context;
    private SQLiteDatabase db;

    /**
     * Keeps the Context because insert, deleteAll and every reader build a DBLineeAzioniCombinate
     * from it.
     */
    public DBAzioniCombinate(Context context) {
        this.context = context;
        OpenHelper openHelper = OpenHelper.getOpenHelper(context);
        this.db = openHelper.getWritableDatabase();
        this.insertStmt = this.db.compileStatement(INSERT);
        this.insertStmtMANY = this.db.compileStatement(INSERT_MANY);
    }

    /**
     * Only the header insert is compiled and no Context is stored on this path.
     */
    public DBAzioniCombinate(SQLiteDatabase database) {
        this.db = database;
        this.insertStmt = this.db.compileStatement(INSERT);
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Header values are bound first but executed last, after the lines and join rows; the return
     * value is the header's row id from that final executeInsert.
     */
    public long insert(AzioneCombinata combinata) {

        this.insertStmt.clearBindings();

        this.insertStmt.bindLong(1, combinata.getId());
        this.insertStmt.bindString(2, combinata.getDescrizione());

        // prendo le linee delle azioni della combinata e le inserisco
        DBLineeAzioniCombinate dbLineeCombinate = new DBLineeAzioniCombinate(context);
        // Lines are written in one transaction on the lines helper's database: if any insert
        // throws, setTransactionSuccessful is skipped and endTransaction rolls all lines back.
        // Join rows and the header are outside this transaction.
        dbLineeCombinate.getDb().beginTransaction();
        try {
        
        for (LineaAzioneCombinata l : combinata.getLinee()) {

            Log.e("DEBUG","INSERISCO " + l.getId() );
            dbLineeCombinate.insert(l, combinata.getId());
        }
        
        dbLineeCombinate.getDb().setTransactionSuccessful();
        } finally {
            dbLineeCombinate.getDb().endTransaction();
        }

        //salvo le relazioni con gli id di azione combinata e attrezzatura
        for (Attrezzatura att : combinata.getAttrezzatura()) {
            // Cleared on each pass so every equipment gets its own row; two equipment items give
            // two join rows.
            this.insertStmtMANY.clearBindings();
            this.insertStmtMANY.bindNull(1);
            this.insertStmtMANY.bindLong(2, combinata.getId());
            this.insertStmtMANY.bindLong(3, att.getId());
            this.insertStmtMANY.executeInsert();

        }
        return this.insertStmt.executeInsert();
    }

    /**
     * Clears three stores: headers here, every line through the lines helper, then every equipment
     * link.
     */
    public void deleteAll() {
        this.db.delete(TABLE_NAME, null, null);
               
        //cancello anche le linee
        DBLineeAzioniCombinate dbLinee = new  DBLineeAzioniCombinate(context) ;
        dbLinee.deleteAll();
        // e le relazioni con le attrezzature
        this.db.delete(TABLE_NAME_MANY, null, null);
    }

    /**
     * Each header triggers its own lines query through a new DBLineeAzioniCombinate, so N headers
     * cost N + 1 queries.
     */
    public LinkedList<AzioneCombinata> selectAll() {

        LinkedList<AzioneCombinata> combinate = new LinkedList<AzioneCombinata>();

        Cursor cursor
                = this.db.query(TABLE_NAME, TABLE_COLUMS, //select
                        null, // where
                        null,
                        null,
                        null,
                        null);

        // An empty table returns an empty list without touching the lines helper.
        if (cursor.moveToFirst()) {
            do {
                AzioneCombinata azioneCombinata = new AzioneCombinata();
                azioneCombinata.setId((long) cursor.getInt(0));
                azioneCombinata.setDescrizione(cursor.getString(1));
                combinate.add(azioneCombinata);

                // cerco le linee della combinata
                DBLineeAzioniCombinate dbLinee = new DBLineeAzioniCombinate(context);
                LinkedList<LineaAzioneCombinata> linee = dbLinee.selectByAzioneId(azioneCombinata.getId());
                azioneCombinata.setLinee(linee);
            } while (cursor.moveToNext());

        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return combinate;
    }

    /**
     * Returns a blank AzioneCombinata when no header matches; lines are loaded only when one is
     * found.
     */
    public AzioneCombinata selectById(Long idAzione) {

        Cursor cursor
                = this.db.query(TABLE_NAME, TABLE_COLUMS, //select
                        " id = " + idAzione, // where
                        null,
                        null,
                        null,
                        null);
        AzioneCombinata azioneCombinata = new AzioneCombinata();
        if (cursor.moveToFirst()) {
            
            azioneCombinata.setId((long) cursor.getInt(0));
            azioneCombinata.setDescrizione(cursor.getString(1));
           
            // cerco le linee della combinata
                DBLineeAzioniCombinate dbLinee = new DBLineeAzioniCombinate(context);
                LinkedList<LineaAzioneCombinata> linee = dbLinee.selectByAzioneId(azioneCombinata.getId());
                azioneCombinata.setLinee(linee);
  

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return azioneCombinata;
    }
    
    /**
     * Joins headers to the link table to keep only those linked to idAtt. Columns 0 and 1 of
     * AzioniCombinate.* are read as id and description, relying on that table's column order. A
     * pair linked twice returns the header twice.
     */
    public List <AzioneCombinata> selectByAttId(Long idAtt){
        
        List <AzioneCombinata> azioni = new ArrayList <AzioneCombinata>();
        String query = "select AzioniCombinate.* from AzioniCombinate " +
                 "inner join AzioniCombinate_Attrezzature " +
                 "on AzioniCombinate.id=AzioniCombinate_Attrezzature.azione_id " +
                 "where AzioniCombinate_Attrezzature.attrezzatura_id=" + idAtt;
        
         Cursor cursor = this.db.rawQuery (query, null);
         
         // Logs the full SQL text at error level.
         Log.e("DEBUG",query);
        
        if (cursor.moveToFirst()) {
            do {
                AzioneCombinata azioneCombinata = new AzioneCombinata();
                azioneCombinata.setId((long) cursor.getInt(0));
                azioneCombinata.setDescrizione(cursor.getString(1));
                azioni.add(azioneCombinata);

                // cerco le linee della combinata
                DBLineeAzioniCombinate dbLinee = new DBLineeAzioniCombinate(context);
                LinkedList<LineaAzioneCombinata> linee = dbLinee.selectByAzioneId(azioneCombinata.getId());
                azioneCombinata.setLinee(linee);
            } while (cursor.moveToNext());

        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        
        return azioni;
        
    }

}
