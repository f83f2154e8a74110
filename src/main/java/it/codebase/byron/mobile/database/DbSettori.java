/*
 * Stores and reads sector rows in the "settori" table as Settore objects. It uses one compiled
 * insert and one compiled update that rewrites only qrCode. The context is needed both to open the
 * database and to load the localized label of the "all" entry. By default, selectBySitoId puts a
 * placeholder Settore with id -1 in front of a site's sectors. selectBySitoIdSenzaTutti and
 * addAll=false return only the real rows. selectByBarCode returns null on no match, while
 * selectById returns an empty object.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.entity.Settore;

import java.util.LinkedList;

public class DbSettori {
	private SQLiteDatabase db;

	private static final String TABLE_NAME="settori";
	/**
	 * Read by position 0 to 6 in every select method.
	 */
	private static String [] TABLE_COLUMS=new String[]{"id","descrizione","numero","sitoId","planimetria", "alertAttivi", "qrCode"};

	private Context context;
	private SQLiteStatement insertStmt;
	/**
	 * The values fill the table's columns in their declared order, which must match the bind
	 * positions in insert.
	 */
	private static final String INSERT="insert into "+TABLE_NAME+" values (?, ?, ?, ?, ?,?,?)";

	private static final String updateQr="update "+TABLE_NAME+" set  qrCode=? where id=?";
	/**
	 * Compiled once in the constructor and reused by every updateQrCode call.
	 */
	private SQLiteStatement updateQrUpdate;


	public DbSettori(Context context) {
		super();
		this.context = context;
		OpenHelper openHelper=OpenHelper.getOpenHelper(this.context);
		db = openHelper.getWritableDatabase();
		insertStmt = db.compileStatement(INSERT);
		updateQrUpdate = db.compileStatement(updateQr);
	}

	public SQLiteDatabase getDb() {
		return db;
	}
	
	/**
	 * id and sitoId are unboxed and must be non-null, and descrizione must be non-null for
	 * bindString. numero, planimetria, alertAttivi and qrCode become NULL when null.
	 */
	public long insert(Long id,String descrizione,Integer numero,Long sitoId, String planimetria, Long alertAttivi, String qrCode) {
		// Clears values left over from the previous insert on the shared statement.
		this.insertStmt.clearBindings();
		this.insertStmt.bindLong(1, id);
		this.insertStmt.bindString(2, descrizione);
		if(numero!=null){
			this.insertStmt.bindLong(3, numero);
		}else{
			this.insertStmt.bindNull(3);
		}
		this.insertStmt.bindLong(4, sitoId);
		
		if(planimetria!=null)
			this.insertStmt.bindString(5, planimetria);
		else
			this.insertStmt.bindNull(5);

		if(alertAttivi!=null){
			this.insertStmt.bindLong(6, alertAttivi);
		}else{
			this.insertStmt.bindNull(6);
		}
		if(qrCode!=null){
			this.insertStmt.bindString(7, qrCode);
		}else{
			this.insertStmt.bindNull(7);
		}
		return this.insertStmt.executeInsert();
	}
	
	
	/**
	 * Removes at most the one sector with this id.
	 */
	public void deleteBySettoreId(Long id){
		this.db.delete(TABLE_NAME, "id="+id, null);
	}
	/**
	 * Removes every sector belonging to the site.
	 */
	public void deleteBySitoId(Long sitoId){
		this.db.delete(TABLE_NAME, "sitoId="+sitoId, null);
	}
	public void deleteAll() {
		this.db.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * When no row matches, returns a Settore with no fields set.
	 */
	public Settore selectById(Long id) {
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "id="+id, null, null, null, null);
		Settore obj = new Settore();
		if (cursor.moveToFirst()) {
			obj.setId(cursor.getLong(0));
			obj.setDescrizione(cursor.getString(1));
			obj.setNumero(cursor.getInt(2));
			obj.setSitoId(cursor.getLong(3));
			obj.setPlanimetria(cursor.getString(4));
			obj.setAlertAttivi(cursor.getLong(5));
			obj.setQrCode(cursor.getString(6));
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return obj;
	}
	
	public LinkedList<Settore> selectAll() {
		LinkedList<Settore> list = new LinkedList<Settore>();
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null, null, null, null);
		if (cursor.moveToFirst()) {
				do {
					Settore obj = new Settore();
					obj.setId(cursor.getLong(0));
					obj.setDescrizione(cursor.getString(1));
					obj.setNumero(cursor.getInt(2));
					obj.setSitoId(cursor.getLong(3));
					obj.setPlanimetria(cursor.getString(4));
					obj.setAlertAttivi(cursor.getLong(5));
					obj.setQrCode(cursor.getString(6));
					list.add(obj);
				} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}

	public LinkedList<Settore> selectBySitoId(Long sitoId) {
		return selectBySitoId(sitoId, true);
	}
	/**
	 * When addAll is true, the list starts with a placeholder whose id is -1 and whose label is
	 * R.string.tutti. For example, a site with 2 sectors gives 3 entries, and the first has id -1.
	 * A null addAll throws NullPointerException on unboxing.
	 */
	public LinkedList<Settore> selectBySitoId(Long sitoId,Boolean addAll) {
		LinkedList<Settore> list = new LinkedList<Settore>();
		if(addAll){
			Settore obj = new Settore();
			obj.setId(-1L);
			list.add(obj);
			// Setting the label after add still takes effect, because the list holds the same
			// object.
			obj.setDescrizione(this.context.getResources().getString(R.string.tutti));
		}
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "sitoId=" + sitoId, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				Settore obj = new Settore();
				obj.setId(cursor.getLong(0));
				obj.setDescrizione(cursor.getString(1));
				obj.setNumero(cursor.getInt(2));
				obj.setSitoId(cursor.getLong(3));
				obj.setPlanimetria(cursor.getString(4));
				obj.setAlertAttivi(cursor.getLong(5));
				obj.setQrCode(cursor.getString(6));
				list.add(obj);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}

	/**
	 * Gives the same result as selectBySitoId(sitoId, false).
	 */
	public LinkedList<Settore> selectBySitoIdSenzaTutti(Long sitoId) {
		LinkedList<Settore> list = new LinkedList<Settore>();
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "sitoId=" + sitoId, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				Settore obj = new Settore();
				obj.setId(cursor.getLong(0));
				obj.setDescrizione(cursor.getString(1));
				obj.setNumero(cursor.getInt(2));
				obj.setSitoId(cursor.getLong(3));
				obj.setPlanimetria(cursor.getString(4));
				obj.setAlertAttivi(cursor.getLong(5));
				obj.setQrCode(cursor.getString(6));
				list.add(obj);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}

	public Settore selectByBarCode(String barCode)
	{
		// Passed as a bound argument, so the code needs no quote escaping. String.valueOf turns a
		// null barCode into the text "null".
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "qrCode=?", new String[]{String.valueOf(barCode)}, null, null, null);
		Settore settore=null;
		if (cursor.moveToFirst()) {
				// Only the id of the first matching row is filled in; use selectById to get the
				// full record.
				settore = new Settore();
				settore.setId(cursor.getLong(0));
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return settore;
	}

	/**
	 * s must have a non-null qrCode and id. If no row has that id, nothing changes and no error is
	 * raised.
	 */
	public void updateQrCode(Settore s){
		updateQrUpdate.clearBindings();
		updateQrUpdate.bindString(1, s.getQrCode());
		updateQrUpdate.bindLong(2, s.getId());
		updateQrUpdate.execute();
	}
}
