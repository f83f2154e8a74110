/*
 * Stores and reads action rows (id, action type text, equipment id) in the "azioni" SQLite table,
 * turning each row back into an Azione by parsing the type name into TipoAzione. Construction
 * opens the database and compiles one insert statement that insert rebinds on every call. Each
 * reader runs a query, walks the cursor, closes it and returns the objects. selectByAttrezzatura
 * can merge the stored actions with three in-memory system actions from selectAzioniSistema, then
 * sorts the result with OrdinaAzione.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.enumer.TipoAzione;
import it.codebase.byron.mobile.util.OrdinaAzione;

import java.util.Collections;
import java.util.LinkedList;

public class DBAzioni {
   
   
   /**
    * Compiled once per instance and reused; insert clears its bindings first so values from a
    * previous call never carry over.
    */
   private SQLiteStatement insertStmt;
   private final static String TABLE_NAME="azioni";
   
   
   /**
    * Positional insert, so the three placeholders must follow the table's column order: id,
    * tipo_azione, attrezzaturaId.
    */
   private final static String INSERT=
           "insert into " + TABLE_NAME + " values (?, ?, ?)";
   
   /**
    * Readers access columns by index, so 0 is id and 1 is the type text in this projection.
    */
   private static String[] TABLE_COLUMS = 
                         {"id","tipo_azione", "attrezzaturaId"};
   
   private Context context;
   private SQLiteDatabase db;
   
   
   /**
    * Opens a writable database through OpenHelper and compiles the insert, so the instance can
    * write right after construction.
    */
   public DBAzioni(Context context){
        this.context = context;
        OpenHelper openHelper = OpenHelper.getOpenHelper(context);
        this.db = openHelper.getWritableDatabase();
        this.insertStmt = this.db.compileStatement(INSERT);
   }
   
   /**
    * Works on a database handle the caller already holds instead of going through OpenHelper.
    */
   public DBAzioni(SQLiteDatabase database){
        this.db = database;
        this.insertStmt = this.db.compileStatement(INSERT);
   }
   
    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * The type is stored as its toString() text and read back with TipoAzione.valueOf, so the two
     * must round-trip. bindLong takes a primitive, so a null id or attrezzaturaId fails on
     * unboxing. Returns the new row id, or -1 when SQLite inserts no row.
     */
    public long insert(Long id, TipoAzione tipo_azione,Long attrezzaturaId) {
      this.insertStmt.clearBindings();
     
      this.insertStmt.bindLong(1, id);
      this.insertStmt.bindString(2, tipo_azione.toString());
      this.insertStmt.bindLong(3, attrezzaturaId);
           
      return this.insertStmt.executeInsert();
   }
   
   /**
    * No where clause, so every stored row is removed; system actions are never stored and are
    * unaffected.
    */
   public void deleteAll() {
      this.db.delete(TABLE_NAME, null, null);
   }
   
    /**
     * No ORDER BY, so rows come back in database order; only id and type are filled,
     * attrezzaturaId is not read.
     */
    public LinkedList <Azione> selectAll() {

        LinkedList<Azione> azioni = new LinkedList<Azione>();
        
        Cursor cursor
                = this.db.query(TABLE_NAME, TABLE_COLUMS, //select
                        null, // where
                        null,
                        null,
                        null,
                        null);

        // moveToFirst returns false on an empty table, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                Azione a = new Azione();
                a.setId(Long.valueOf(cursor.getInt(0)));
                // valueOf throws IllegalArgumentException if the stored text is not a TipoAzione
                // constant name.
                a.setTipo_azione(TipoAzione.valueOf(cursor.getString(1)));
                azioni.add(a);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return azioni;

    }
    
    /**
     * When no row matches, the returned Azione is the blank new object rather than null, so
     * callers tell "not found" from an unset id.
     */
    public Azione  selectById(Long idAzione) {

      
        Cursor cursor
                = this.db.query(TABLE_NAME, TABLE_COLUMS, //select
                        " id = " + idAzione, // where
                        null,
                        null,
                        null,
                        null);

           Azione a = new Azione();
        // Only the first matching row is read.
        if (cursor.moveToFirst()) {
            a.setId(Long.valueOf(cursor.getInt(0)));
            a.setTipo_azione(TipoAzione.valueOf(cursor.getString(1)));           
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return a;
    }   

    
    /**
     * Matches on the exact stored type text and returns only the first match; a blank Azione if
     * none.
     */
    public Azione  selectByTipoAzione(TipoAzione ta) {
        
      
        Cursor cursor
                = this.db.query(TABLE_NAME, TABLE_COLUMS, //select
                        " tipo_azione = '" + ta.toString() + "'", // where
                        null,
                        null,
                        null,
                        null);

           Azione a = new Azione();
        if (cursor.moveToFirst()) {
            a.setId(Long.valueOf(cursor.getInt(0)));
            a.setTipo_azione(TipoAzione.valueOf(cursor.getString(1)));           
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return a;
    }
    
    
    /**
     * Passes false, so system actions are included.
     */
    public LinkedList <Azione>  selectByAttrezzatura(Long id_attrezzatura) {
       return  selectByAttrezzatura(id_attrezzatura, false);
    }
    
    /**
     * Example: equipment 7 with two stored actions and soloAzioniReali false yields 2 + 3 = 5
     * entries, sorted by OrdinaAzione.
     */
    public LinkedList <Azione>  selectByAttrezzatura(Long id_attrezzatura, Boolean soloAzioniReali) {

        LinkedList<Azione> azioni = new LinkedList<Azione>();
        
        Cursor cursor
                = this.db.query(TABLE_NAME, TABLE_COLUMS, //select
                        " attrezzaturaId  = " + id_attrezzatura, // where
                        null,
                        null,
                        null,
                        null);

        if (cursor.moveToFirst()) {
            do {
                Azione a = new Azione();
                a.setId(Long.valueOf(cursor.getInt(0)));
                a.setTipo_azione(TipoAzione.valueOf(cursor.getString(1)));
                azioni.add(a);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        
        // A null soloAzioniReali fails here on unboxing; true returns only the stored rows.
        if(!soloAzioniReali){
            //  aggiungo anche le azioni di sistema
             azioni.addAll(this.selectAzioniSistema());
             
        }
        
        // ordino per tipo azione 
         Collections.sort(azioni, new OrdinaAzione());
         
        // The count is taken after the merge, so it includes system actions.
        System.out.println("Trovate azioni n " + azioni.size());
         Log.d("database", "Trovate azioni n " + azioni.size());
                 
        return azioni;

    }
    
    
       /* per la gestione del codice a barre , scatto foto e gps*/
   public  LinkedList <Azione> selectAzioniSistema() {
       
       // Built fresh on every call and never written to the table; negative ids -1 (barcode), -2
       // (photo) and -3 (GPS) mark them.
       LinkedList <Azione> azioni = new LinkedList<Azione>();
       
       Azione barCode = new Azione();
       barCode.setId(-1L);
       barCode.setTipo_azione(TipoAzione.assegnaBarCode);
       azioni.add(barCode);
       
       Azione foto = new Azione();
       foto.setId(-2L);
       foto.setTipo_azione(TipoAzione.scattaFoto);
       azioni.add(foto);
       
       Azione gps = new Azione();
       gps.setId(-3L);
       gps.setTipo_azione(TipoAzione.coordGPS);
       azioni.add(gps);
       
        // ordino per tipo azione 
         Collections.sort(azioni, new OrdinaAzione());
       
       
       // Returned in OrdinaAzione order, not in the order they were added.
       return azioni;
    }
    
  
}
