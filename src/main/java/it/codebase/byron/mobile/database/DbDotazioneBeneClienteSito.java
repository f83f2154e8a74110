/*
 * Stores equipment items placed at client sites in one SQLite table and maps its rows to and from
 * DotazioneBeneClienteSito entities. Each constructor opens or receives a database and compiles
 * the insert and update statements once; later calls reuse them after clearing their bindings.
 * Reads query the table, or join it with manutenzioni, and map each row by column position, mostly
 * through one shared helper, so the selected column order must match the index-based getters. Some
 * readers sort the results in memory with external comparators after the cursor is closed. Updates
 * also set flag columns such as newbarcode, newgeo or newfc to 1 on the changed row.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;

import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.enumer.GradoRischio;
import it.codebase.byron.mobile.util.OrdinaDotazioniBeneClienteSito;
import it.codebase.byron.mobile.util.OrdinaDotazioniBeneClienteSitoPerSettoreNPiantaEtichetta;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;

/**
 * Every statement is bound to the database held at construction, so an instance only works while
 * that connection stays open.
 */
public class DbDotazioneBeneClienteSito {
	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * Exposed through getDb so callers can run their own work, such as transactions, on the same
	 * connection these compiled statements use.
	 */
	private SQLiteDatabase db;

	private final static String TABLE_NAME = "dotazioneBeneClienteSito";
	// "bar_code, newbarcode" is a single entry that yields two columns
	private static String[] TABLE_COLUMS = { "id", "numero_seriale", "rischio",
			"posizione", "progressivo", "attrezzaturaId", "sitoId",
			"settoreId", "numero_in_pianta", "bar_code, newbarcode",
			"data_rimozione", "lat", "lng", "newgeo", "data_coord", "storicoManutenzioni", "vendita", "proprieta", "comodato", "etichetta_numero_in_pianta", "nfc", "newfc", "citta", "via", "cap", "createMobile" };

	private SQLiteStatement insertStmt;
	/**
	 * The statement lists no column names, so its 27 placeholders fill the table's columns in
	 * their declared order, and the bind indices in insert depend on that order.
	 */
	private static final String INSERT = "insert into " + TABLE_NAME
			+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * updateSerialeStmt and updatePostazione are compiled by both constructors.
	 */
	private SQLiteStatement updateBarCodeStmt, updateSerialeStmt, updateCoord,
			updateProg, updatePostazione, updateNFCStmt, deleteAllNFCStmt;
	/**
	 * The barcode and serial updates both set newbarcode to 1, so either change leaves the same
	 * flag on the row.
	 */
	private final static String UpdateBarcode = "update " + TABLE_NAME
			+ " set  bar_code=?, newbarcode=1 where id=?";
	/**
	 * Clears the given tag from every row that holds it; updateNFC runs this before it assigns the
	 * tag.
	 */
	private final static String deleteAllNFCStmtQuery = "update " + TABLE_NAME
			+ " set  nfc=null  where nfc=?";
	private final static String UpdateNFC = "update " + TABLE_NAME
			+ " set  nfc=?,newfc=1  where id=?";
	private final static String UpdateSeriale = "update " + TABLE_NAME
			+ " set  numero_seriale=?, newbarcode=1 where id=?";
	private final static String UpdateProgressivo = "update " + TABLE_NAME
			+ " set  progressivo=? where id=?";
	/**
	 * Besides the coordinates, this stamps data_coord, sets newgeo to 1 and overwrites the three
	 * address columns in one statement.
	 */
	private final static String UpdateCoord = "update " + TABLE_NAME
			+ " set  lat=?, lng=?,data_coord=?, newgeo=1,citta=?,via=?,cap=? where id=?";
	private final static String updatePostazione_query = "update " + TABLE_NAME
			+ " set  settoreId=?, attrezzaturaId=?, numero_in_pianta=?, etichetta_numero_in_pianta=? , posizione=?,proprieta=?,vendita=?,comodato=?  where id=?";
	private Context context;

	/**
	 * Gets the database from OpenHelper.getOpenHelper and opens it for writing, then compiles
	 * every statement this class reuses.
	 */
	public DbDotazioneBeneClienteSito(Context context) {
		this.context = context;
		OpenHelper openHelper = OpenHelper.getOpenHelper(this.context);
		this.db = openHelper.getWritableDatabase();
		this.insertStmt = this.db.compileStatement(INSERT);
		updateBarCodeStmt = this.db.compileStatement(UpdateBarcode);
		updateSerialeStmt = this.db.compileStatement(UpdateSeriale);
		updateCoord = this.db.compileStatement(UpdateCoord);
		updateProg = this.db.compileStatement(UpdateProgressivo);
		updatePostazione = this.db.compileStatement(updatePostazione_query);
		updateNFCStmt = this.db.compileStatement(UpdateNFC);
		deleteAllNFCStmt = this.db.compileStatement(deleteAllNFCStmtQuery);
	}

	/**
	 * Uses a database the caller already opened, so statements compiled here stay tied to that
	 * connection and its lifetime.
	 */
	public DbDotazioneBeneClienteSito(SQLiteDatabase db) {
		this.db = db;
		this.insertStmt = this.db.compileStatement(INSERT);
		updateBarCodeStmt = this.db.compileStatement(UpdateBarcode);
		updateSerialeStmt = this.db.compileStatement(UpdateSeriale);
		updateCoord = this.db.compileStatement(UpdateCoord);
		updateProg = this.db.compileStatement(UpdateProgressivo);
		updatePostazione = this.db.compileStatement(updatePostazione_query);
		updateNFCStmt = this.db.compileStatement(UpdateNFC);
		deleteAllNFCStmt = this.db.compileStatement(deleteAllNFCStmtQuery);
	}

	/**
	 * Binds the arguments to the compiled insert and returns the new row id from executeInsert,
	 * which Android reports as -1 on failure. Most nullable arguments are simply left unbound and
	 * go in as SQL NULL; a few are bound to NULL explicitly. The Boolean flags are stored as 1 or
	 * 0.
	 */
	public long insert(Long id, String numero_seriale, GradoRischio rischio,
			String posizione, Integer progressivo, Long attrezzaturaId,
			Long sitoId, Long settoreId, Integer numero_in_pianta,
			String bar_code, Long data_rimozione, Double lat, Double lng,
			String storico, Boolean proprieta, Boolean vendita,
			Boolean comodato, String etichetta_numero_in_pianta, String nfc,
			Boolean newfc, String citta, String via, String cap,boolean newCode) {
		// The statement is shared between calls, so old bindings are cleared first; otherwise a
		// null argument would reuse the previous row's value.
		this.insertStmt.clearBindings();

		// When id is null the first parameter stays unbound and is inserted as NULL; what the
		// table then does with that key depends on its schema.
		if (id != null)
			this.insertStmt.bindLong(1, id);
		if (numero_seriale != null)
			this.insertStmt.bindString(2, numero_seriale);
		// The enum is saved as its toString text, and the readers turn it back with
		// GradoRischio.valueOf, so the text must match a constant name or reading the row throws.
		if (rischio != null)
			this.insertStmt.bindString(3, rischio.toString());
		if (posizione != null)
			this.insertStmt.bindString(4, posizione);
		if (progressivo != null)
			this.insertStmt.bindLong(5, progressivo);
		if (attrezzaturaId != null)
			this.insertStmt.bindLong(6, attrezzaturaId);
		if (sitoId != null)
			this.insertStmt.bindLong(7, sitoId);
		if (settoreId != null)
			this.insertStmt.bindLong(8, settoreId);
		else
			this.insertStmt.bindNull(8);
		if (numero_in_pianta != null)
			this.insertStmt.bindLong(9, numero_in_pianta);
		if (bar_code != null)
			this.insertStmt.bindString(10, bar_code);
		else
			this.insertStmt.bindNull(10);
		
		// Sets the position that follows bar_code, which the TABLE_COLUMS comment pairs with
		// newbarcode, from newCode and never leaves it NULL.
		this.insertStmt.bindLong(11, newCode? 1L: 0L);
		

		// The readers build a Date only when this value is above zero, so a NULL or 0 removal time
		// reads back as no removal date.
		if (data_rimozione != null)
			this.insertStmt.bindLong(12, data_rimozione);

		if (lat != null)
			this.insertStmt.bindDouble(13, lat);
		else
			this.insertStmt.bindNull(13);
		if (lng != null)
			this.insertStmt.bindDouble(14, lng);
		else
			this.insertStmt.bindNull(14);

		// newgeo off, no data_coord yet
		this.insertStmt.bindLong(15, 0L);
		// With data_coord NULL, the readers' check for values above zero leaves the entity without
		// a coordinate date until updateCoord stamps one.
		this.insertStmt.bindNull(16);

		if (storico != null)
			this.insertStmt.bindString(17, storico);

		if (vendita != null)
			this.insertStmt.bindLong(18, vendita ? 1L : 0L);
		if (proprieta != null)
			this.insertStmt.bindLong(19, proprieta ? 1L : 0L);
		if (comodato != null)
			this.insertStmt.bindLong(20, comodato ? 1L : 0L);
		if (etichetta_numero_in_pianta != null)
			this.insertStmt.bindString(21, etichetta_numero_in_pianta);

		if (nfc != null)
			this.insertStmt.bindString(22, nfc);
		// This position is always written as 0 on insert, whatever the arguments.
		this.insertStmt.bindLong(23, 0L);
		// A null newfc counts as false here, so this position is always 0 or 1.
		this.insertStmt.bindLong(24, newfc != null && newfc ? 1L : 0L);

		if (citta != null)
			this.insertStmt.bindString(25, citta);
		else
			this.insertStmt.bindNull(25);
		if (via != null)
			this.insertStmt.bindString(26, via);
		else
			this.insertStmt.bindNull(26);
		if (cap != null)
			this.insertStmt.bindString(27, cap);
		else
			this.insertStmt.bindNull(27);

		// Runs the insert on the shared statement; a constraint failure surfaces from
		// executeInsert itself.
		return this.insertStmt.executeInsert();
	}

	public void deleteAll() {
		this.db.delete(TABLE_NAME, null, null);
	}

	/**
	 * The id is concatenated into the WHERE clause; a null id gives "id=null", which matches no
	 * row, so nothing is deleted.
	 */
	public void deleteByDotazioneId(Long id) {
		this.db.delete(TABLE_NAME, "id=" + id, null);
	}

	/**
	 * Removes every item of the site, including rows whose progressivo is -1, unlike
	 * deleteBySitoIdSoloDaServer.
	 */
	public void deleteBySitoId(Long sitoId) {
		this.db.delete(TABLE_NAME, "sitoId=" + sitoId, null);
	}

	/**
	 * Keeps rows whose progressivo is -1 and, because NULL != -1 is not true in SQL, also keeps
	 * rows whose progressivo is NULL; only rows with another value are deleted.
	 */
	public void deleteBySitoIdSoloDaServer(Long sitoId) {
		this.db.delete(TABLE_NAME, "sitoId=" + sitoId + " and progressivo!=-1",
				null);
	}

	public void deleteBySettoreId(Long settoreId) {
		this.db.delete(TABLE_NAME, "settoreId=" + settoreId, null);
	}

	/**
	 * Returns a new, empty entity rather than null when no row has the id, so callers cannot use
	 * null to tell that nothing matched.
	 */
	public DotazioneBeneClienteSito selectById(Long id) {

		// TABLE_COLUMS yields 27 cursor columns because one entry holds two names: index 9 is
		// bar_code, 10 newbarcode, 11 data_rimozione, and so on up to 26 createMobile.
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "id=" + id,
				null, null, null, null);
		DotazioneBeneClienteSito dbcsl = new DotazioneBeneClienteSito();

		// Controllare se il cursor ha next!
		if (cursor.moveToFirst()) {

			// Android returns 0 from getLong or getInt on a NULL column, so NULL ids, sectors or
			// counters come out as 0 here.
			dbcsl.setId(cursor.getLong(0));
			dbcsl.setNumero_seriale(cursor.getString(1));
			if (cursor.getString(2) != null)
				dbcsl.setRischio(GradoRischio.valueOf(cursor.getString(2)));
			dbcsl.setPosizione(cursor.getString(3));
			dbcsl.setProgressivo(cursor.getInt(4));
			dbcsl.setAttrezzaturaId(cursor.getLong(5));
			dbcsl.setSitoId(cursor.getLong(6));
			dbcsl.setSettoreId(cursor.getLong(7));
			dbcsl.setNumero_in_pianta(cursor.getInt(8));
			dbcsl.setBar_code(cursor.getString(9));
			dbcsl.setNewbarcode(cursor.getLong(10) > 0 ? true : false);
			// A removal time of 0 or NULL gives no Date; for example, a stored 1500 ms becomes new
			// Date(1500).
			if (cursor.getLong(11) > 0)
				dbcsl.setData_rimozione(new Date(cursor.getLong(11)));
			dbcsl.setLat(cursor.getDouble(12));
			dbcsl.setLng(cursor.getDouble(13));
			dbcsl.setNewcoord(cursor.getLong(14) > 0 ? true : false);

			if (cursor.getLong(15) > 0)
				dbcsl.setData_coord(new Date(cursor.getLong(15)));

			dbcsl.setStorico(cursor.getString(16));

			dbcsl.setVendita(cursor.getInt(17) > 0);
			dbcsl.setProprietaCliente(cursor.getInt(18) > 0);
			dbcsl.setComodato(cursor.getInt(19) > 0);
			dbcsl.setEtichetta_numero_in_pianta(cursor.getString(20));
			dbcsl.setNfc(cursor.getString(21));
			dbcsl.setNewnfc(cursor.getLong(22) > 0 ? true : false);
			dbcsl.setCitta(cursor.getString(23));
			dbcsl.setVia(cursor.getString(24));
			dbcsl.setCap(cursor.getString(25));
			// Of the readers shown, only this one sets createMobile on the entity.
			dbcsl.setCreateMobile(cursor.getInt(26) > 0);
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// The cursor is closed before returning, so the entity holds plain copies of the values
		// and no open database resource.
		return dbcsl;

	}

	/**
	 * Every row created on the device is returned.
	 */
	public LinkedList<DotazioneBeneClienteSito> selectByMobile() {

		// Filters on createMobile being exactly 1; rows holding NULL or 0 are left out.
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "createMobile=1", null, null, null, null);
		DotazioneBeneClienteSito dbcsl = new DotazioneBeneClienteSito();
		LinkedList<DotazioneBeneClienteSito> dotazioni = new LinkedList<DotazioneBeneClienteSito>();

		// Controllare se il cursor ha next!
		if (cursor.moveToFirst()) {
			do {
			// Each pass builds a new entity; reusing one instance would leave the list holding the
			// same object many times.
			dbcsl = new DotazioneBeneClienteSito();
			dbcsl.setId(cursor.getLong(0));
			dbcsl.setNumero_seriale(cursor.getString(1));
			if (cursor.getString(2) != null)
				dbcsl.setRischio(GradoRischio.valueOf(cursor.getString(2)));
			dbcsl.setPosizione(cursor.getString(3));
			dbcsl.setProgressivo(cursor.getInt(4));
			dbcsl.setAttrezzaturaId(cursor.getLong(5));
			dbcsl.setSitoId(cursor.getLong(6));
			dbcsl.setSettoreId(cursor.getLong(7));
			dbcsl.setNumero_in_pianta(cursor.getInt(8));
			dbcsl.setBar_code(cursor.getString(9));
			dbcsl.setNewbarcode(cursor.getLong(10) > 0 ? true : false);
			if (cursor.getLong(11) > 0)
				dbcsl.setData_rimozione(new Date(cursor.getLong(11)));
			dbcsl.setLat(cursor.getDouble(12));
			dbcsl.setLng(cursor.getDouble(13));
			dbcsl.setNewcoord(cursor.getLong(14) > 0 ? true : false);

			if (cursor.getLong(15) > 0)
				dbcsl.setData_coord(new Date(cursor.getLong(15)));

			dbcsl.setStorico(cursor.getString(16));

			dbcsl.setVendita(cursor.getInt(17) > 0);
			dbcsl.setProprietaCliente(cursor.getInt(18) > 0);
			dbcsl.setComodato(cursor.getInt(19) > 0);
			dbcsl.setEtichetta_numero_in_pianta(cursor.getString(20));
			dbcsl.setNfc(cursor.getString(21));
			dbcsl.setNewnfc(cursor.getLong(22) > 0 ? true : false);
			dbcsl.setCitta(cursor.getString(23));
			dbcsl.setVia(cursor.getString(24));
			dbcsl.setCap(cursor.getString(25));

			dotazioni.add(dbcsl);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return dotazioni;

	}

	/**
	 * Reads every row in the order SQLite returns them, with no sorting, and builds each entity by
	 * hand rather than through getDotazioneBeneClienteSito.
	 */
	public LinkedList<DotazioneBeneClienteSito> selectAll() {

		LinkedList<DotazioneBeneClienteSito> dotazioni = new LinkedList<DotazioneBeneClienteSito>();

		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, null, null,
				null, null, null);

		if (cursor.moveToFirst()) {
			do {
				DotazioneBeneClienteSito dbcsl = new DotazioneBeneClienteSito();
				dbcsl.setId(cursor.getLong(0));
				dbcsl.setNumero_seriale(cursor.getString(1));
				if (cursor.getString(2) != null)
					dbcsl.setRischio(GradoRischio.valueOf(cursor.getString(2)));
				dbcsl.setPosizione(cursor.getString(3));
				dbcsl.setProgressivo(cursor.getInt(4));
				dbcsl.setAttrezzaturaId(cursor.getLong(5));
				dbcsl.setSettoreId(cursor.getLong(7));
				dbcsl.setNumero_in_pianta(cursor.getInt(8));
				dbcsl.setBar_code(cursor.getString(9));
				if (cursor.getLong(11) > 0)
					dbcsl.setData_rimozione(new Date(cursor.getLong(11)));
				dbcsl.setLat(cursor.getDouble(12));
				dbcsl.setLng(cursor.getDouble(13));
				dbcsl.setNewcoord(cursor.getLong(14) > 0 ? true : false);

				if (cursor.getLong(15) > 0)
					dbcsl.setData_coord(new Date(cursor.getLong(15)));

				dbcsl.setStorico(cursor.getString(16));

				dbcsl.setVendita(cursor.getInt(17) > 0);
				dbcsl.setProprietaCliente(cursor.getInt(18) > 0);
				dbcsl.setComodato(cursor.getInt(19) > 0);
				dbcsl.setEtichetta_numero_in_pianta(cursor.getString(20));
				dbcsl.setNfc(cursor.getString(21));
				dbcsl.setNewnfc(cursor.getLong(22) > 0 ? true : false);
				dbcsl.setCitta(cursor.getString(23));
				dbcsl.setVia(cursor.getString(24));
				dbcsl.setCap(cursor.getString(25));

				dotazioni.add(dbcsl);

			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return dotazioni;

	}

	public LinkedList<DotazioneBeneClienteSito> selectMovimentate(Long sitoId,
			Long visitaId) {

		LinkedList<DotazioneBeneClienteSito> dotazioni = new LinkedList<DotazioneBeneClienteSito>();

		// Returns one row per matching maintenance record, so an item with three records for the
		// visit appears three times; selectDistinctMovimentate collapses those repeats.
		Cursor cursor = this.db
				.rawQuery(
						"select d.* from manutenzioni m  inner join dotazioneBeneClienteSito d on m.dotazioneBeneClienteSitoId=d.id where m.visitaId="
								+ visitaId + " and d.sitoId=" + sitoId, null);

		// Writes the number of matched rows to standard output on every call.
		System.out.println("Dotazioni movimentate: " + cursor.getCount());

		if (cursor.moveToFirst()) {
			do {
				// The helper reads by index, so this only maps correctly if the columns of d.*
				// come back in the same order as TABLE_COLUMS.
				DotazioneBeneClienteSito dbcsl = getDotazioneBeneClienteSito(cursor);

				dotazioni.add(dbcsl);

			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return dotazioni;

	}

	/**
	 * DISTINCT compares whole d.* rows, so each item appears at most once however many maintenance
	 * records of the visit point at it.
	 */
	public LinkedList<DotazioneBeneClienteSito> selectDistinctMovimentate(
			Long sitoId, Long visitaId) {

		LinkedList<DotazioneBeneClienteSito> dotazioni = new LinkedList<DotazioneBeneClienteSito>();

		Cursor cursor = this.db
				.rawQuery(
						"select distinct d.* from manutenzioni m  inner join dotazioneBeneClienteSito d on m.dotazioneBeneClienteSitoId=d.id where m.visitaId="
								+ visitaId + " and d.sitoId=" + sitoId, null);

		if (cursor.moveToFirst()) {
			do {
				DotazioneBeneClienteSito dbcsl = getDotazioneBeneClienteSito(cursor);

				dotazioni.add(dbcsl);

			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return dotazioni;

	}

	public LinkedList<DotazioneBeneClienteSito> selectBySitoId(Long sitoId) {

		LinkedList<DotazioneBeneClienteSito> dotazioni = new LinkedList<DotazioneBeneClienteSito>();

		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "sitoId="
				+ sitoId, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {

				DotazioneBeneClienteSito dbcsl = getDotazioneBeneClienteSito(cursor);

				dotazioni.add(dbcsl);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// The list is sorted in memory with OrdinaDotazioniBeneClienteSito after the cursor is
		// closed, so the order comes from that comparator and not from SQL.
		Collections.sort(dotazioni, new OrdinaDotazioniBeneClienteSito());
		return dotazioni;

	}

	public LinkedList<DotazioneBeneClienteSito> selectBySitoIdOrdinato(
			Long sitoId) {

		LinkedList<DotazioneBeneClienteSito> dotazioni = new LinkedList<DotazioneBeneClienteSito>();

		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "sitoId="
				+ sitoId, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {

				DotazioneBeneClienteSito dbcsl = getDotazioneBeneClienteSito(cursor);

				dotazioni.add(dbcsl);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		// Same rows as selectBySitoId but sorted by a different comparator.
		Collections.sort(dotazioni,
				new OrdinaDotazioniBeneClienteSitoPerSettoreNPiantaEtichetta());
		return dotazioni;

	}

	public LinkedList<DotazioneBeneClienteSito> selectBySitoIdSettNull(
			Long sitoId) {

		LinkedList<DotazioneBeneClienteSito> dotazioni = new LinkedList<DotazioneBeneClienteSito>();

		// Matches only rows whose settoreId is SQL NULL; SQLite orders them by numero_in_pianta,
		// then by id to break ties.
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "sitoId="
				+ sitoId + " and " + "settoreId" + " is null", null, null,
				null, "numero_in_pianta,id");

		if (cursor.moveToFirst()) {
			do {

				// The helper turns the NULL settoreId into 0 on the entity, so callers see 0 and
				// not null for these items.
				DotazioneBeneClienteSito dbcsl = getDotazioneBeneClienteSito(cursor);

				dotazioni.add(dbcsl);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return dotazioni;

	}

	public LinkedList<DotazioneBeneClienteSito> selectBySettoreId(Long settoreId) {

		LinkedList<DotazioneBeneClienteSito> dotazioni = new LinkedList<DotazioneBeneClienteSito>();

		// A null settoreId builds "settoreId=null", which matches nothing; use
		// selectBySitoIdSettNull for items with no sector.
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "settoreId="
				+ settoreId, null, null, null, "numero_in_pianta,id");

		if (cursor.moveToFirst()) {
			do {

				DotazioneBeneClienteSito dbcsl = getDotazioneBeneClienteSito(cursor);

				dotazioni.add(dbcsl);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return dotazioni;

	}

	public LinkedList<DotazioneBeneClienteSito> selectBySettoreIdOrdinato(
			Long settoreId) {

		LinkedList<DotazioneBeneClienteSito> dotazioni = new LinkedList<DotazioneBeneClienteSito>();

		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "settoreId="
				+ settoreId, null, null, null, "numero_in_pianta,id");

		if (cursor.moveToFirst()) {
			do {

				DotazioneBeneClienteSito dbcsl = getDotazioneBeneClienteSito(cursor);

				dotazioni.add(dbcsl);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		// Collections.sort is stable, so items the comparator ranks equal keep the
		// numero_in_pianta, id order from the query.
		Collections.sort(dotazioni,
				new OrdinaDotazioniBeneClienteSitoPerSettoreNPiantaEtichetta());
		return dotazioni;

	}

	public LinkedList<DotazioneBeneClienteSito> selectBySettoreIdAttrId(
			Long settoreId, Long attrezzaturaId) {

		LinkedList<DotazioneBeneClienteSito> dotazioni = new LinkedList<DotazioneBeneClienteSito>();

		// Both ids are concatenated into the clause, so a null in either gives an "=null" test and
		// an empty list.
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "settoreId="
				+ settoreId + " and attrezzaturaId=" + attrezzaturaId, null,
				null, null, null);

		if (cursor.moveToFirst()) {
			do {

				DotazioneBeneClienteSito dbcsl = getDotazioneBeneClienteSito(cursor);

				dotazioni.add(dbcsl);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return dotazioni;

	}

	/**
	 * Same filter as selectBySettoreIdAttrId, with the result sorted in memory by the sector, plan
	 * number and label comparator.
	 */
	public LinkedList<DotazioneBeneClienteSito> selectBySettoreIdAttrIdOrdinato(
			Long settoreId, Long attrezzaturaId) {

		LinkedList<DotazioneBeneClienteSito> dotazioni = new LinkedList<DotazioneBeneClienteSito>();

		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "settoreId="
				+ settoreId + " and attrezzaturaId=" + attrezzaturaId, null,
				null, null, null);

		if (cursor.moveToFirst()) {
			do {

				DotazioneBeneClienteSito dbcsl = getDotazioneBeneClienteSito(cursor);

				dotazioni.add(dbcsl);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		Collections.sort(dotazioni,
				new OrdinaDotazioniBeneClienteSitoPerSettoreNPiantaEtichetta());
		return dotazioni;

	}

	public LinkedList<DotazioneBeneClienteSito> selectByAttrId(Long sitoId,
			Long attrezzaturaId) {

		LinkedList<DotazioneBeneClienteSito> dotazioni = new LinkedList<DotazioneBeneClienteSito>();

		// Filters by site and equipment type, unlike selectBySettoreIdAttrId, which filters by
		// sector.
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "sitoId="
				+ sitoId + " and attrezzaturaId=" + attrezzaturaId, null, null,
				null, null);
		if (cursor.moveToFirst()) {
			do {

				DotazioneBeneClienteSito dbcsl = getDotazioneBeneClienteSito(cursor);

				dotazioni.add(dbcsl);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return dotazioni;

	}

	/**
	 * The query has no ORDER BY, so the in-memory sort after closing the cursor fixes the final
	 * order.
	 */
	public LinkedList<DotazioneBeneClienteSito> selectByAttrIdOrdinato(
			Long sitoId, Long attrezzaturaId) {

		LinkedList<DotazioneBeneClienteSito> dotazioni = new LinkedList<DotazioneBeneClienteSito>();

		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "sitoId="
				+ sitoId + " and attrezzaturaId=" + attrezzaturaId, null, null,
				null, null);
		if (cursor.moveToFirst()) {
			do {

				DotazioneBeneClienteSito dbcsl = getDotazioneBeneClienteSito(cursor);

				dotazioni.add(dbcsl);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		Collections.sort(dotazioni,
				new OrdinaDotazioniBeneClienteSitoPerSettoreNPiantaEtichetta());
		return dotazioni;

	}

	public DotazioneBeneClienteSito selectByBarCode(String barcode) {

		DotazioneBeneClienteSito dbcsl = null;

		// String.valueOf turns a null barcode into the text "null", so a null argument looks for a
		// row whose bar_code is that literal text.
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "bar_code=?",
				new String[] { String.valueOf(barcode) }, null, null, null);
		if (cursor.moveToFirst()) {
			dbcsl = getDotazioneBeneClienteSito(cursor);

		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// Returns null when no row matches; when several rows share the barcode only the first one
		// returned by the cursor is mapped.
		return dbcsl;

	}

	public DotazioneBeneClienteSito selectByNFC(String nfc) {

		DotazioneBeneClienteSito dbcsl = null;

		// A null or empty tag returns null at once without querying, so rows whose nfc is empty
		// are never found through here.
		if (nfc != null && !nfc.equals("")) {
			Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "nfc=?",
					new String[] { nfc }, null, null, null);
			if (cursor.moveToFirst()) {
				dbcsl = getDotazioneBeneClienteSito(cursor);

			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return dbcsl;

	}

	/**
	 * Maps the cursor's current row by position. It skips index 10 (newbarcode) and index 26
	 * (createMobile), so neither is set on entities built here.
	 */
	private DotazioneBeneClienteSito getDotazioneBeneClienteSito(Cursor cursor) {
		DotazioneBeneClienteSito dbcsl = new DotazioneBeneClienteSito();
		dbcsl.setId(cursor.getLong(0));
		dbcsl.setNumero_seriale(cursor.getString(1));
		// Unlike the hand-written mappers above, a NULL risk becomes GradoRischio.zero here, so
		// entities from this helper always have a risk value.
		if (cursor.getString(2) != null)
			dbcsl.setRischio(GradoRischio.valueOf(cursor.getString(2)));
		else
			dbcsl.setRischio(GradoRischio.zero);
		dbcsl.setPosizione(cursor.getString(3));
		dbcsl.setProgressivo(cursor.getInt(4));
		dbcsl.setAttrezzaturaId(cursor.getLong(5));
		dbcsl.setSitoId(cursor.getLong(6));
		dbcsl.setSettoreId(cursor.getLong(7));
		dbcsl.setNumero_in_pianta(cursor.getInt(8));
		dbcsl.setBar_code(cursor.getString(9));

		// As in the other readers, a removal time of 0 or NULL leaves data_rimozione unset.
		if (cursor.getLong(11) > 0)
			dbcsl.setData_rimozione(new Date(cursor.getLong(11)));
		dbcsl.setLat(cursor.getDouble(12));
		dbcsl.setLng(cursor.getDouble(13));
		// Any value above zero counts as true, so a NULL newgeo reads as false.
		dbcsl.setNewcoord(cursor.getLong(14) > 0 ? true : false);

		if (cursor.getLong(15) > 0)
			dbcsl.setData_coord(new Date(cursor.getLong(15)));
		dbcsl.setStorico(cursor.getString(16));

		dbcsl.setVendita(cursor.getInt(17) > 0);
		dbcsl.setProprietaCliente(cursor.getInt(18) > 0);
		dbcsl.setComodato(cursor.getInt(19) > 0);
		dbcsl.setEtichetta_numero_in_pianta(cursor.getString(20));
		dbcsl.setNfc(cursor.getString(21));
		dbcsl.setNewnfc(cursor.getLong(22) > 0 ? true : false);
		dbcsl.setCitta(cursor.getString(23));
		dbcsl.setVia(cursor.getString(24));
		dbcsl.setCap(cursor.getString(25));
		return dbcsl;
	}

	/**
	 * Sets the new barcode and raises newbarcode. A null id fails when it is unboxed for bindLong,
	 * and Android's bindString rejects a null barcode.
	 */
	public void updateBarcode(Long id, String barcode) {

		this.updateBarCodeStmt.clearBindings();
		this.updateBarCodeStmt.bindLong(2, id);
		// Bind indices follow the placeholder positions, not the order of the calls, so binding
		// parameter 2 before 1 is correct.
		this.updateBarCodeStmt.bindString(1, barcode);
		this.updateBarCodeStmt.execute();
	}

	/**
	 * Clears the tag from any row that holds it, then assigns it to this id with newfc set to 1.
	 * Afterwards at most this row holds the tag; if no row has this id, the tag ends up on no row.
	 */
	public void updateNFC(Long id, String nfc) {

		// detach this tag from any other item first
		this.deleteAllNFCStmt.clearBindings();
		this.deleteAllNFCStmt.bindString(1, nfc);
		this.deleteAllNFCStmt.execute();

		// The two statements run one after the other with no transaction of their own, so a caller
		// that needs both applied together must wrap them.
		this.updateNFCStmt.clearBindings();
		this.updateNFCStmt.bindLong(2, id);
		this.updateNFCStmt.bindString(1, nfc);
		this.updateNFCStmt.execute();
	}

	/**
	 * Like updateBarcode, this raises newbarcode, so a serial change and a barcode change leave
	 * the same flag.
	 */
	public void updateSeriale(Long id, String seriale) {

		this.updateSerialeStmt.clearBindings();
		this.updateSerialeStmt.bindLong(2, id);
		this.updateSerialeStmt.bindString(1, seriale);
		this.updateSerialeStmt.execute();
	}

	/**
	 * A null prog fails when it is unboxed for bindLong; -1 is the value
	 * deleteBySitoIdSoloDaServer leaves in place.
	 */
	public void updateProgressivo(Long id, Integer prog) {

		this.updateProg.clearBindings();
		this.updateProg.bindLong(2, id);
		this.updateProg.bindLong(1, prog);
		this.updateProg.execute();
	}

	/**
	 * Sets the coordinates, marks newgeo, stamps the current time and replaces the three address
	 * fields; a null address, via or cap clears that column. The address argument is stored in the
	 * citta column.
	 */
	public void updateCoord(Long id, Double lat, Double lng, String address,
			String via, String cap) {

		this.updateCoord.clearBindings();
		this.updateCoord.bindDouble(1, lat);
		this.updateCoord.bindDouble(2, lng);
		// data_coord gets the device clock in epoch milliseconds, which the readers turn back into
		// a Date because the value is above zero.
		this.updateCoord.bindLong(3, new Date().getTime());
		if (address != null)
			this.updateCoord.bindString(4, address);
		else
			this.updateCoord.bindNull(4);
		if (via != null)
			this.updateCoord.bindString(5, via);
		else
			this.updateCoord.bindNull(5);
		if (cap != null)
			this.updateCoord.bindString(6, cap);
		else
			this.updateCoord.bindNull(6);
		// The id goes to placeholder 7, the last one, in the WHERE clause; a null lat, lng or id
		// fails when unboxed.
		this.updateCoord.bindLong(7, id);
		this.updateCoord.execute();
	}

	/**
	 * Moves the item to a sector and equipment type and rewrites its plan number, label, position
	 * and the three Boolean flags in one statement. Only settoreId may be null.
	 */
	public void updatePostazione(Long id, Long settoreId, Long attrezzaturaId,
			Integer numero_in_pianta, String etichettaNumeroInPianta, String posizione,
			boolean proprieta, boolean vendita, boolean comodato) {

		this.updatePostazione.clearBindings();
		// A null sector is stored as SQL NULL, which is how selectBySitoIdSettNull later finds the
		// item.
		if (settoreId != null)
			this.updatePostazione.bindLong(1, settoreId);
		else
			this.updatePostazione.bindNull(1);

		// attrezzaturaId and numero_in_pianta are unboxed here, so a null value for either throws
		// before the statement runs.
		this.updatePostazione.bindLong(2, attrezzaturaId);
		this.updatePostazione.bindLong(3, numero_in_pianta);
		// Android's bindString rejects null, so both the label and the position must be non-null.
		this.updatePostazione.bindString(4, etichettaNumeroInPianta);
		this.updatePostazione.bindString(5, posizione);
		this.updatePostazione.bindLong(6, proprieta ? 1L : 0L);
		this.updatePostazione.bindLong(7, vendita ? 1L : 0L);
		this.updatePostazione.bindLong(8, comodato ? 1L : 0L);
		this.updatePostazione.bindLong(9, id);
		this.updatePostazione.execute();
	}

	public LinkedList<DotazioneBeneClienteSito> selectByLatLngSito(Location l,
			Long sitoId) {

		LinkedList<DotazioneBeneClienteSito> dotazioni = new LinkedList<DotazioneBeneClienteSito>();

		// The doubles are written into the SQL as text and compared for exact equality, so only
		// rows with exactly the same stored coordinates match; 45.0 does not match 45.0000001.
		Cursor cursor = this.db.query(TABLE_NAME, TABLE_COLUMS, "sitoId="
				+ sitoId + " and lat=" + l.getLatitude() + " and lng = "
				+ l.getLongitude(), null, null, null, null);

		if (cursor.moveToFirst()) {
			do {

				DotazioneBeneClienteSito dbcsl = getDotazioneBeneClienteSito(cursor);

				dotazioni.add(dbcsl);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// Matches are sorted by the sector, plan number and label comparator before they are
		// returned.
		Collections.sort(dotazioni,
				new OrdinaDotazioniBeneClienteSitoPerSettoreNPiantaEtichetta());
		return dotazioni;

	}
}
