/*
 * Keeps payment records tied to visits in the IncassoMobile table. New rows go through one
 * precompiled insert, while beans that already carry an id are rewritten through a ContentValues
 * update. Reads map columns back through populateBean, turning NULLs into null fields and the
 * stored type text back into the TipoIncassoMobile enum.
 */
package it.codebase.byron.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.IncassoMobile;
import it.codebase.byron.mobile.entity.enumer.TipoIncassoMobile;

public class DbIncassoMobile
{
	private static final String TABLE_NAME="IncassoMobile";
	/**
	 * id is omitted so the database assigns it; the five slots follow the listed column order,
	 * with idVisita first.
	 */
	private static final String INSERT = "insert into "+TABLE_NAME+"(idVisita,importo,tipoIncassoMobile,uuid,note) values (?,?,?,?,?)";

	private static String[] TABLE_COLUMS={"id", "idVisita","importo","tipoIncassoMobile","uuid",	"note"};
	private SQLiteStatement insertStmt;

	private Context context;
	private SQLiteDatabase db;


	public DbIncassoMobile(Context context)
	{
		this.db=OpenHelper.getOpenHelper(context).getWritableDatabase();
		this.context = context;
		this.insertStmt = this.db.compileStatement(INSERT);
	}


	public SQLiteDatabase getDb() {
		return db;
	}

	public DbIncassoMobile(SQLiteDatabase db)
	{
		this.db = db;
		this.insertStmt = this.db.compileStatement(INSERT);
	}
	/**
	 * A bean with an id goes to update, and its own id is returned. Otherwise each field is bound,
	 * nulls as NULL, and the new row id is returned.
	 */
	public long insert(IncassoMobile d)
	{
			if(d.getId()!=null)
				return update(d);
			this.insertStmt.clearBindings();

			if(d.getIdVisita()!=null)
				this.insertStmt.bindLong(1, d.getIdVisita());
			else
				this.insertStmt.bindNull(1);

			if(d.getImporto()!=null)
				this.insertStmt.bindDouble(2, d.getImporto());
			else
				this.insertStmt.bindNull(2);

			if(d.getTipoIncassoMobile()!=null)
				this.insertStmt.bindString(3, d.getTipoIncassoMobile().toString());
			else
				this.insertStmt.bindNull(3);

			if(d.getUuid()!=null)
				this.insertStmt.bindString(4, d.getUuid());
			else
				this.insertStmt.bindNull(4);

			if(d.getNote()!=null)
				this.insertStmt.bindString(5, d.getNote());
			else
				this.insertStmt.bindNull(5);

			return this.insertStmt.executeInsert();
	}

	/**
	 * Rewrites only importo, tipoIncassoMobile and note, so idVisita and uuid keep their stored
	 * values. tipoIncassoMobile must be non-null, since toString is called on it.
	 */
	private long update(IncassoMobile d)
	{
		ContentValues cv = new ContentValues();
		cv.put("importo",d.getImporto());
		cv.put("tipoIncassoMobile",d.getTipoIncassoMobile().toString());
		cv.put("note",d.getNote());
		db.update(TABLE_NAME,cv,"id="+d.getId(),null);
		return d.getId();
	}

	public void deleteAll()
	{
		this.db.delete(TABLE_NAME, null, null);
	}

	/**
	 * A missing id yields an empty bean rather than null, unlike selectByVisitaId.
	 */
	public IncassoMobile selectById(Long id)
	{
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "id=" + id, null, null, null, null);
		IncassoMobile rs = new IncassoMobile();

		if (cursor.moveToFirst())
			populateBean(cursor,rs);

		if (cursor != null && !cursor.isClosed())
			cursor.close();

		return rs;
	}


	private void populateBean(Cursor cursor,IncassoMobile rs)
	{
		rs.setId(cursor.getLong(0));
		rs.setIdVisita(cursor.isNull(1) ? null : cursor.getLong(1));
		rs.setImporto(cursor.isNull(2) ? null : cursor.getDouble(2));
		// A NULL type stays null; valueOf throws if the stored text is not an exact constant name.
		rs.setTipoIncassoMobile(cursor.isNull(3) ? null : TipoIncassoMobile.valueOf(cursor.getString(3)));
		rs.setUuid(cursor.getString(4));
		rs.setNote(cursor.getString(5));
	}

	public void deleteById(Long idIncasso)
	{
		this.db.delete(TABLE_NAME,"id="+idIncasso,null);
	}



	/**
	 * Returns only the first matching payment, or null when the visit has none.
	 */
	public IncassoMobile selectByVisitaId(Long idVisita)
	{
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "idVisita="+idVisita, null, null, null, null);
		if (cursor.moveToFirst())
		{
			IncassoMobile i=new IncassoMobile();
			populateBean(cursor,i);
			cursor.close();
			return i;
		}

		if (cursor!=null && !cursor.isClosed())
		{
			cursor.close();
		}
		return null;

	}

}
