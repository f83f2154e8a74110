/*
 * Manages the attrprodotto table, which links attrezzaturaId to prodottoId: it inserts through one
 * precompiled statement, clears all rows, and lists the Prodotto objects linked to an
 * attrezzaturaId, each resolved through DbProdotti on the same database and then sorted with
 * OrdinaProdotto.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.Prodotto;
import it.codebase.byron.mobile.util.OrdinaProdotto;

import java.util.Collections;
import java.util.LinkedList;

public class DBAttProdotto
{

	private static final String INSERT = "insert into attrprodotto (attrezzaturaId, prodottoId) values (?, ?)";

	private static final String TABLE_NAME = "attrprodotto";
	/**
	 * Column order matters: polulateBean reads cursor index 2, which is prodottoId.
	 */
	private static String[] TABLE_COLUMS = { "id", "attrezzaturaId", "prodottoId" };

	private SQLiteDatabase db;
	private SQLiteStatement insertStmt;
	private DbProdotti dbProdotti;
	@SuppressWarnings("unused")
	private Context context;

	public DBAttProdotto(Context context)
	{
		this.context = context;
		OpenHelper openHelper = OpenHelper.getOpenHelper(context);
		this.db = openHelper.getWritableDatabase();
		this.insertStmt = this.db.compileStatement(INSERT);
		dbProdotti = new DbProdotti(this.db);
	}
	
	public SQLiteDatabase getDb() {
		return db;
	}

	public DBAttProdotto(SQLiteDatabase db)
	{
		this.db = db;
		this.insertStmt = this.db.compileStatement(INSERT);
		dbProdotti = new DbProdotti(this.db);
	}

	/**
	 * Bindings are cleared first because the one statement is reused; returns the new row id, or
	 * -1 if the insert fails.
	 */
	public long insert(Long attrezzaturaId, Long prodottoId)
	{
		this.insertStmt.clearBindings();
		this.insertStmt.bindLong(1, attrezzaturaId);
		this.insertStmt.bindLong(2, prodottoId);
		return this.insertStmt.executeInsert();
	}

	public void deleteAll()
	{
		this.db.delete(TABLE_NAME, null, null);
	}

	public LinkedList<Prodotto> selectByAttrezzaturaId(Long attId)
	{
		LinkedList<Prodotto> list = new LinkedList<Prodotto>();
		// The id is concatenated into the selection, so a null attId gives attrezzaturaId=null,
		// which matches no row and yields an empty list.
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "attrezzaturaId="+attId, null, null, null, null);
		if (cursor.moveToFirst())
		{	
			do
			{
				list.add(polulateBean(cursor));
			}
			while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) 
			cursor.close();
		// Any exception from sorting is swallowed, leaving the list in query order.
		try{
			/*
			 *Ordino i prodotti 
			 */
			Collections.sort(list, new OrdinaProdotto());
		}catch(Exception e){}
		return list;
	}

	private Prodotto polulateBean(Cursor cursor)
	{
		Long prodId = cursor.getLong(2);
		Prodotto prodotto = dbProdotti.selectById(prodId);
		return prodotto;
	}
}
