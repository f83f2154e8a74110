/*
 * Maps rows of the "clienti" table to ClienteFornitore objects: id, piva, name, address, city,
 * cap, province, phone, mobile, a flag stored as 0/1 and an override number. insert binds all
 * eleven columns through one compiled statement, turning null strings into SQL NULL and a null
 * flag or override into 0. Every reader projects the same eleven columns in TABLE_COLUMS order and
 * rebuilds the Boolean flag from the stored integer. sitiContainsdByDescrizione starts from sites
 * found by name through DbSiti and loads each site's owning client.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.Sito;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DBClienti {
   
   
   private SQLiteStatement insertStmt;
   private final static String TABLE_NAME="clienti";
   
   
   /**
    * Eleven positional placeholders, matching the table's column order used in TABLE_COLUMS.
    */
   private final static String INSERT=
           "insert into " + TABLE_NAME + 
           " values (?, ?, ?, ?, ?, ?, ?, ?,?,?,?)";
   
   /**
    * Readers use these positions: 0 id, 1 to 8 text fields, 9 the 0/1 flag, 10 the override value.
    */
   private static String[] TABLE_COLUMS = 
                         {"id", "piva", "ragione_sociale",
                          "indirizzo", "citta",
                          "cap", "provincia",
                          "telefono", "cellulare","richiestaAutorizzazioneServiziStraordinariInt", "bloccoEstensioneOverride"};
   
   private Context context;
   private SQLiteDatabase db;
   /**
    * Set only by the Context constructor; sitiContainsdByDescrizione needs it.
    */
   private DbSiti dbSiti;
   
   
   public DBClienti(Context context){
        this.context = context;
        OpenHelper openHelper = OpenHelper.getOpenHelper(context);
        this.db = openHelper.getWritableDatabase();
        this.insertStmt = this.db.compileStatement(INSERT);
        this.dbSiti = new DbSiti(context);
        
   }
   
   public DBClienti(SQLiteDatabase database){
        this.db = database;
        this.insertStmt = this.db.compileStatement(INSERT);
        
   }
   
    public SQLiteDatabase getDb() {
        return db;
    }
    
    /**
     * Removes the row whose id equals the given value; no match deletes nothing.
     */
    public void deleteById(Long id){
         this.db.delete(TABLE_NAME, "id="+ id, null);
    }

    /**
     * The second argument is stored in the piva column and read back as piva.
     */
    public long insert(Long id, String codice_fiscale, String ragione_sociale,
            String indirizzo, String citta, String cap, String provincia, String telefono,String cellulare, 
            Boolean richiestaAutorizzazioneServiziStraordinari,Long bloccoEstensioneOverride  ) {

        // Clears every placeholder so no value from a previous client is reused.
        this.insertStmt.clearBindings();

        // A null id fails on unboxing, since bindLong takes a primitive.
        this.insertStmt.bindLong(1, id);
        // binda sends a null string as SQL NULL rather than failing in bindString.
        binda(2,codice_fiscale);
        binda(3,ragione_sociale);
        binda(4,indirizzo);
        binda(5,citta);
        binda(6,cap);
        binda(7,provincia);
        binda(8,telefono);
        binda(9,cellulare);
        
        // booleano salvato come 1/0
        if(richiestaAutorizzazioneServiziStraordinari != null && richiestaAutorizzazioneServiziStraordinari){
            // Only Boolean.TRUE stores 1; both null and false store 0.
            this.insertStmt.bindLong(10, 1L);
        }
        else{
            this.insertStmt.bindLong(10, 0L);
        }
         
        // A null override is stored as 0, so a later read cannot tell null apart from 0.
        if(bloccoEstensioneOverride != null ){
             this.insertStmt.bindLong(11, bloccoEstensioneOverride);
        } else {
             this.insertStmt.bindLong(11, 0L);
        }
        
        // Returns the new row id, or -1 when SQLite inserts no row.
        return this.insertStmt.executeInsert();
    }
    
    /**
     * Writes into insertStmt, so it is only useful between clearBindings and executeInsert inside
     * insert.
     */
    public void binda(int indice, String valore){
        if(valore != null){
            this.insertStmt.bindString(indice,valore);
        }
        else{
             this.insertStmt.bindNull(indice);
        }
    }
   
   public void deleteAll() {
      this.db.delete(TABLE_NAME, null, null);
   }
   
    
    /**
     * Returns a blank ClienteFornitore rather than null when no row has this id.
     */
    public ClienteFornitore  selectById(Long id) {

        Cursor cursor
                = this.db.query(TABLE_NAME, TABLE_COLUMS, //select
                        "id=" + id, // where
                        null,
                        null,
                        null,
                        null);
        
        ClienteFornitore cliente = new ClienteFornitore();
        if (cursor.moveToFirst()) {
            
            cliente.setId(Long.valueOf(cursor.getInt(0)));
            cliente.setPiva(cursor.getString(1));
            cliente.setRagione_sociale(cursor.getString(2));
            cliente.setIndirizzo(cursor.getString(3));
            cliente.setCitta(cursor.getString(4));
            cliente.setCap(cursor.getString(5));
            cliente.setProvincia(cursor.getString(6));
            cliente.setTelefono(cursor.getString(7));
            cliente.setCellulare(cursor.getString(8));
            // The flag is true only when the stored value is exactly 1: 1 gives true, while 0 or
            // any other number such as 2 gives false.
            cliente.setRichiestaAutorizzazioneServiziStraordinariInt(cursor.getLong(9));
            
            if(cliente.getRichiestaAutorizzazioneServiziStraordinariInt() !=null && cliente.getRichiestaAutorizzazioneServiziStraordinariInt() == 1)
                cliente.setRichiestaAutorizzazioneServiziStraordinari(true);
            else
                cliente.setRichiestaAutorizzazioneServiziStraordinari(false);
                
            cliente.setBloccoEstensioneOverride(cursor.getLong(10));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return cliente;
    }  
    
    
    /**
     * For each site whose name matches, loads its client with selectById and attaches that one
     * site to it. idCollegati holds site ids, so a site repeated in the search result is skipped,
     * while two different sites of the same client give two separate client objects with one site
     * each.
     */
    public LinkedList <ClienteFornitore> sitiContainsdByDescrizione(String descrizione){
        LinkedList <ClienteFornitore> clienti = new  LinkedList<ClienteFornitore>();
        
        // li cerco per sito
        LinkedList <Sito> siti = dbSiti.containsByNomeSito(descrizione);
        
        List <Long> idCollegati = new ArrayList<Long>();
        
        for(Sito s : siti){
            
            if(idCollegati.contains(s.getId()))
                continue;
            
            // A missing client still yields a blank ClienteFornitore, which is added to the
            // result.
            ClienteFornitore cliente = selectById(s.getClienteId());
            idCollegati.add(s.getId());
            cliente.getSiti().add(s);
            
            clienti.add(cliente);
            
        }
        
        return clienti;
        
    }

    /**
     * Ordered by ragione_sociale ascending, the only reader here with an explicit order.
     */
    public LinkedList<ClienteFornitore> selectAll() {

        LinkedList<ClienteFornitore> clienti = new LinkedList<ClienteFornitore>();

        System.out.println("Ciaoooooooo " );
        Cursor cursor
                = this.db.query(TABLE_NAME, TABLE_COLUMS, //select
                        null, // where
                        null,
                        null,
                        null,
                        "ragione_sociale asc");

       
        if (cursor.moveToFirst()) {
            do {
                ClienteFornitore c = new ClienteFornitore();
                c.setId(Long.valueOf(cursor.getInt(0)));
                c.setPiva(cursor.getString(1));
                c.setRagione_sociale(cursor.getString(2));
                c.setIndirizzo(cursor.getString(3));
                c.setCitta(cursor.getString(4));
                c.setCap(cursor.getString(5));
                c.setProvincia(cursor.getString(6));
                c.setTelefono(cursor.getString(7));
                c.setCellulare(cursor.getString(8));
                c.setRichiestaAutorizzazioneServiziStraordinariInt(cursor.getLong(9));
                if(c.getRichiestaAutorizzazioneServiziStraordinariInt() !=null && c.getRichiestaAutorizzazioneServiziStraordinariInt() == 1)
                    c.setRichiestaAutorizzazioneServiziStraordinari(true);
                else
                    c.setRichiestaAutorizzazioneServiziStraordinari(false);
                
                c.setBloccoEstensioneOverride(cursor.getLong(10));
                
                clienti.add(c);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return clienti;

    }
    
    
     /**
      * The search text is bound as a parameter and wrapped in %, so it matches anywhere in the
      * name; SQLite LIKE ignores ASCII case, and any % or _ typed by the user also act as
      * wildcards.
      */
     public LinkedList<ClienteFornitore> containsdByRagioneSociale(String ragioneSociale) {
        
        LinkedList<ClienteFornitore> clienti = new LinkedList<ClienteFornitore>();
        Cursor cursor
                   = this.db.query(TABLE_NAME, TABLE_COLUMS, //select
                        " ragione_sociale like ? ", // where
                        new String[]{"%" + ragioneSociale + "%"},
                        null,
                        null,
                        null);

         // No match gives an empty list; rows come back unordered.
         if (cursor.moveToFirst()) {
            do {
                ClienteFornitore c = new ClienteFornitore();
                c.setId(Long.valueOf(cursor.getInt(0)));
                c.setPiva(cursor.getString(1));
                c.setRagione_sociale(cursor.getString(2));
                c.setIndirizzo(cursor.getString(3));
                c.setCitta(cursor.getString(4));
                c.setCap(cursor.getString(5));
                c.setProvincia(cursor.getString(6));
                c.setTelefono(cursor.getString(7));
                c.setCellulare(cursor.getString(8));
                c.setRichiestaAutorizzazioneServiziStraordinariInt(cursor.getLong(9));
                if(c.getRichiestaAutorizzazioneServiziStraordinariInt() !=null && c.getRichiestaAutorizzazioneServiziStraordinariInt() == 1)
                    c.setRichiestaAutorizzazioneServiziStraordinari(true);
                else
                    c.setRichiestaAutorizzazioneServiziStraordinari(false);
                c.setBloccoEstensioneOverride(cursor.getLong(10));
                clienti.add(c);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return clienti;

        
    }
    
    /**
     * The same term is bound twice, so a client is returned when either its name or its city
     * contains it.
     */
    public LinkedList<ClienteFornitore> containsdByRagioneSocialeCitta(String s) {
        
        LinkedList<ClienteFornitore> clienti = new LinkedList<ClienteFornitore>();
         Cursor cursor
                   = this.db.query(TABLE_NAME, TABLE_COLUMS, //select
                        " (ragione_sociale like ?  or citta like ?) ", // where
                        new String[]{"%" + s + "%", "%" + s + "%"},
                        null,
                        null,
                        null);
        // A client matching on both name and city still appears once, since it is one row.
        if (cursor.moveToFirst()) {
            do {
                ClienteFornitore c = new ClienteFornitore();
                c.setId(Long.valueOf(cursor.getInt(0)));
                c.setPiva(cursor.getString(1));
                c.setRagione_sociale(cursor.getString(2));
                c.setIndirizzo(cursor.getString(3));
                c.setCitta(cursor.getString(4));
                c.setCap(cursor.getString(5));
                c.setProvincia(cursor.getString(6));
                c.setTelefono(cursor.getString(7));
                c.setCellulare(cursor.getString(8));
                c.setRichiestaAutorizzazioneServiziStraordinariInt(cursor.getLong(9));
                if(c.getRichiestaAutorizzazioneServiziStraordinariInt() !=null && c.getRichiestaAutorizzazioneServiziStraordinariInt() == 1)
                    c.setRichiestaAutorizzazioneServiziStraordinari(true);
                else
                    c.setRichiestaAutorizzazioneServiziStraordinari(false);
                c.setBloccoEstensioneOverride(cursor.getLong(10));
                clienti.add(c);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return clienti;

    }    
  
}
