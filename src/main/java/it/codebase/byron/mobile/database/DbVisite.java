package it.codebase.byron.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import it.codebase.byron.mobile.entity.DotazioneServizioClienteSito;
import it.codebase.byron.mobile.entity.IncassoMobile;
import it.codebase.byron.mobile.entity.Visita;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Data access for the visits (table visite) and for the links between a visit and the service
 * appointments it covers (table visite_servizi, servizioId = id of the
 * dotazioneServizioClienteSito row).
 *
 * A loaded visit always carries its site, its customer and its linked appointments. The
 * maintenance records are added where a caller needs them (selectById and selectNonChiuse, for the
 * duration, and the upload read selectDaTrasmettere(false), which also adds attachments and
 * payments). Vehicle GPS points, waste movements and the sale are not loaded here: the upload adds
 * them itself. Selects of a single visit return null when nothing is found.
 *
 * The database is the shared one of OpenHelper; close() releases only this object's statement.
 * This class must not build a DbMovimentazione, whose constructor builds a DbVisite.
 */
public class DbVisite {

	private static final String TABLE_NAME = "visite";
	private static final String TABLE_NAME_SERVIZI = "visite_servizi";
	/**
	 * Cursor indices in populateBean follow this order.
	 */
	private static final String[] TABLE_COLUMS = { "id", "sitoId", "clienteId", "data", "durata_in_minuti", "trasmesso",
			"note", "note_prossimo", "note_interne", "operatore", "note_chiusura", "automezzoId", "note_firma",
			"km_imputabili", "nonAccodareIntValue", "codiceSbloccoVisita", "feedback", "audioVocaleFile",
			"rapportoAllegatoFile", "formularioAccettato", "note_ddt", "UUIDMobile", "lat_entrata", "lng_entrata",
			"lat_uscita", "lng_uscita" };
	private static final String INSERT_SERVIZIO = "insert into " + TABLE_NAME_SERVIZI + " (visitaId, servizioId) values (?, ?)";

	private SQLiteDatabase db;
	private SQLiteStatement insertServizioStmt;
	private DbSiti dbSiti;
	private DBClienti dbClienti;
	private DbDotazioneServiziClienteSito dbDotazioneServizi;

	public DbVisite(Context context) {
		this.db = OpenHelper.getOpenHelper(context).getWritableDatabase();
		this.insertServizioStmt = this.db.compileStatement(INSERT_SERVIZIO);
		this.dbSiti = new DbSiti(db);
		this.dbClienti = new DBClienti(db);
		this.dbDotazioneServizi = new DbDotazioneServiziClienteSito(context);
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * Releases the compiled statement of this object. The shared database stays open for the
	 * other data access objects.
	 */
	public void close() {
		insertServizioStmt.close();
	}

	/**
	 * Saves the visit: a visit whose id is already stored is updated, any other is inserted (with
	 * its own id when it has one). Appointments of the visit that are not yet linked to it are
	 * linked; existing links are kept (aggiornaDotazioniServizioClienteSito rewrites them).
	 * Returns the id of the visit, which is also set on it.
	 */
	public long insert(Visita visita) {
		ContentValues values = toValues(visita);
		long id;
		if (visita.getId() != null && exists(visita.getId())) {
			id = visita.getId();
			db.update(TABLE_NAME, values, "id=?", new String[] { String.valueOf(id) });
		} else {
			if (visita.getId() != null) {
				values.put("id", visita.getId());
			}
			id = db.insert(TABLE_NAME, null, values);
		}
		visita.setId(id);
		for (DotazioneServizioClienteSito d : visita.getDotazioneServizioClienteSito()) {
			// id 0 marks, during the upload, an appointment created on the device.
			if (d != null && d.getId() != null && d.getId() > 0 && !isLinked(id, d.getId())) {
				insertLink(id, d.getId());
			}
		}
		return id;
	}

	private ContentValues toValues(Visita visita) {
		ContentValues values = new ContentValues();
		values.put("sitoId", visita.getSito() != null ? visita.getSito().getId() : null);
		values.put("clienteId", visita.getClienteFornitore() != null ? visita.getClienteFornitore().getId() : null);
		values.put("data", visita.getData() != null ? visita.getData().getTime() : null);
		values.put("durata_in_minuti", visita.getDurata_in_minuti());
		values.put("trasmesso", visita.getTrasmesso() != null ? visita.getTrasmesso().getTime() : null);
		values.put("note", visita.getNote());
		values.put("note_prossimo", visita.getNote_prossimo_intervento());
		values.put("note_interne", visita.getNote_interne());
		values.put("operatore", visita.getOperatore());
		values.put("note_chiusura", visita.getNote_chiusura());
		values.put("automezzoId", visita.getAutomezzoId());
		values.put("note_firma", visita.getNote_firma());
		values.put("km_imputabili", visita.getKm_imputabili());
		Integer nonAccodare = visita.getNonAccodareIntValue();
		if (nonAccodare == null && visita.getNonaccodare()) {
			nonAccodare = 1;
		}
		values.put("nonAccodareIntValue", nonAccodare);
		values.put("codiceSbloccoVisita", visita.getCodiceSbloccoVisita());
		values.put("feedback", visita.getFeedback());
		values.put("audioVocaleFile", visita.getAudioVocale());
		values.put("rapportoAllegatoFile", visita.getRapportoAllegatoFile());
		values.put("formularioAccettato", visita.getFormularioAccettato());
		values.put("note_ddt", visita.getNoteDDT());
		values.put("UUIDMobile", visita.getUUIDMobile());
		values.put("lat_entrata", visita.getLat_entrata());
		values.put("lng_entrata", visita.getLng_entrata());
		values.put("lat_uscita", visita.getLat_uscita());
		values.put("lng_uscita", visita.getLng_uscita());
		return values;
	}

	private boolean exists(Long id) {
		Cursor cursor = db.query(TABLE_NAME, new String[] { "id" }, "id=?", new String[] { String.valueOf(id) }, null, null, null);
		boolean trovata = cursor.moveToFirst();
		cursor.close();
		return trovata;
	}

	private boolean isLinked(long visitaId, long servizioId) {
		Cursor cursor = db.query(TABLE_NAME_SERVIZI, new String[] { "id" }, "visitaId=? and servizioId=?",
				new String[] { String.valueOf(visitaId), String.valueOf(servizioId) }, null, null, null);
		boolean trovato = cursor.moveToFirst();
		cursor.close();
		return trovato;
	}

	private void insertLink(long visitaId, long servizioId) {
		insertServizioStmt.clearBindings();
		insertServizioStmt.bindLong(1, visitaId);
		insertServizioStmt.bindLong(2, servizioId);
		insertServizioStmt.executeInsert();
	}

	/**
	 * Null when the id is null or no visit has it.
	 */
	public Visita selectById(Long id) {
		if (id == null) {
			return null;
		}
		Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS, "id=?", new String[] { String.valueOf(id) }, null, null, null);
		Visita visita = null;
		if (cursor.moveToFirst()) {
			visita = populateBean(cursor);
			visita.setManutenzioni(new DBManutenzioni(db).selectByVisitaId(id));
		}
		cursor.close();
		return visita;
	}

	/**
	 * Same as selectById(Long), for callers holding a primitive id (an int view id widens to it).
	 */
	public Visita selectById(long id) {
		return selectById(Long.valueOf(id));
	}

	/**
	 * The latest visit of the site started on the day of giorno, leaving out the visits marked
	 * not to be merged (nonAccodareIntValue = 1); null when there is none.
	 */
	public Visita selectByDataSito(long sitoId, Date giorno) {
		List<Visita> visite = selectByDataSitoList(sitoId, giorno);
		return visite.isEmpty() ? null : visite.get(0);
	}

	/**
	 * The visits of the site started on the day of giorno, latest first, leaving out the visits
	 * marked not to be merged (nonAccodareIntValue = 1).
	 */
	public List<Visita> selectByDataSitoList(Long sitoId, Date giorno) {
		long[] giornata = giornata(giorno);
		return select("sitoId=? and data>=? and data<? and (nonAccodareIntValue is null or nonAccodareIntValue<>1)",
				new String[] { String.valueOf(sitoId), String.valueOf(giornata[0]), String.valueOf(giornata[1]) },
				"data DESC");
	}

	/**
	 * The visits started on the day of giorno, in start order.
	 */
	public LinkedList<Visita> selectByData(Date giorno) {
		long[] giornata = giornata(giorno);
		return select("data>=? and data<?", new String[] { String.valueOf(giornata[0]), String.valueOf(giornata[1]) }, "data");
	}

	/**
	 * The visits of the customer, latest first.
	 */
	public LinkedList<Visita> selectByClienteId(long clienteId) {
		return select("clienteId=?", new String[] { String.valueOf(clienteId) }, "data DESC");
	}

	/**
	 * The visits of the site, latest first.
	 */
	public LinkedList<Visita> selectLastBySito(Long sitoId) {
		return select("sitoId=?", new String[] { String.valueOf(sitoId) }, "data DESC");
	}

	/**
	 * The visits not yet closed (no duration), each with its maintenance records, so that
	 * chiudiVisitaManutenzione can compute the duration.
	 */
	public LinkedList<Visita> selectNonChiuse() {
		LinkedList<Visita> visite = select("durata_in_minuti is null", null, "data");
		DBManutenzioni dbManutenzioni = new DBManutenzioni(db);
		for (Visita visita : visite) {
			visita.setManutenzioni(dbManutenzioni.selectByVisitaId(visita.getId()));
		}
		return visite;
	}

	/**
	 * The visits not yet transmitted. With ancheAperte the open visits are included too, as the
	 * screens that count what is left to send need. Without it only the closed visits come back,
	 * ready for the upload: each with its maintenance records (with their equipment),
	 * attachments and payments.
	 */
	public LinkedList<Visita> selectDaTrasmettere(boolean ancheAperte) {
		if (ancheAperte) {
			return select("trasmesso is null", null, "data");
		}
		LinkedList<Visita> visite = select("trasmesso is null and durata_in_minuti is not null", null, "data");
		DBManutenzioni dbManutenzioni = new DBManutenzioni(db);
		DbAllegatoVisita dbAllegatoVisita = new DbAllegatoVisita(db);
		DbIncassoMobile dbIncassoMobile = new DbIncassoMobile(db);
		for (Visita visita : visite) {
			visita.setManutenzioni(dbManutenzioni.selectByVisitaId(visita.getId()));
			visita.setAllegatoVisita(dbAllegatoVisita.selectByVisitaId(visita.getId()));
			List<IncassoMobile> incassi = new ArrayList<IncassoMobile>();
			IncassoMobile incasso = dbIncassoMobile.selectByVisitaId(visita.getId());
			if (incasso != null) {
				incassi.add(incasso);
			}
			visita.setIncassi(incassi);
		}
		return visite;
	}

	/**
	 * Deletes the visit and its appointment links.
	 */
	public void deleteVisita(long id) {
		String[] args = new String[] { String.valueOf(id) };
		db.delete(TABLE_NAME_SERVIZI, "visitaId=?", args);
		db.delete(TABLE_NAME, "id=?", args);
	}

	public void updateKmImputabili(Visita visita, Double km) {
		ContentValues values = new ContentValues();
		values.put("km_imputabili", km);
		db.update(TABLE_NAME, values, "id=?", new String[] { String.valueOf(visita.getId()) });
	}

	public void updateFeedback(Visita visita, int feedback) {
		ContentValues values = new ContentValues();
		values.put("feedback", feedback);
		db.update(TABLE_NAME, values, "id=?", new String[] { String.valueOf(visita.getId()) });
	}

	/**
	 * Saves the signature notes together with the transmission date of the visit, so a visit
	 * whose trasmesso was cleared is sent again.
	 */
	public void updateNotaFirma(Visita visita, String nota) {
		ContentValues values = new ContentValues();
		values.put("note_firma", nota);
		values.put("trasmesso", visita.getTrasmesso() != null ? visita.getTrasmesso().getTime() : null);
		db.update(TABLE_NAME, values, "id=?", new String[] { String.valueOf(visita.getId()) });
	}

	/**
	 * True when the appointment is linked to some visit.
	 */
	public boolean findServizioIsInVisita(Long dotazioneServizioId) {
		Cursor cursor = db.query(TABLE_NAME_SERVIZI, new String[] { "id" }, "servizioId=?",
				new String[] { String.valueOf(dotazioneServizioId) }, null, null, null);
		boolean trovato = cursor.moveToFirst();
		cursor.close();
		return trovato;
	}

	/**
	 * The latest visit linked to the appointment, or null.
	 */
	public Visita selectByIdServizio(Long dotazioneServizioId) {
		Cursor cursor = db.query(TABLE_NAME_SERVIZI, new String[] { "visitaId" }, "servizioId=?",
				new String[] { String.valueOf(dotazioneServizioId) }, null, null, "visitaId DESC");
		Long visitaId = null;
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			visitaId = cursor.getLong(0);
		}
		cursor.close();
		return selectById(visitaId);
	}

	/**
	 * Removes every link of the appointment to a visit.
	 */
	public void deleteVisiteServiziByDotazioneServizioClienteSitoId(Long dotazioneServizioId) {
		db.delete(TABLE_NAME_SERVIZI, "servizioId=?", new String[] { String.valueOf(dotazioneServizioId) });
	}

	/**
	 * True when the appointment is linked to this visit.
	 */
	public boolean checkDotazione(DotazioneServizioClienteSito dotazione, Visita visita) {
		if (dotazione == null || dotazione.getId() == null || visita == null || visita.getId() == null) {
			return false;
		}
		return isLinked(visita.getId(), dotazione.getId());
	}

	/**
	 * Rewrites the links of the visit from its current appointment list.
	 */
	public void aggiornaDotazioniServizioClienteSito(Visita visita) {
		if (visita.getId() == null) {
			return;
		}
		db.delete(TABLE_NAME_SERVIZI, "visitaId=?", new String[] { String.valueOf(visita.getId()) });
		for (DotazioneServizioClienteSito d : visita.getDotazioneServizioClienteSito()) {
			if (d != null && d.getId() != null && !isLinked(visita.getId(), d.getId())) {
				insertLink(visita.getId(), d.getId());
			}
		}
	}

	private LinkedList<Visita> select(String selection, String[] selectionArgs, String orderBy) {
		LinkedList<Visita> visite = new LinkedList<Visita>();
		Cursor cursor = db.query(TABLE_NAME, TABLE_COLUMS, selection, selectionArgs, null, null, orderBy);
		if (cursor.moveToFirst()) {
			do {
				visite.add(populateBean(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return visite;
	}

	/**
	 * Start of the day of giorno and start of the next day, in milliseconds.
	 */
	private long[] giornata(Date giorno) {
		Calendar c = Calendar.getInstance();
		c.setTime(giorno);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long inizio = c.getTimeInMillis();
		c.add(Calendar.DAY_OF_MONTH, 1);
		return new long[] { inizio, c.getTimeInMillis() };
	}

	private Visita populateBean(Cursor c) {
		Visita visita = new Visita();
		visita.setId(c.getLong(0));
		visita.setSito(dbSiti.selectById(c.isNull(1) ? null : c.getLong(1)));
		visita.setClienteFornitore(dbClienti.selectById(c.isNull(2) ? null : c.getLong(2)));
		if (!c.isNull(3)) {
			visita.setData(new Date(c.getLong(3)));
		}
		visita.setDurata_in_minuti(c.getString(4));
		visita.setTrasmesso(c.isNull(5) ? null : new Date(c.getLong(5)));
		visita.setNote(c.getString(6));
		visita.setNote_prossimo_intervento(c.getString(7));
		visita.setNote_interne(c.getString(8));
		visita.setOperatore(c.getString(9));
		visita.setNote_chiusura(c.getString(10));
		visita.setAutomezzoId(c.isNull(11) ? null : c.getLong(11));
		visita.setNote_firma(c.getString(12));
		visita.setKm_imputabili(c.isNull(13) ? null : c.getDouble(13));
		// A NULL column reads as 0 (merge allowed): the upload compares the value as an int.
		visita.setNonAccodareIntValue(c.getInt(14));
		visita.setNonaccodare(c.getInt(14) == 1);
		visita.setCodiceSbloccoVisita(c.getString(15));
		visita.setFeedback(c.isNull(16) ? null : c.getInt(16));
		visita.setAudioVocale(c.getString(17));
		visita.setRapportoAllegatoFile(c.getString(18));
		// A NULL column reads as 0: the form has not been accepted.
		visita.setFormularioAccettato(c.getInt(19));
		visita.setNoteDDT(c.getString(20));
		visita.setUUIDMobile(c.getString(21));
		visita.setLat_entrata(c.isNull(22) ? null : c.getDouble(22));
		visita.setLng_entrata(c.isNull(23) ? null : c.getDouble(23));
		visita.setLat_uscita(c.isNull(24) ? null : c.getDouble(24));
		visita.setLng_uscita(c.isNull(25) ? null : c.getDouble(25));
		visita.setDotazioneServizioClienteSito(selectDotazioniServizio(visita.getId()));
		return visita;
	}

	private List<DotazioneServizioClienteSito> selectDotazioniServizio(Long visitaId) {
		List<DotazioneServizioClienteSito> dotazioni = new ArrayList<DotazioneServizioClienteSito>();
		Cursor cursor = db.query(TABLE_NAME_SERVIZI, new String[] { "servizioId" }, "visitaId=?",
				new String[] { String.valueOf(visitaId) }, null, null, "id");
		if (cursor.moveToFirst()) {
			do {
				if (!cursor.isNull(0)) {
					DotazioneServizioClienteSito d = dbDotazioneServizi.selectById(cursor.getLong(0));
					// an appointment deleted in the meantime is left out
					if (d != null) {
						dotazioni.add(d);
					}
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return dotazioni;
	}

}
