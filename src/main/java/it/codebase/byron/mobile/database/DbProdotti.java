/*
 * Stores product rows in the SQLite table "prodotti" and reads them back as Prodotto beans. Each
 * instance holds one database handle and one precompiled insert statement that is reused for every
 * insert call. Every query uses the same column list, TABLE_COLUMS, so polulateBean can read each
 * field by a fixed index. Every list query except selectByEan is sorted with OrdinaProdotto after
 * the cursor is closed. The visibility filters run in Java, not in SQL.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.Prodotto;
import it.codebase.byron.mobile.entity.enumer.CategoriaAttrezzatura;
import it.codebase.byron.mobile.entity.enumer.TipoProdotto;
import it.codebase.byron.mobile.entity.enumer.UnitaDiMisura;
import it.codebase.byron.mobile.util.OrdinaProdotto;

import java.util.Collections;
import java.util.LinkedList;

public class DbProdotti {


	private static final String TABLE_NAME = "prodotti";
	/**
	 * The 17 placeholders are filled by position in the table's own column order, so changing the
	 * table's columns means changing this string and the bind indexes in insert.
	 */
	private static final String INSERT = "insert into "+TABLE_NAME+" values (?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * The order of this list sets the cursor indexes used in polulateBean. Index 0 is id, 9 is
	 * unita_di_misura, 17 is categoria and 18 is ean. Reordering the list or inserting a name
	 * silently shifts every later field.
	 */
	private static String[] TABLE_COLUMS = new String[]{"id","tipoProdotto","principioAttivo"
		,"antidoto","descrizione","unitaMisura","schedaTecnicaFile",
		"schedaDiSicurezzaFile", "stsVisibiliAlTecnicoMobile",
		"unita_di_misura","prezzo_di_vendita" ,"ivaId" ,"nonvendibiledaMobileInt","unita_conversione","peso","schedaDiSicurezzaFile",
		"schedaTecnicaFile","categoria","ean"};

	/**
	 * This statement is compiled once per instance and rebound on every insert, so concurrent
	 * calls on the same instance would overwrite each other's bindings.
	 */
	private SQLiteStatement insertStmt;

	private SQLiteDatabase db;

	private Context context;

	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * This constructor gets the shared helper for the context and opens the database for writing
	 * before compiling the insert, so the table must already exist at this point.
	 */
	public DbProdotti(Context context){
		this.context = context;
		OpenHelper openHelper = OpenHelper.getOpenHelper(context);

		db = openHelper.getWritableDatabase();
		this.insertStmt = db.compileStatement(INSERT);
	}

	/**
	 * This constructor reuses a connection that the caller already holds instead of opening one
	 * through OpenHelper, and leaves context null.
	 */
	public DbProdotti(SQLiteDatabase db) {
		this.db=db;
		this.insertStmt = db.compileStatement(INSERT);
	}

	/**
	 * Returns the new row id from executeInsert, or -1 if the insert fails. Enums are stored by
	 * their toString text, which polulateBean turns back with valueOf.
	 */
	public long insert(Long id, TipoProdotto tipoProdotto,
			String principioAttivo, String antidoto, String descrizione,
			UnitaDiMisura unitaMisura,String schedaTecnicaFile,String schedaDiSicurezzaFile, 
			Boolean stsVisibiliAlTecnicoMobile,
			UnitaDiMisura unita_di_misura_scarico_visita, Double prezzo_di_vendita, Long ivaId, Boolean nonVendibileDaMobile, Double unitaConversione, Double peso,
			String schedaDiSicurezzaFile2, String schedaTecnicaFile2, CategoriaAttrezzatura categoria, String ean) 
	{
		// Clearing first matters because the statement is reused. Any position skipped below is
		// then stored as NULL rather than keeping the previous product's value.
		this.insertStmt.clearBindings();
		// id is unboxed here and descrizione is bound without a check, so both must be non-null.
		this.insertStmt.bindLong(1, id);
		if(tipoProdotto!=null)
			this.insertStmt.bindString(2, tipoProdotto.toString());

		if(principioAttivo!=null)
			this.insertStmt.bindString(3, principioAttivo);

		if(antidoto!=null)
			this.insertStmt.bindString(4, antidoto);
		this.insertStmt.bindString(5, descrizione);

		if(unitaMisura!=null)
			this.insertStmt.bindString(6, unitaMisura.toString());

		if(schedaTecnicaFile!=null)
			this.insertStmt.bindString(7,schedaTecnicaFile);

		if(schedaDiSicurezzaFile!=null)
			this.insertStmt.bindString(8,schedaDiSicurezzaFile);
		if(stsVisibiliAlTecnicoMobile!=null)
			this.insertStmt.bindLong(9,stsVisibiliAlTecnicoMobile?1:0);
		if(unita_di_misura_scarico_visita!=null)
			this.insertStmt.bindString(10, unita_di_misura_scarico_visita.toString());
		else 
			this.insertStmt.bindNull(10);
		if(prezzo_di_vendita!=null)
			this.insertStmt.bindDouble(11, prezzo_di_vendita);
		else 
			this.insertStmt.bindNull(11);

		if(ivaId!=null)
			this.insertStmt.bindLong(12, ivaId);
		else 
			this.insertStmt.bindNull(12);
		// Null counts as false here, so column 13 is always 0 or 1 and never NULL.
		if(nonVendibileDaMobile!=null && nonVendibileDaMobile){
			this.insertStmt.bindLong(13, 1);
		}else 
			this.insertStmt.bindLong(13, 0);

		if(unitaConversione!=null){
			this.insertStmt.bindDouble(14, unitaConversione);
		}else 
			this.insertStmt.bindNull(14);
		
		if(peso!=null){
			this.insertStmt.bindDouble(15, peso);
		}else 
			this.insertStmt.bindNull(15);
		
		if(categoria!=null){
			this.insertStmt.bindString(16, categoria.toString());
		}else 
			this.insertStmt.bindNull(16);
		
		if(ean!=null){
			this.insertStmt.bindString(17, ean.toString());
			
		}else 
			this.insertStmt.bindNull(17);
		// Runs the insert with the current bindings.
		return this.insertStmt.executeInsert();



	}   

	/**
	 * Passing a null where clause removes every product row.
	 */
	public void deleteAll(){
		this.db.delete(TABLE_NAME, null, null);
	}

	/**
	 * When no row matches, the method returns a new, empty Prodotto and never null, unlike
	 * selectByEan. Callers must test a field such as id to detect a miss.
	 */
	public Prodotto selectById(Long id) {
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS,"id="+id, null, null, null, null);
		Prodotto prodotti = new Prodotto();

		if (cursor.moveToFirst()) {
			prodotti = polulateBean(cursor);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return prodotti;
	}

	/**
	 * The method reads every row, maps each one through polulateBean, and returns an empty list
	 * when the table is empty.
	 */
	public LinkedList<Prodotto> selectAll() {
		LinkedList<Prodotto> result = new LinkedList<Prodotto>();
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				result.add(polulateBean(cursor));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

	
		Collections.sort(result,new OrdinaProdotto());

		return result;
	}

	/**
	 * Keeps only products whose visibility flag is true and that have at least one of the two
	 * sheet files. For example, a visible product with a technical sheet but no safety sheet is
	 * kept, while a hidden one with both sheets is dropped.
	 */
	public LinkedList<Prodotto> selectAllStSs() {
		LinkedList<Prodotto> result = new LinkedList<Prodotto>();
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				result.add(polulateBean(cursor));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		LinkedList<Prodotto> result2 = new LinkedList<Prodotto>();  // solo prodotti visibili al tecnico con scheda tecnica o di sicurezza

		for (Prodotto prodotto : result) {
			if(prodotto.getStsVisibiliAlTecnicoMobile()){
				 if ((prodotto.getSchedaDiSicurezzaFile()!=null||prodotto.getSchedaTecnicaFile()!=null))
					  result2.add(prodotto);
			}
		}
		Collections.sort(result2,new OrdinaProdotto());
		return result2;
	}

	public LinkedList<Prodotto> selectAllStSsByName(String nome) {
		LinkedList<Prodotto> result = new LinkedList<Prodotto>();
		// The search text is lowercased to match LOWER(descrizione), and each single quote is
		// doubled so it stays inside the literal. For example, Dell'Olio becomes '%dell''olio%'.
		// nome must not be null.
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS,"LOWER(descrizione) like '%"+nome.toLowerCase().replaceAll("'", "''")+"%' ", null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				result.add(polulateBean(cursor));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		LinkedList<Prodotto> result2 = new LinkedList<Prodotto>();  // solo prodotti visibili al tecnico con scheda tecnica o di sicurezza

		for (Prodotto prodotto : result) {
			if(prodotto.getStsVisibiliAlTecnicoMobile()){
				 if ((prodotto.getSchedaDiSicurezzaFile()!=null||prodotto.getSchedaTecnicaFile()!=null))
					  result2.add(prodotto);
			}
		}
		Collections.sort(result2,new OrdinaProdotto());
		return result2;
	}
	
	/**
	 * Matches the enum's toString text exactly, so tipoProdotto must not be null.
	 */
	public LinkedList<Prodotto> selectByTipoProdotto(TipoProdotto tipoProdotto) {
		LinkedList<Prodotto> result = new LinkedList<Prodotto>();
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS,"tipoProdotto=\""+tipoProdotto.toString()+"\"", null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				result.add(polulateBean(cursor));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		Collections.sort(result,new OrdinaProdotto());
		return result;
	}


	/**
	 * Builds a bean from the cursor's current row, by index within TABLE_COLUMS. valueOf throws
	 * IllegalArgumentException if a stored enum name no longer exists.
	 */
	private Prodotto polulateBean(Cursor cursor) {
		Prodotto prodotti = new Prodotto();

		// getInt truncates ids beyond the int range before the cast to long.
		prodotti.setId((long) cursor.getInt(0));
		if(cursor.getString(1)!=null)
			prodotti.setTipoProdotto(TipoProdotto.valueOf(cursor.getString(1)));
		prodotti.setPrincipioAttivo(cursor.getString(2));
		prodotti.setAntidoto(cursor.getString(3));
		prodotti.setDescrizione(cursor.getString(4));
		if(cursor.getString(5)!=null)
			prodotti.setUnita_di_misura_scarico_visita(UnitaDiMisura.valueOf(cursor.getString(5)));
		if(cursor.getString(6)!=null)
			prodotti.setSchedaTecnicaFile(cursor.getString(6));
		if(cursor.getString(7)!=null)
			prodotti.setSchedaDiSicurezzaFile(cursor.getString(7));
		// The flag is set only when the column is non-null, and any positive value counts as true.
		if(cursor.getString(8)!=null){
			prodotti.setStsVisibiliAlTecnicoMobile(cursor.getInt(8)>0?true:false);			
		}
		if(cursor.getString(9)!=null){
			prodotti.setUnita_di_misura(UnitaDiMisura.valueOf(cursor.getString(9)));		
		}
		if(cursor.getString(10)!=null){
			prodotti.setPrezzo_di_vendita(cursor.getDouble(10));		
		}
		// For ivaId, nonvendibile and unita_conversione, a stored 0 leaves the bean field
		// untouched. Peso is the exception and is set explicitly to 0.0.
		if(cursor.getLong(11)!=0){
			prodotti.setIvaIdMobile((cursor.getLong(11)));		
		}
		if(cursor.getLong(12)!=0){
			prodotti.setNonvendibiledaMobileInt((cursor.getLong(12)));		
		}
		if(cursor.getDouble(13)!=0){
			prodotti.setUnita_conversione((cursor.getDouble(13)));		
		}
		if(cursor.getDouble(14)!=0){
			prodotti.setPeso((cursor.getDouble(14)));		
		}else
			prodotti.setPeso(0.0);
		if(cursor.getString(17)!=null){
			prodotti.setCategoria(CategoriaAttrezzatura.valueOf(cursor.getString(17)));		
		}
		if(cursor.getString(18)!=null){
			prodotti.setEan(cursor.getString(18));		
		}
		return prodotti;
	}


	/**
	 * Each filter is optional. Starting from "1=1 " lets every present filter be appended with
	 * "and" without tracking whether it is the first. For example, nome "rat" plus a category
	 * gives 1=1 and descrizione like '%rat%' and categoria like '<category>'.
	 */
	public LinkedList<Prodotto> selectByNome(String nome,	TipoProdotto tipoProdotto, CategoriaAttrezzatura selectedItem) {
		LinkedList<Prodotto> result = new LinkedList<Prodotto>();
		String where="1=1 ";
		if(nome!=null && !nome.isEmpty()){
			where =where+ "and descrizione like '%"+nome.replaceAll("'", "''")+"%' ";
		}
		
		// Enum filters use like with no wildcard, which in SQLite compares the whole value,
		// ignoring ASCII case.
		if(tipoProdotto!=null){
			where =where+ "and tipoProdotto like '"+tipoProdotto.toString()+"' ";
		}
		
		if(selectedItem!=null){
			where =where+ "and categoria like '"+selectedItem.toString()+"' ";
		}
		
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS,where, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				result.add(polulateBean(cursor));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		
		Collections.sort(result,new OrdinaProdotto());
		return result;
	}
	
	/**
	 * Returns the first matching row, or null when none exists. ean must not be null. The code is
	 * bound as a parameter and matched whole, ignoring ASCII case, so % and _ are plain characters.
	 */
	public Prodotto selectByEan(String ean) {
		
		String where ="1=1 ";
				
		
			where =where+ "and ean = ? collate nocase ";
		
		
		Prodotto result = null;
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS,where, new String[] { ean.toString() }, null, null, null);
		if (cursor.moveToFirst()) {
			
				// Only the first row is mapped, even if several rows share the same code.
				result =(polulateBean(cursor));
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		
		return result;
	}


}
