/*
 * Keeps messages (subject, body, timestamp, read flag, sender) in the messaggi table. Every insert
 * starts a message as unread, while update rewrites subject, body and time and marks the message
 * read in the same statement. selectAll loads every row and then sorts in memory by timestamp,
 * newest first, and selectById returns null on a miss.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.Messaggio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DbMessaggi {

	private static final String TABLE_NAME = "messaggi";
	/**
	 * The six positional values must follow the table's column order, which TABLE_COLUMS also
	 * lists.
	 */
	private static final String INSERT = "insert into " + TABLE_NAME + " values (?,?,?,?,?,?)";
	private static final String UPDATE = "update " + TABLE_NAME + " set oggetto=?,descrizione=?, dataLong=?,letto=? where id=?";
	private static String[] TABLE_COLUMS = {"id","oggetto","descrizione","dataLong","letto","dipendenteda"};

	private SQLiteDatabase db;
	private SQLiteStatement insertStmt;
	private SQLiteStatement updateStmt;
	private Context context;

	public DbMessaggi(Context context) {
		this.context = context;
		db = OpenHelper.getOpenHelper(context).getWritableDatabase();
		insertStmt = this.db.compileStatement(INSERT);
		updateStmt = this.db.compileStatement(UPDATE);
	}

	/**
	 * This constructor uses the given database handle and leaves context unset.
	 */
	public DbMessaggi(SQLiteDatabase db) {
		this.db = db;
		insertStmt = this.db.compileStatement(INSERT);
		updateStmt = this.db.compileStatement(UPDATE);
	}

	
	/**
	 * Targets the row by msg.getId() and forces letto to 1 whatever msg holds. oggetto and
	 * descrizione must be non-null because SQLiteStatement.bindString rejects null, and dataLong
	 * must be non-null because it is unboxed.
	 */
	public void update(Messaggio msg) {

		updateStmt.clearBindings();
		updateStmt.bindString(1,  msg.getOggetto() );
		updateStmt.bindString(2,  msg.getDescrizione() );
		updateStmt.bindLong(3, msg.getDataLong());
		 		
		updateStmt.bindLong(4, 1 ); // setto il letto a 1;
		updateStmt.bindLong(5, msg.getId());
		updateStmt.execute();
	}
	
	
	/**
	 * Unlike update, a null dataLong is stored here as NULL. oggetto, descrizione and dipendenteda
	 * must still be non-null for bindString, and letto is always stored as 0.
	 */
	public long insert(Messaggio msg) {
		insertStmt.clearBindings();
		insertStmt.bindLong(1, msg.getId() );
		insertStmt.bindString(2,  msg.getOggetto() );
		insertStmt.bindString(3,  msg.getDescrizione() );
		
		if( msg.getDataLong() == null){
			insertStmt.bindNull( 4);		
		} else{
			insertStmt.bindLong(4, msg.getDataLong());
		} 
		insertStmt.bindLong(5, 0);
		String nomeUtente= msg.getDipendenteda() ;
		
		insertStmt.bindString(6, nomeUtente );
		
		long id = insertStmt.executeInsert();
		return id;
	}

	public List<Messaggio> selectAll() {
		List<Messaggio> list = new ArrayList<Messaggio>();
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				list.add( polulateBean(cursor) );
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		// dal più recente al più vecchio
		Collections.sort( list, new Comparator<Messaggio>() {
		    @Override
		    public int compare(Messaggio u1, Messaggio u2) {
		        // Negating compareTo reverses the order: with dates 100 and 200, compareTo returns
		        // -1, which becomes 1, so 200 sorts before 100.
		        return u1.getDataLong().compareTo( u2.getDataLong()) * -1 ;
		    }
		});
		return list;
	}

	public Messaggio selectById(Integer id ){ 
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "id="+id, null, null, null, null);
		Messaggio  msg = null;
		if (cursor.moveToFirst()) {
			msg = polulateBean( cursor);
		}
		cursor.close();
		return msg;			
	}
	
	private Messaggio polulateBean( Cursor cursor){
		Messaggio msg = new Messaggio();
		msg.setId(  cursor.getInt(0) );
		msg.setOggetto( cursor.getString(1) );
		msg.setDescrizione( cursor.getString(2) );
		msg.setDataLong( cursor.getLong(3) );
		// Only a stored 1 reads as read, so any other number reads as unread.
		msg.setLetto(cursor.getLong(4)==1);
		msg.setDipendenteda( cursor.getString(5) );
		return msg;
	}

	public void deleteAll() {
		this.db.delete(TABLE_NAME, null, null);
	}
}
