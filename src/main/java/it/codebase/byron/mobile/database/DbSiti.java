/*
 * Maps rows of the SQLite table siti to and from Sito objects, using the app's shared writable
 * database. A DbSiti compiles its insert and update statements once and reuses them. Each call
 * clears the bindings, binds values by position and executes. Every read passes TABLE_COLUMS as
 * the projection and copies cursor columns by index into a new Sito. The order of that array, the
 * INSERT placeholders, the bind positions in insert and the indices in each mapper must therefore
 * stay in step.
 */
package it.codebase.byron.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import it.codebase.byron.mobile.entity.Sito;

import java.util.LinkedList;
import java.util.regex.Pattern;

public class DbSiti {

	private static final String TABLE_NAME = "siti";
	/**
	 * This order fixes the cursor indices read by every select method, from 0 for id to 38 for
	 * qrCode. A new column must go at the same position here, in INSERT, in insert's binds and in
	 * every mapper below.
	 */
	private static String[] TABLE_COLUMS = { "id", "descrizione", "indirizzo", "cap", "citta", "provincia", "telefono", "clienteId", "lat", "lng",
			"sogliaConsumo1", "sogliaConsumo2", "sogliaConsumo3", "sogliaConsumo4", "sogliaConsumo5", "sogliaCopertura1", "sogliaCopertura2",
			"sogliaCopertura3", "sogliaCopertura4", "sogliaCopertura5", "sogliaCattura1", "sogliaCattura2", "sogliaCattura3", "sogliaCattura4",
			"sogliaCattura5", "planimetria", "note", "noteInterventoPrecedente", "sitoTerritorialeStr", "lastUpdate", "sogliaVolatili1",
			"sogliaVolatili2", "sogliaVolatili3", "sogliaVolatili4", "sogliaVolatili5","sistemaControlloQualitaAttivo","forzaZeroInfestantiTargetSuMobile","istruzioniOperativeSito","qrCode" };
	/**
	 * There is no column list, so each placeholder fills the table's columns in their declared
	 * order. insert binds positions 1 to 39 in the order of TABLE_COLUMS.
	 */
	private static final String INSERT = "insert into " + TABLE_NAME + " values (?, ?, ?, ?, ?,? ,?, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? )";

	/**
	 * Used by updateLatLong, with parameters in the order lat, lng, id.
	 */
	private static final String updateSitoQuery = "update siti set  lat=?, lng=?  where id=?";

	/**
	 * Used by updateLastUpdate, the only statement here that writes a value to lastUpdate; insert
	 * always writes NULL there.
	 */
	private static final String updateSitoQueryLastUpdate = "update siti set  lastUpdate=? where id=?";

	/**
	 * Used by updateQrCode. qrCode is also the column that selectByBarCode searches on.
	 */
	private static final String updateQr = "update siti set  qrCode=? where id=?";

	/**
	 * The connection the compiled statements belong to, also handed out by getDb. The statements
	 * are usable only while it stays open.
	 */
	private SQLiteDatabase db;

	/**
	 * Compiled once per instance and reused. Each method clears bindings before binding, so no
	 * value from an earlier call carries over.
	 */
	private SQLiteStatement insertStmt, updateSito, updateLastUpdate, updateQrUpdate;

	/**
	 * Kept only to obtain the database from OpenHelper in the first constructor.
	 */
	private Context context;

	/**
	 * Opens the writable database and compiles all four statements, so every method of the class
	 * works on instances built this way.
	 */
	public DbSiti(Context context) {
		this.context = context;
		db = OpenHelper.getOpenHelper(this.context).getWritableDatabase();
		updateSito = db.compileStatement(updateSitoQuery);
		updateLastUpdate = db.compileStatement(updateSitoQueryLastUpdate);
		this.insertStmt = this.db.compileStatement(INSERT);
		this.updateQrUpdate = this.db.compileStatement(updateQr);
	}

	/**
	 * Returns the same connection the statements were compiled on. A caller can, for example, run
	 * several inserts inside one transaction on it.
	 */
	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * Compiles only the insert statement. updateSito, updateLastUpdate and updateQrUpdate stay
	 * null and context stays unset. On such an instance only insert, the deletes and the selects
	 * can run.
	 */
	public DbSiti(SQLiteDatabase db) {
		this.db = db;
		this.insertStmt = this.db.compileStatement(INSERT);
	}

	/**
	 * The id is concatenated into the where clause, so 42 gives "id=42". A null id gives
	 * "id=null", which matches no row in SQL, so nothing is deleted.
	 */
	public void deleteById(Long id) {
		db.delete(TABLE_NAME, "id=" + id, null);
	}

	/**
	 * Removes all sites of one client in a single statement, with the filter built the same way as
	 * in deleteById, e.g. "clienteId=7".
	 */
	public void deleteByClienteId(Long clienteId) {
		db.delete(TABLE_NAME, "clienteId=" + clienteId, null);
	}

	

	/**
	 * Binds one site to positions 1 through 39 and returns the new row id from executeInsert, or
	 * -1 if the insert fails. An optional argument that is null is either left unbound or bound to
	 * NULL explicitly; both store NULL because clearBindings runs first. The parameter list puts
	 * sogliaCattura before sogliaCopertura. The binds, however, put copertura at 16 to 20 and
	 * cattura at 21 to 25, matching TABLE_COLUMS. Callers must follow the parameter order, not the
	 * column order.
	 */
	public long insert(Long id, String descrizione, String indirizzo, String cap, String citta, String provincia, String telefono, Long clienteId,
			Double lat, Double lng, String sogliaConsumo1, String sogliaConsumo2, String sogliaConsumo3, String sogliaConsumo4, String sogliaConsumo5,
			String sogliaCattura1, String sogliaCattura2, String sogliaCattura3, String sogliaCattura4, String sogliaCattura5,
			String sogliaCopertura1, String sogliaCopertura2, String sogliaCopertura3, String sogliaCopertura4, String sogliaCopertura5, String planimetria,
			String note, String noteInterventoPrecedente, String sitoTerritorialeStr, String sogliaVolatili1, String sogliaVolatili2,
			String sogliaVolatili3, String sogliaVolatili4, String sogliaVolatili5, Long sistemaControlloQualitaAttivo, Long forzaZeroInfestantiTargetSuMobile, String istruzioniOperativeSito, String qrCode) {
		// Without this call, a column skipped below because its argument is null would keep the
		// value bound for the previous site.
		this.insertStmt.clearBindings();
		// id, and later clienteId, are unboxed for bindLong, so a null in either throws a
		// NullPointerException before any row is written. descrizione is bound without a null
		// check.
		this.insertStmt.bindLong(1, id);
		this.insertStmt.bindString(2, descrizione);
		// From here on, index goes up by one after each column whether or not a value was bound,
		// which keeps positions aligned. For example, cap is at 4, clienteId at 8 and lat at 9.
		int index = 3;
		if (indirizzo != null) {
			this.insertStmt.bindString(index, indirizzo);
		} else {
			// A missing address is only logged at verbose level, with the site's id, name and
			// client. The column stays NULL and the insert goes ahead.
			Log.v("INSERT SITO", "ID: " + id + " NOME: " + descrizione + " clienteId: " + clienteId);
		}
		index++;
		if (cap != null) {
			this.insertStmt.bindString(index, cap);
		}
		index++;
		if (citta != null) {
			this.insertStmt.bindString(index, citta);
		}
		index++;

		if (provincia != null) {
			this.insertStmt.bindString(index, provincia);
		}
		index++;

		if (telefono != null) {
			this.insertStmt.bindString(index, telefono);
		}
		index++;

		// Position 8. Unlike the columns around it, there is no null check here.
		this.insertStmt.bindLong(index, clienteId);
		index++;

		// lat and lng are Double, so a null leaves positions 9 and 10 NULL rather than 0.0.
		if (lat != null) {
			this.insertStmt.bindDouble(index, lat);
		}
		index++;

		if (lng != null) {
			this.insertStmt.bindDouble(index, lng);
		}
		index++;

		if (sogliaConsumo1 != null) {
			this.insertStmt.bindString(index, sogliaConsumo1);
		}
		index++;

		if (sogliaConsumo2 != null) {
			this.insertStmt.bindString(index, sogliaConsumo2);
		}
		index++;

		if (sogliaConsumo3 != null) {
			this.insertStmt.bindString(index, sogliaConsumo3);
		}
		index++;

		if (sogliaConsumo4 != null) {
			this.insertStmt.bindString(index, sogliaConsumo4);
		}
		index++;

		if (sogliaConsumo5 != null) {
			this.insertStmt.bindString(index, sogliaConsumo5);
		}
		index++;

		// The copertura thresholds take positions 16 to 20, although they come after the cattura
		// ones in the parameter list.
		if (sogliaCopertura1 != null) {
			this.insertStmt.bindString(index, sogliaCopertura1);
		}
		index++;

		if (sogliaCopertura2 != null) {
			this.insertStmt.bindString(index, sogliaCopertura2);
		}
		index++;

		if (sogliaCopertura3 != null) {
			this.insertStmt.bindString(index, sogliaCopertura3);
		}
		index++;

		if (sogliaCopertura4 != null) {
			this.insertStmt.bindString(index, sogliaCopertura4);
		}
		index++;

		if (sogliaCopertura5 != null) {
			this.insertStmt.bindString(index, sogliaCopertura5);
		}
		index++;

		// The cattura thresholds take positions 21 to 25.
		if (sogliaCattura1 != null) {
			this.insertStmt.bindString(index, sogliaCattura1);
		}
		index++;

		if (sogliaCattura2 != null) {
			this.insertStmt.bindString(index, sogliaCattura2);
		}
		index++;

		if (sogliaCattura3 != null) {
			this.insertStmt.bindString(index, sogliaCattura3);
		}
		index++;

		if (sogliaCattura4 != null) {
			this.insertStmt.bindString(index, sogliaCattura4);
		}
		index++;

		if (sogliaCattura5 != null) {
			this.insertStmt.bindString(index, sogliaCattura5);
		}
		index++;

		if (planimetria != null) {
			this.insertStmt.bindString(index, planimetria);
		}
		index++;

		if (note != null) {
			this.insertStmt.bindString(index, note);
		}
		index++;

		if (noteInterventoPrecedente != null) {
			this.insertStmt.bindString(index, noteInterventoPrecedente);
		}
		index++;

		// From this column on, nulls are bound explicitly with bindNull. After clearBindings this
		// has the same effect as leaving the slot unbound.
		if (sitoTerritorialeStr != null) {
			this.insertStmt.bindString(index, sitoTerritorialeStr);
		} else {
			this.insertStmt.bindNull(index);
		}
		index++;

		// lastUpdate
		this.insertStmt.bindNull(index);
		// index is now 31, the first volatili threshold. lastUpdate at 30 was bound to NULL
		// whatever the caller passed, and only updateLastUpdate changes it later.
		index++;

		if (sogliaVolatili1 != null) {
			this.insertStmt.bindString(index, sogliaVolatili1);
		} else {
			this.insertStmt.bindNull(index);
		}
		index++;

		if (sogliaVolatili2 != null) {
			this.insertStmt.bindString(index, sogliaVolatili2);
		} else {
			this.insertStmt.bindNull(index);
		}
		index++;

		if (sogliaVolatili3 != null) {
			this.insertStmt.bindString(index, sogliaVolatili3);
		} else {
			this.insertStmt.bindNull(index);
		}
		index++;

		if (sogliaVolatili4 != null) {
			this.insertStmt.bindString(index, sogliaVolatili4);
		} else {
			this.insertStmt.bindNull(index);
		}
		index++;

		if (sogliaVolatili5 != null) {
			this.insertStmt.bindString(index, sogliaVolatili5);
		} else {
			this.insertStmt.bindNull(index);
		}
		index++;
		
		// Positions 36 and 37 store integers. A null is stored as NULL, and the select methods
		// read it back with getLong.
		if (sistemaControlloQualitaAttivo != null) {
			this.insertStmt.bindLong(index, sistemaControlloQualitaAttivo);
		} else {
			this.insertStmt.bindNull(index);
		}
		index++;
		
		
		if (forzaZeroInfestantiTargetSuMobile != null) {
			this.insertStmt.bindLong(index, forzaZeroInfestantiTargetSuMobile);
		} else {
			this.insertStmt.bindNull(index);
		}
		index++;
		
		if (istruzioniOperativeSito != null) {
			this.insertStmt.bindString(index, istruzioniOperativeSito);
		} else {
			this.insertStmt.bindNull(index);
		}
		index++;
		
		// qrCode at 39 is the last position, so index is not advanced after it.
		if (qrCode != null) {
			this.insertStmt.bindString(index, qrCode);
		} else {
			this.insertStmt.bindNull(index);
		}
		
		
		// Runs the statement on db and returns the new row id, or -1 if the insert fails.
		return this.insertStmt.executeInsert();
	}

	/**
	 * Deletes every row of the table, since no filter is given.
	 */
	public void deleteAll() {
		db.delete(TABLE_NAME, null, null);
	}

	/**
	 * Returns a new Sito even when no row has this id; every field then keeps whatever Sito's
	 * constructor set. A null check cannot detect a missing site. The id is concatenated into the
	 * filter as in deleteById.
	 */
	public Sito selectById(Long id) {
		Cursor cursorSito = db.query(TABLE_NAME, TABLE_COLUMS, "id=" + id, null, null, null, null);

		Sito sito = new Sito();

		if (cursorSito.moveToFirst()) {
			sito.setId(cursorSito.getLong(0));
			sito.setDescrizione(cursorSito.getString(1));
			sito.setIndirizzo(cursorSito.getString(2));
			sito.setCap(cursorSito.getString(3));
			sito.setCitta(cursorSito.getString(4));
			sito.setProvincia(cursorSito.getString(5));
			sito.setTelefono(cursorSito.getString(6));
			sito.setClienteId(cursorSito.getLong(7));
			// Android's SQLite cursor reads NULL as 0 here. A site inserted without coordinates
			// therefore comes back with lat 0.0 and lng 0.0.
			sito.setLat(cursorSito.getDouble(8));
			sito.setLng(cursorSito.getDouble(9));
			// If reading any threshold from column 10 to 24 throws, the trace is printed and the
			// rest of this block is skipped. Those thresholds stay unset and mapping continues at
			// column 25.
			try {
				sito.setSogliaConsumo1(cursorSito.getString(10));
				sito.setSogliaConsumo2(cursorSito.getString(11));
				sito.setSogliaConsumo3(cursorSito.getString(12));
				sito.setSogliaConsumo4(cursorSito.getString(13));
				sito.setSogliaConsumo5(cursorSito.getString(14));
				sito.setSogliaCopertura1(cursorSito.getString(15));
				sito.setSogliaCopertura2(cursorSito.getString(16));
				sito.setSogliaCopertura3(cursorSito.getString(17));
				sito.setSogliaCopertura4(cursorSito.getString(18));
				sito.setSogliaCopertura5(cursorSito.getString(19));
				sito.setSogliaCattura1(cursorSito.getString(20));
				sito.setSogliaCattura2(cursorSito.getString(21));
				sito.setSogliaCattura3(cursorSito.getString(22));
				sito.setSogliaCattura4(cursorSito.getString(23));
				sito.setSogliaCattura5(cursorSito.getString(24));
			} catch (Exception e) {
				e.printStackTrace();
			}
			sito.setPlanimetria(cursorSito.getString(25));
			sito.setNote(cursorSito.getString(26));
			sito.setNoteInterventoPrecedente(cursorSito.getString(27));
			sito.setSitoTerritorialeStr(cursorSito.getString(28));
			// lastUpdate is NULL after insert until updateLastUpdate sets it. Until then it reads
			// back as 0 through getLong.
			sito.setLastUpdate(cursorSito.getLong(29));
			sito.setSogliaVolatili1(cursorSito.getString(30));
			sito.setSogliaVolatili2(cursorSito.getString(31));
			sito.setSogliaVolatili3(cursorSito.getString(32));
			sito.setSogliaVolatili4(cursorSito.getString(33));
			sito.setSogliaVolatili5(cursorSito.getString(34));
			sito.setSistemaControlloQualitaAttivo(cursorSito.getLong(35));
			sito.setForzaZeroInfestantiTargetSuMobile(cursorSito.getLong(36));
			sito.setIstruzioniOperativeSito(cursorSito.getString(37));
			sito.setQrCode(cursorSito.getString(38));

		}
		// The Sito already holds the values read, so the cursor is closed before returning.
		if (cursorSito != null && !cursorSito.isClosed()) {
			cursorSito.close();
		}
		return sito;
	}

	/**
	 * Returns sites whose descrizione contains the text anywhere, sorted by descrizione ascending.
	 * The text is a bound argument wrapped in percent signs, so "bar" becomes "%bar%". SQLite's
	 * LIKE ignores case for ASCII letters, and a % or _ in the text acts as a wildcard. A null
	 * string is concatenated as "null". If nothing matches, the list is empty.
	 */
	public LinkedList<Sito> containsByNomeSito(String string) {
		Cursor cursorSito = db.query(TABLE_NAME, TABLE_COLUMS, " descrizione like ? ", new String[] { "%" + string + "%" }, null, null, "descrizione asc");

		LinkedList<Sito> listSito = new LinkedList<Sito>();

		// The do/while maps the first row before calling moveToNext, so each row, including the
		// first, is mapped exactly once.
		if (cursorSito.moveToFirst()) {
			do {
				Sito sito = new Sito();

				sito.setId(cursorSito.getLong(0));
				sito.setDescrizione(cursorSito.getString(1));
				sito.setIndirizzo(cursorSito.getString(2));
				sito.setCap(cursorSito.getString(3));
				sito.setCitta(cursorSito.getString(4));
				sito.setProvincia(cursorSito.getString(5));
				sito.setTelefono(cursorSito.getString(6));
				sito.setClienteId(cursorSito.getLong(7));
				sito.setLat(cursorSito.getDouble(8));
				sito.setLng(cursorSito.getDouble(9));
				try {
					sito.setSogliaConsumo1(cursorSito.getString(10));
					sito.setSogliaConsumo2(cursorSito.getString(11));
					sito.setSogliaConsumo3(cursorSito.getString(12));
					sito.setSogliaConsumo4(cursorSito.getString(13));
					sito.setSogliaConsumo5(cursorSito.getString(14));
					sito.setSogliaCopertura1(cursorSito.getString(15));
					sito.setSogliaCopertura2(cursorSito.getString(16));
					sito.setSogliaCopertura3(cursorSito.getString(17));
					sito.setSogliaCopertura4(cursorSito.getString(18));
					sito.setSogliaCopertura5(cursorSito.getString(19));
					sito.setSogliaCattura1(cursorSito.getString(20));
					sito.setSogliaCattura2(cursorSito.getString(21));
					sito.setSogliaCattura3(cursorSito.getString(22));
					sito.setSogliaCattura4(cursorSito.getString(23));
					sito.setSogliaCattura5(cursorSito.getString(24));
				} catch (Exception e) {
					e.printStackTrace();
				}
				sito.setPlanimetria(cursorSito.getString(25));
				sito.setNote(cursorSito.getString(26));
				sito.setNoteInterventoPrecedente(cursorSito.getString(27));
				sito.setSitoTerritorialeStr(cursorSito.getString(28));
				sito.setLastUpdate(cursorSito.getLong(29));
				sito.setSogliaVolatili1(cursorSito.getString(30));
				sito.setSogliaVolatili2(cursorSito.getString(31));
				sito.setSogliaVolatili3(cursorSito.getString(32));
				sito.setSogliaVolatili4(cursorSito.getString(33));
				sito.setSogliaVolatili5(cursorSito.getString(34));
				sito.setSistemaControlloQualitaAttivo(cursorSito.getLong(35));
				sito.setForzaZeroInfestantiTargetSuMobile(cursorSito.getLong(36));
				sito.setIstruzioniOperativeSito(cursorSito.getString(37));
				sito.setQrCode(cursorSito.getString(38));
				listSito.add(sito);
			} while (cursorSito.moveToNext());

		}
		if (cursorSito != null && !cursorSito.isClosed()) {
			cursorSito.close();
		}
		return listSito;
	}

	/**
	 * Loads every site in the table with no ORDER BY, so the order is not specified. An empty
	 * table gives an empty list.
	 */
	public LinkedList<Sito> selectAll() {
		LinkedList<Sito> listSito = new LinkedList<Sito>();

		Cursor cursorSito = db.query(TABLE_NAME, TABLE_COLUMS, null, null, null, null, null);

		if (cursorSito.moveToFirst()) {
			do {
				Sito sito = new Sito();
				sito.setId(cursorSito.getLong(0));
				sito.setDescrizione(cursorSito.getString(1));
				sito.setIndirizzo(cursorSito.getString(2));
				sito.setCap(cursorSito.getString(3));
				sito.setCitta(cursorSito.getString(4));
				sito.setProvincia(cursorSito.getString(5));
				sito.setTelefono(cursorSito.getString(6));
				sito.setClienteId(cursorSito.getLong(7));
				sito.setLat(cursorSito.getDouble(8));
				sito.setLng(cursorSito.getDouble(9));
				try {
					sito.setSogliaConsumo1(cursorSito.getString(10));
					sito.setSogliaConsumo2(cursorSito.getString(11));
					sito.setSogliaConsumo3(cursorSito.getString(12));
					sito.setSogliaConsumo4(cursorSito.getString(13));
					sito.setSogliaConsumo5(cursorSito.getString(14));
					sito.setSogliaCopertura1(cursorSito.getString(15));
					sito.setSogliaCopertura2(cursorSito.getString(16));
					sito.setSogliaCopertura3(cursorSito.getString(17));
					sito.setSogliaCopertura4(cursorSito.getString(18));
					sito.setSogliaCopertura5(cursorSito.getString(19));
					sito.setSogliaCattura1(cursorSito.getString(20));
					sito.setSogliaCattura2(cursorSito.getString(21));
					sito.setSogliaCattura3(cursorSito.getString(22));
					sito.setSogliaCattura4(cursorSito.getString(23));
					sito.setSogliaCattura5(cursorSito.getString(24));
				} catch (Exception e) {
					e.printStackTrace();
				}
				sito.setPlanimetria(cursorSito.getString(25));
				sito.setNote(cursorSito.getString(26));
				sito.setNoteInterventoPrecedente(cursorSito.getString(27));
				sito.setSitoTerritorialeStr(cursorSito.getString(28));
				sito.setLastUpdate(cursorSito.getLong(29));
				sito.setSogliaVolatili1(cursorSito.getString(30));
				sito.setSogliaVolatili2(cursorSito.getString(31));
				sito.setSogliaVolatili3(cursorSito.getString(32));
				sito.setSogliaVolatili4(cursorSito.getString(33));
				sito.setSogliaVolatili5(cursorSito.getString(34));
				sito.setSistemaControlloQualitaAttivo(cursorSito.getLong(35));
				sito.setForzaZeroInfestantiTargetSuMobile(cursorSito.getLong(36));
				sito.setIstruzioniOperativeSito(cursorSito.getString(37));
				sito.setQrCode(cursorSito.getString(38));
				listSito.add(sito);

			} while (cursorSito.moveToNext());
		}
		if (cursorSito != null && !cursorSito.isClosed()) {
			cursorSito.close();
		}
		return listSito;
	}

	/**
	 * Returns one client's sites ordered by lower(descrizione), so "alpha" sorts before "Beta"
	 * whatever the case. The id is concatenated into the filter as in deleteByClienteId.
	 */
	public LinkedList<Sito> selectByClienteId(Long id) {
		LinkedList<Sito> listSito = new LinkedList<Sito>();

		Cursor cursorSito = db.query(TABLE_NAME, TABLE_COLUMS, "clienteId=" + id, null, null, null, "lower(descrizione)");

		if (cursorSito.moveToFirst()) {
			do {
				Sito sito = new Sito();
				sito.setId(cursorSito.getLong(0));
				sito.setDescrizione(cursorSito.getString(1));
				sito.setIndirizzo(cursorSito.getString(2));
				sito.setCap(cursorSito.getString(3));
				sito.setCitta(cursorSito.getString(4));
				sito.setProvincia(cursorSito.getString(5));
				sito.setTelefono(cursorSito.getString(6));
				sito.setClienteId(cursorSito.getLong(7));
				sito.setLat(cursorSito.getDouble(8));
				sito.setLng(cursorSito.getDouble(9));
				try {
					sito.setSogliaConsumo1(cursorSito.getString(10));
					sito.setSogliaConsumo2(cursorSito.getString(11));
					sito.setSogliaConsumo3(cursorSito.getString(12));
					sito.setSogliaConsumo4(cursorSito.getString(13));
					sito.setSogliaConsumo5(cursorSito.getString(14));
					sito.setSogliaCopertura1(cursorSito.getString(15));
					sito.setSogliaCopertura2(cursorSito.getString(16));
					sito.setSogliaCopertura3(cursorSito.getString(17));
					sito.setSogliaCopertura4(cursorSito.getString(18));
					sito.setSogliaCopertura5(cursorSito.getString(19));
					sito.setSogliaCattura1(cursorSito.getString(20));
					sito.setSogliaCattura2(cursorSito.getString(21));
					sito.setSogliaCattura3(cursorSito.getString(22));
					sito.setSogliaCattura4(cursorSito.getString(23));
					sito.setSogliaCattura5(cursorSito.getString(24));
				} catch (Exception e) {
					e.printStackTrace();
				}
				sito.setPlanimetria(cursorSito.getString(25));
				sito.setNote(cursorSito.getString(26));
				sito.setNoteInterventoPrecedente(cursorSito.getString(27));
				sito.setSitoTerritorialeStr(cursorSito.getString(28));
				sito.setLastUpdate(cursorSito.getLong(29));
				sito.setSogliaVolatili1(cursorSito.getString(30));
				sito.setSogliaVolatili2(cursorSito.getString(31));
				sito.setSogliaVolatili3(cursorSito.getString(32));
				sito.setSogliaVolatili4(cursorSito.getString(33));
				sito.setSogliaVolatili5(cursorSito.getString(34));
				sito.setSistemaControlloQualitaAttivo(cursorSito.getLong(35));
				sito.setForzaZeroInfestantiTargetSuMobile(cursorSito.getLong(36));
				sito.setIstruzioniOperativeSito(cursorSito.getString(37));
				sito.setQrCode(cursorSito.getString(38));
				listSito.add(sito);

			} while (cursorSito.moveToNext());
		}
		if (cursorSito != null && !cursorSito.isClosed()) {
			cursorSito.close();
		}

		return listSito;

	}

	/**
	 * Sets one site's coordinates. lat, lng and id are unboxed for bindDouble and bindLong, so
	 * none may be null. It needs the statement compiled by the Context constructor. If no row has
	 * the id, the update changes nothing.
	 */
	public void updateLatLong(Long id, Double lat, Double lng) {
		updateSito.clearBindings();
		updateSito.bindDouble(1, lat);
		updateSito.bindDouble(2, lng);
		updateSito.bindLong(3, id);
		updateSito.execute();
	}

	/**
	 * Stores lastUpdate for one site, the only method here that replaces the NULL written by
	 * insert. bindLong unboxes both arguments, so neither may be null.
	 */
	public void updateLastUpdate(Long id, Long lastUpdate) {
		updateLastUpdate.clearBindings();
		updateLastUpdate.bindLong(1, lastUpdate);
		updateLastUpdate.bindLong(2, id);
		updateLastUpdate.execute();
	}

	/**
	 * Finds a site by exact qrCode match. It returns a Sito with only its id set, or null when no
	 * row matches. With several matches, only the first row read is used. String.valueOf turns a
	 * null barcode into "null", so the query then looks for that literal text.
	 */
	public Sito selectByBarCode(String barcode) {
		Cursor cursorSito = db.query(TABLE_NAME, TABLE_COLUMS, "qrCode=?", new String[] { String.valueOf(barcode) }, null, null, null);

		Sito sito = null;

		if (cursorSito.moveToFirst()) {
			sito = new Sito();
			sito.setId(cursorSito.getLong(0));
		}
		if (cursorSito != null && !cursorSito.isClosed()) {
			cursorSito.close();
		}
		return sito;
	}
	
	/**
	 * Writes sito's qrCode onto the row with sito's id. bindString requires a non-null value, so
	 * the Sito must carry a QR code. It needs the statement compiled by the Context constructor.
	 */
	public void updateQrCode(Sito sito) {
		updateQrUpdate.clearBindings();
		updateQrUpdate.bindString(1, sito.getQrCode());
		updateQrUpdate.bindLong(2, sito.getId());
		updateQrUpdate.execute();
	}

	/**
	 * Maps the row the cursor points at without moving the cursor. The cursor must be on a row and
	 * use the TABLE_COLUMS projection, or the indices below read the wrong columns. The rules are
	 * the same as in the inline mappers of the select methods, including the try around the
	 * thresholds.
	 */
	public Sito populateSito(Cursor cursorSito) {
		Sito sito = new Sito();
		sito.setId(cursorSito.getLong(0));
		sito.setDescrizione(cursorSito.getString(1));
		sito.setIndirizzo(cursorSito.getString(2));
		sito.setCap(cursorSito.getString(3));
		sito.setCitta(cursorSito.getString(4));
		sito.setProvincia(cursorSito.getString(5));
		sito.setTelefono(cursorSito.getString(6));
		sito.setClienteId(cursorSito.getLong(7));
		sito.setLat(cursorSito.getDouble(8));
		sito.setLng(cursorSito.getDouble(9));
		try {
			sito.setSogliaConsumo1(cursorSito.getString(10));
			sito.setSogliaConsumo2(cursorSito.getString(11));
			sito.setSogliaConsumo3(cursorSito.getString(12));
			sito.setSogliaConsumo4(cursorSito.getString(13));
			sito.setSogliaConsumo5(cursorSito.getString(14));
			sito.setSogliaCopertura1(cursorSito.getString(15));
			sito.setSogliaCopertura2(cursorSito.getString(16));
			sito.setSogliaCopertura3(cursorSito.getString(17));
			sito.setSogliaCopertura4(cursorSito.getString(18));
			sito.setSogliaCopertura5(cursorSito.getString(19));
			sito.setSogliaCattura1(cursorSito.getString(20));
			sito.setSogliaCattura2(cursorSito.getString(21));
			sito.setSogliaCattura3(cursorSito.getString(22));
			sito.setSogliaCattura4(cursorSito.getString(23));
			sito.setSogliaCattura5(cursorSito.getString(24));
		} catch (Exception e) {
			e.printStackTrace();
		}
		sito.setPlanimetria(cursorSito.getString(25));
		sito.setNote(cursorSito.getString(26));
		sito.setNoteInterventoPrecedente(cursorSito.getString(27));
		sito.setSitoTerritorialeStr(cursorSito.getString(28));
		sito.setLastUpdate(cursorSito.getLong(29));
		sito.setSogliaVolatili1(cursorSito.getString(30));
		sito.setSogliaVolatili2(cursorSito.getString(31));
		sito.setSogliaVolatili3(cursorSito.getString(32));
		sito.setSogliaVolatili4(cursorSito.getString(33));
		sito.setSogliaVolatili5(cursorSito.getString(34));
		sito.setSistemaControlloQualitaAttivo(cursorSito.getLong(35));
		sito.setForzaZeroInfestantiTargetSuMobile(cursorSito.getLong(36));
		sito.setIstruzioniOperativeSito(cursorSito.getString(37));
		sito.setQrCode(cursorSito.getString(38));
		
		return sito;
	}

	/**
	 * Returns a client's sites whose descrizione or citta contains descCitta, ordered as in
	 * selectByClienteId. The text is written into the SQL as a quoted literal, and a null
	 * descCitta throws a NullPointerException at replaceAll.
	 */
	public LinkedList<Sito> selectByDescCitta(String descCitta, Long clienteId){
		// escape single quotes for the SQL string literal
		descCitta = descCitta.replaceAll(Pattern.quote("'"), "''");
		LinkedList<Sito> listSito = new LinkedList<Sito>();

		// With clienteId 7 and the text "d'Italia", the filter reads clienteId=7 and (descrizione
		// like '%d''Italia%' or citta like '%d''Italia%' ). SQL reads the doubled quote as one
		// apostrophe. A % or _ in the text still acts as a wildcard.
		Cursor cursorSito = db.query(TABLE_NAME, TABLE_COLUMS, "clienteId="+clienteId+" and (descrizione like '%"+descCitta+"%' or citta like '%"+descCitta+"%' )", null, null, null, "lower(descrizione)");

		if (cursorSito.moveToFirst()) {
			do {
				
				// populateSito reads only the current row; moveToNext in the loop condition does
				// the advancing.
				Sito sito = populateSito(cursorSito);
				listSito.add(sito);

			} while (cursorSito.moveToNext());
		}
		if (cursorSito != null && !cursorSito.isClosed()) {
			cursorSito.close();
		}

		return listSito;

	}

}
