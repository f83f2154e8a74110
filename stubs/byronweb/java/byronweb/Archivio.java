/*
 * Stand-in for the ByronWeb server: its store. The data file (azienda.json) holds the company code,
 * the employees, the messages, the sensors and the company itself in the JSON shape of the app's
 * entity.Azienda (clients, sites, sectors, placements, appointments, catalogues). Everything the
 * app sends is written into this store, so a later download shows it. Nothing is written back to
 * the file. Dates go out as ISO-8601 with offset, which plain Gson reads into java.util.Date.
 */
package byronweb;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Archivio {

	private static final DateTimeFormatter MOBILE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter ISO = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
	private static final DateTimeFormatter GIORNO = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private static final DateTimeFormatter GIORNO_ORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final JsonObject dati;
	private final JsonObject azienda;
	/** Client id -> when it last changed (ms), for the incremental downloads. */
	private final Map<Long, Long> modificati = new HashMap<>();
	/** Uploaded files by key: visita/{id}/{part}, misura/{id}/{n}, fotoSopralluoghi/{id}, ... */
	private final Map<String, byte[]> allegati = new HashMap<>();
	private long prossimoId;

	/** Where an object sits: its client, its site and the object itself. */
	record Posto(JsonObject cliente, JsonObject sito, JsonObject oggetto) {
	}

	private Archivio(JsonObject dati) {
		this.dati = dati;
		this.azienda = dati.getAsJsonObject("azienda");
		prossimoId = idMassimo(dati) + 1;
		// appointments are stored for giornoRiferimento: move them by whole days so that day is today
		long giorni = ChronoUnit.DAYS.between(LocalDate.parse(str(dati, "giornoRiferimento")), LocalDate.now());
		long adesso = System.currentTimeMillis();
		for (JsonObject c : ogg(arr(azienda, "clienti"))) {
			modificati.put(id(c), adesso);
			for (JsonObject s : ogg(arr(c, "siti"))) {
				for (JsonObject a : ogg(arr(s, "dotazioneServiziClienteSito"))) {
					for (String k : new String[] { "dataAppuntamento", "dataAppuntamentoFine" }) {
						if (str(a, k) != null) {
							LocalDateTime t = OffsetDateTime.parse(str(a, k)).toLocalDateTime().plusDays(giorni);
							a.addProperty(k, t.atZone(ZoneId.systemDefault()).format(ISO));
						}
					}
				}
			}
		}
	}

	static Archivio carica(Path file) throws IOException {
		return new Archivio(JsonParser.parseString(Files.readString(file)).getAsJsonObject());
	}

	/** A copy of the whole store, for a test that wants to look at what was received. */
	public synchronized JsonObject dati() {
		return dati.deepCopy();
	}

	/** An uploaded file (empty when there is none). */
	public synchronized byte[] allegato(String chiave) {
		return allegati.getOrDefault(chiave, new byte[0]);
	}

	// ---- employees, login, messages ----

	/** The employee of a username `<company>-<employee id>`, or null. */
	JsonObject dipendenteDaUsername(String username) {
		String[] p = username == null ? new String[0] : username.trim().split("-");
		if (p.length != 2 || !p[0].equalsIgnoreCase(str(dati, "codiceAzienda"))) {
			return null;
		}
		for (JsonObject d : ogg(arr(dati, "dipendenti"))) {
			if (p[1].equals(String.valueOf(id(d)))) {
				return d;
			}
		}
		return null;
	}

	/** The employee when the password is his passwordMobile, else null. */
	JsonObject dipendente(String username, String password) {
		JsonObject d = dipendenteDaUsername(username);
		return d != null && password != null && password.equals(str(d, "passwordMobile")) ? d : null;
	}

	String logga(String username, String password) {
		return dipendente(username, password) == null ? "Password-Errata" : gson.toJson(arr(dati, "dipendenti"));
	}

	String aggiornaToken(String username, String token) {
		JsonObject r = registro("tokenFirebase");
		r.addProperty("username", username);
		r.addProperty("token", token);
		return "ok";
	}

	String messaggi(String username, String password) {
		JsonObject d = dipendente(username, password);
		if (d == null) {
			return "Password-Errata";
		}
		// each message goes out once: the app's insert of an id it already has aborts the rest
		JsonArray out = new JsonArray();
		for (JsonObject m : ogg(arr(dati, "messaggi"))) {
			if (id(d).equals(lng(m, "destinatarioId")) && !Boolean.TRUE.equals(bool(m, "consegnato"))) {
				JsonObject c = m.deepCopy();
				c.remove("destinatarioId");
				out.add(c);
				m.addProperty("consegnato", true);
			}
		}
		return gson.toJson(out);
	}

	String inviaMessaggio(String username, String oggetto, String testo, long destinatarioId) {
		JsonObject mittente = dipendenteDaUsername(username);
		JsonObject m = new JsonObject();
		m.addProperty("id", nuovoId());
		m.addProperty("oggetto", oggetto);
		m.addProperty("descrizione", testo);
		m.addProperty("datalong", System.currentTimeMillis());
		m.addProperty("dipendenteda", mittente == null ? username : str(mittente, "cognome") + " " + str(mittente, "nome"));
		m.addProperty("destinatarioId", destinatarioId);
		arr(dati, "messaggi").add(m);
		return "ok";
	}

	String versioneAndroid() {
		return str(dati, "versioneAndroid");
	}

	// ---- downloads ----

	/**
	 * The company as entity.Azienda: all clients (dopo null or negative), the clients changed after
	 * dopo (ms), or only the client of sitoId with that one site; the catalogues always whole.
	 */
	String scarica(String username, String password, Long dopo, Long sitoId) {
		if (dipendente(username, password) == null) {
			return "Password-Errata";
		}
		JsonObject a = azienda.deepCopy();
		JsonArray clienti = new JsonArray();
		for (JsonObject c : ogg(arr(azienda, "clienti"))) {
			if (sitoId != null) {
				for (JsonObject s : ogg(arr(c, "siti"))) {
					if (sitoId.equals(id(s))) {
						JsonObject copia = c.deepCopy();
						JsonArray siti = new JsonArray();
						siti.add(s.deepCopy());
						copia.add("siti", siti);
						clienti.add(copia);
					}
				}
			} else if (dopo == null || dopo < 0 || modificati.getOrDefault(id(c), 0L) >= dopo) {
				clienti.add(c.deepCopy());
			}
		}
		a.add("clienti", clienti);
		StringBuilder automezzi = new StringBuilder();
		for (JsonObject m : ogg(arr(azienda, "automezziList"))) {
			automezzi.append(automezzi.length() > 0 ? "#" : "").append(id(m)).append('-').append(str(m, "descrizione"));
		}
		a.addProperty("automezzi", automezzi.toString());
		return gson.toJson(a);
	}

	/** SyncHelperBean: the appointments the app lacks (ids not in idApp), with their clients and sites. */
	String sync(String username, String idApp) {
		JsonObject r = new JsonObject();
		if (dipendenteDaUsername(username) == null) {
			r.addProperty("errore", "utente sconosciuto: " + username);
			return gson.toJson(r);
		}
		Set<Long> noti = new HashSet<>();
		for (JsonElement e : JsonParser.parseString(idApp == null ? "[]" : idApp).getAsJsonArray()) {
			noti.add(e.getAsLong());
		}
		JsonArray clienti = new JsonArray();
		JsonArray appuntamenti = new JsonArray();
		for (JsonObject c : ogg(arr(azienda, "clienti"))) {
			JsonArray siti = new JsonArray();
			for (JsonObject s : ogg(arr(c, "siti"))) {
				boolean manca = false;
				for (JsonObject a : ogg(arr(s, "dotazioneServiziClienteSito"))) {
					if (!noti.contains(id(a))) {
						appuntamenti.add(a.deepCopy());
						manca = true;
					}
				}
				if (manca) {
					siti.add(s.deepCopy());
				}
			}
			if (!siti.isEmpty()) {
				JsonObject copia = c.deepCopy();
				copia.add("siti", siti);
				clienti.add(copia);
			}
		}
		r.add("clienti", clienti);
		r.add("appuntamenti", appuntamenti);
		return gson.toJson(r);
	}

	// ---- the visit upload (seam/resource/ricevi) ----

	/**
	 * Stores a visit: its appointments get visita {id} (new ones from the device are created), new
	 * placements (negative ids) are created, barcodes/coordinates/NFC of the barcode part applied, the
	 * site's coordinates and next-visit note updated, new proofing (visita_id -10) and GPS points
	 * stored, the site's other proofing measures updated by id, photos and the signature kept. Chunks
	 * of one visit (same UUIDMobile) with forzaInsertManutenzioni add their records to it. Answers "ok".
	 */
	String riceviVisita(Map<String, ByronWebServer.Parte> parti) {
		ByronWebServer.Parte pv = parti.get("visita");
		if (pv == null) {
			return "errore: manca la parte visita";
		}
		JsonObject v = JsonParser.parseString(pv.testo()).getAsJsonObject();
		JsonObject testi = new JsonObject();
		parti.values().stream().filter(p -> p.file() == null).forEach(p -> testi.addProperty(p.nome(), p.testo()));
		String username = str(testi, "username");
		JsonObject sitoV = obj(v, "sito");
		Posto ps = sitoV == null ? null : trova(null, lng(sitoV, "id"));
		if (ps == null) {
			return "errore: sito " + (sitoV == null ? null : lng(sitoV, "id")) + " non trovato";
		}
		String uuid = str(v, "UUIDMobile");
		JsonObject rec = null;
		for (JsonObject r : ogg(arr(dati, "visite"))) {
			boolean stessa = uuid != null ? uuid.equals(str(r, "UUIDMobile"))
					: String.valueOf(lng(v, "id")).equals(String.valueOf(lng(r, "idMobile"))) && String.valueOf(username).equals(str(r, "username"));
			if (stessa) {
				rec = r;
			}
		}
		boolean nuova = rec == null;
		if (nuova) {
			rec = registro("visite");
			rec.addProperty("UUIDMobile", uuid);
			rec.addProperty("idMobile", lng(v, "id"));
			rec.addProperty("username", username);
			rec.addProperty("sitoId", id(ps.sito()));
			rec.addProperty("clienteId", id(ps.cliente()));
			rec.add("nuoveDotazioni", new JsonObject());
		} else if (!Boolean.TRUE.equals(bool(v, "forzaInsertManutenzioni"))) {
			rec.add("manutenzioni", new JsonArray());
		}
		long idVisita = id(rec);
		JsonElement man = v.remove("manutenzioni");
		rec.add("visita", v);
		rec.addProperty("data", iso(str(v, "data")));
		rec.add("parti", testi);
		JsonObject dip = dipendenteDaUsername(username);

		for (JsonObject d : ogg(arr(v, "dotazioneServizioClienteSito"))) {
			Posto pa = lng(d, "id") == null || lng(d, "id") == 0 ? null : trova("dotazioneServiziClienteSito", lng(d, "id"));
			if (pa != null) {
				pa.oggetto().add("visita", rif(idVisita));
				tocca(pa.cliente());
			} else if (nuova && lng(d, "servizioIdLibero") != null) {
				JsonObject n = d.deepCopy();
				n.addProperty("id", nuovoId());
				n.addProperty("servizioId", lng(d, "servizioIdLibero"));
				n.remove("servizioIdLibero");
				n.addProperty("dataAppuntamento", iso(str(d, "dataAppuntamento") != null ? str(d, "dataAppuntamento") : str(v, "data")));
				if (str(d, "dataAppuntamentoFine") != null) {
					n.addProperty("dataAppuntamentoFine", iso(str(d, "dataAppuntamentoFine")));
				}
				for (String k : new String[] { "settore", "sistema" }) {
					Long idK = lng(obj(d, k), "id");
					n.remove(k);
					if (idK != null) {
						n.add(k, rif(idK));
					}
				}
				if (dip != null) {
					n.addProperty("dip_id", id(dip));
				}
				n.add("visita", rif(idVisita));
				arr(ps.sito(), "dotazioneServiziClienteSito").add(n);
			}
		}

		JsonObject mappa = rec.getAsJsonObject("nuoveDotazioni");
		for (JsonObject m : ogg(man != null && man.isJsonArray() ? man.getAsJsonArray() : new JsonArray())) {
			JsonObject dot = obj(m, "dotazioneBeneClienteSito");
			Long idDot = dot == null ? null : lng(dot, "id");
			if (idDot != null && idDot < 0) {
				String chiave = String.valueOf(-idDot);
				if (!mappa.has(chiave)) {
					mappa.addProperty(chiave, id(nuovaDotazione(ps.sito(), dot)));
				}
				idDot = mappa.get(chiave).getAsLong();
				dot.addProperty("id", idDot);
			}
			Posto pd = idDot == null ? null : trova("dotazioneBeniClienteSito", idDot);
			if (pd != null && obj(m, "azione") != null) {
				pd.oggetto().addProperty("storicoManutenzioni", giorno(str(v, "data")) + " " + str(obj(m, "azione"), "tipo_azione"));
				tocca(pd.cliente());
			}
			arr(rec, "manutenzioni").add(m);
		}

		ByronWebServer.Parte pb = parti.get("barcode");
		for (JsonObject b : ogg(pb == null ? new JsonArray() : JsonParser.parseString(pb.testo()).getAsJsonArray())) {
			String chiave = String.valueOf(lng(b, "id"));
			Posto pd = trova("dotazioneBeniClienteSito", mappa.has(chiave) ? mappa.get(chiave).getAsLong() : lng(b, "id"));
			if (pd == null) {
				continue;
			}
			if (Boolean.TRUE.equals(bool(b, "newbarcode"))) {
				copia(b, pd.oggetto(), "bar_code");
			}
			if (Boolean.TRUE.equals(bool(b, "newcoord"))) {
				copia(b, pd.oggetto(), "lat", "lng");
			}
			if (Boolean.TRUE.equals(bool(b, "newnfc"))) {
				copia(b, pd.oggetto(), "nfc");
			}
			tocca(pd.cliente());
		}

		if (str(testi, "sitolat") != null && str(testi, "sitolng") != null) {
			ps.sito().addProperty("lat", Double.parseDouble(str(testi, "sitolat")));
			ps.sito().addProperty("lng", Double.parseDouble(str(testi, "sitolng")));
		}
		String prossimo = str(v, "note_prossimo_intervento");
		if (prossimo != null && !prossimo.isBlank()) {
			ps.sito().addProperty("noteInterventoPrecedente", prossimo);
		}
		for (JsonObject mp : ogg(arr(sitoV, "misureRatProofing"))) {
			if (!Long.valueOf(-10).equals(lng(mp, "visita_id"))) {
				for (JsonObject m : ogg(arr(ps.sito(), "misureRatProofing"))) {
					if (id(m).equals(lng(mp, "id"))) {
						campiMisura(m, mp);
					}
				}
			} else if (nuova) {
				nuovaMisura(ps.sito(), mp, idVisita);
			}
		}
		if (nuova) {
			for (JsonObject p : ogg(arr(v, "posizioneGpsList"))) {
				JsonObject g = registro("posizioniGps");
				p.entrySet().forEach(e -> g.add(e.getKey(), e.getValue()));
				g.remove("fotoTmp");
				g.addProperty("visitaId", idVisita);
				if (str(p, "fotoTmp") != null) {
					allegati.put("posizioniGps/" + id(g), Base64.getMimeDecoder().decode(str(p, "fotoTmp")));
				}
			}
		}
		for (ByronWebServer.Parte p : parti.values()) {
			if (p.file() != null && !p.nome().equals("visita") && !p.nome().equals("barcode")) {
				allegati.put("visita/" + idVisita + "/" + p.nome(), p.dati());
				arr(rec, "file").add(p.nome());
			}
		}
		if (str(testi, "presenza_inizio") != null) {
			JsonObject pr = registro("presenze");
			pr.addProperty("username", username);
			copia(testi, pr, "presenza_inizio", "presenza_fine", "pause", "lat_inizio", "lng_inizio", "lat_fine", "lng_fine",
					"automezzo_id", "kilometriiniziali", "kilometrifinali");
		}
		for (String k : new String[] { "messaggioaazienda", "messaggiostaff" }) {
			if (str(testi, k) != null) {
				JsonObject m = registro("messaggiDaMobile");
				m.addProperty("username", username);
				m.addProperty("tipo", k);
				m.addProperty("testo", str(testi, k));
			}
		}
		tocca(ps.cliente());
		return "ok";
	}

	private JsonObject nuovaDotazione(JsonObject sito, JsonObject dot) {
		JsonObject n = new JsonObject();
		n.addProperty("id", nuovoId());
		n.addProperty("numero_seriale", "");
		n.addProperty("rischio", str(dot, "rischio") != null ? str(dot, "rischio") : "zero");
		n.addProperty("posizione", str(dot, "posizione") != null ? str(dot, "posizione") : "");
		n.addProperty("progressivo", progressivo(sito));
		copia(dot, n, "attrezzaturaId", "numero_in_pianta", "bar_code", "lat", "lng", "vendita", "proprietaCliente", "comodato");
		if (lng(dot, "settoreId") != null) {
			n.add("settore", rif(lng(dot, "settoreId")));
		}
		n.addProperty("storicoManutenzioni", "");
		n.addProperty("etichetta_numero_in_pianta", str(dot, "etichetta_numero_in_pianta") != null ? str(dot, "etichetta_numero_in_pianta") : "");
		n.addProperty("nfc", str(dot, "nfc") != null ? str(dot, "nfc") : "");
		arr(sito, "dotazioneBeniClienteSito").add(n);
		return n;
	}

	private void nuovaMisura(JsonObject sito, JsonObject mp, long idVisita) {
		JsonObject n = new JsonObject();
		long id = nuovoId();
		n.addProperty("id", id);
		campiMisura(n, mp);
		n.addProperty("visita_id", idVisita);
		if (str(n, "tipoPestNonConf") == null) {
			n.addProperty("tipoPestNonConf", "PestProofing");
		}
		for (int i = 1; i <= 3; i++) {
			if (str(mp, "foto" + i + "_b64") != null) {
				allegati.put("misura/" + id + "/" + i, Base64.getMimeDecoder().decode(str(mp, "foto" + i + "_b64")));
			}
		}
		arr(sito, "misureRatProofing").add(n);
	}

	/** The fields of a measure as the app sends them (new, edited, resolved or reopened); a field it leaves out is cleared. */
	private static void campiMisura(JsonObject n, JsonObject mp) {
		for (String k : new String[] { "data", "dataRisoluzione", "descrizioneEff", "note", "livello", "tipoPestNonConf", "problemaChiamata", "causa" }) {
			n.remove(k);
		}
		for (String k : new String[] { "data", "dataRisoluzione" }) {
			if (str(mp, k) != null) {
				n.addProperty(k, iso(str(mp, k)));
			}
		}
		copia(mp, n, "descrizioneEff", "note", "livello", "tipoPestNonConf", "problemaChiamata", "causa");
		n.addProperty("interna", Boolean.TRUE.equals(bool(mp, "interna")));
	}

	// ---- creations and changes from the device's screens ----

	String creaModificaCliente(long id, String nome) {
		JsonObject c = id == -1 ? null : cliente(id);
		if (c == null) {
			if (id != -1) {
				return "errore: cliente " + id + " non trovato";
			}
			c = new JsonObject();
			c.addProperty("id", nuovoId());
			c.addProperty("piva", "");
			c.add("siti", new JsonArray());
			arr(azienda, "clienti").add(c);
		}
		c.addProperty("ragione_sociale", nome.replace('-', ' ').trim());
		tocca(c);
		return String.valueOf(id(c));
	}

	String creaModificaSito(long id, String nome, long clienteId) {
		JsonObject c = cliente(clienteId);
		Posto p = id == -1 ? null : trova(null, id);
		if (c == null || (id != -1 && p == null)) {
			return "errore: cliente " + clienteId + " o sito " + id + " non trovato";
		}
		JsonObject s = p != null ? p.sito() : new JsonObject();
		if (p == null) {
			s.addProperty("id", nuovoId());
			s.addProperty("sistemaControlloQualitaAttivo", 0);
			s.addProperty("forzaZeroInfestantiTargetSuMobile", 0);
			for (String k : new String[] { "dotazioneBeniClienteSito", "dotazioneServiziClienteSito", "settori", "misureRatProofing" }) {
				s.add(k, new JsonArray());
			}
			arr(c, "siti").add(s);
		}
		s.addProperty("descrizione", nome.replace('-', ' ').trim());
		tocca(c);
		return String.valueOf(id(s));
	}

	String creaModificaSettore(long id, String nome, long sitoId) {
		Posto ps = trova(null, sitoId);
		Posto p = id == -1 ? null : trova("settori", id);
		if (ps == null || (id != -1 && p == null)) {
			return "errore: sito " + sitoId + " o settore " + id + " non trovato";
		}
		JsonObject s = p != null ? p.oggetto() : new JsonObject();
		if (p == null) {
			s.addProperty("id", nuovoId());
			s.addProperty("numero", arr(ps.sito(), "settori").size() + 1);
			s.addProperty("planimetria", "");
			s.addProperty("alertAttivi", 0);
			arr(ps.sito(), "settori").add(s);
		}
		s.addProperty("descrizione", nome.replace('-', ' ').trim());
		tocca(ps.cliente());
		return String.valueOf(id(s));
	}

	/** bene/{dotId}/{settoreId}/{sitoId}/{attrezzaturaId}/{nPianta}/{etichetta}/{posizione}/{proprieta}/{vendita}/{comodato}/{username}/{rischio}/creaModificaPostazione2 */
	String creaModificaPostazione(String[] s) {
		long id = Long.parseLong(s[1]);
		Posto ps = trova(null, Long.parseLong(s[3]));
		Posto p = id == -1 ? null : trova("dotazioneBeniClienteSito", id);
		if (ps == null || (id != -1 && p == null)) {
			return "";
		}
		JsonObject d = p != null ? p.oggetto() : new JsonObject();
		if (p == null) {
			d.addProperty("id", nuovoId());
			d.addProperty("numero_seriale", "");
			d.addProperty("progressivo", progressivo(ps.sito()));
			d.addProperty("storicoManutenzioni", "");
			d.addProperty("nfc", "");
			arr(ps.sito(), "dotazioneBeniClienteSito").add(d);
		}
		d.addProperty("attrezzaturaId", Long.parseLong(s[4]));
		d.remove("settore");
		if (!s[2].equals("-1")) {
			d.add("settore", rif(Long.parseLong(s[2])));
		}
		d.remove("numero_in_pianta");
		if (s[5].matches("\\d+")) {
			d.addProperty("numero_in_pianta", Integer.parseInt(s[5]));
		}
		d.addProperty("etichetta_numero_in_pianta", s[6].equals("-1") ? "" : s[6]);
		d.addProperty("posizione", s[7].equals("-1") ? "" : s[7]);
		d.addProperty("proprietaCliente", Boolean.parseBoolean(s[8]));
		d.addProperty("vendita", Boolean.parseBoolean(s[9]));
		d.addProperty("comodato", Boolean.parseBoolean(s[10]));
		d.addProperty("rischio", s[12]);
		tocca(ps.cliente());
		return String.valueOf(id(d));
	}

	/** tipo 0 = the site's QR code, 1 = the sector's. */
	String setBarcode(long id, String codice, String tipo) {
		Posto p = trova(tipo.equals("0") ? null : "settori", id);
		if (p == null || !(tipo.equals("0") || tipo.equals("1"))) {
			return "errore: " + (tipo.equals("0") ? "sito " : "settore ") + id + " non trovato";
		}
		p.oggetto().addProperty("qrCode", codice);
		tocca(p.cliente());
		return "ok";
	}

	// ---- other calls ----

	/** Alert colours of the monitored placements: threshold n of the reading (1 verde, 2 giallo, 3 arancione, 4-5 rosso) or the pest count. */
	String controlloAlert(String listaManutenzioni) {
		Map<Long, Integer> peggiore = new LinkedHashMap<>();
		JsonObject v = JsonParser.parseString(listaManutenzioni).getAsJsonObject();
		for (JsonObject m : ogg(arr(v, "manutenzioni"))) {
			JsonObject dot = obj(m, "dotazioneBeneClienteSito");
			Posto pd = dot == null || lng(dot, "id") == null ? null : trova("dotazioneBeniClienteSito", lng(dot, "id"));
			if (pd == null || !alertAttivi(pd)) {
				continue;
			}
			String soglia = str(m, "percentuale_monit");
			int livello;
			if (soglia != null && soglia.matches("soglia\\D+\\d")) {
				livello = Math.min(4, soglia.charAt(soglia.length() - 1) - '0');
			} else {
				long n = lng(m, "quantita_infestante_rimosso") == null ? 0 : lng(m, "quantita_infestante_rimosso");
				livello = n == 0 ? 1 : n <= 2 ? 2 : n <= 5 ? 3 : 4;
			}
			peggiore.merge(id(pd.oggetto()), livello, Math::max);
		}
		String[] colori = { "", "verde", "giallo", "arancione", "rosso" };
		JsonArray lista = new JsonArray();
		peggiore.forEach((id, livello) -> {
			JsonObject a = new JsonObject();
			a.addProperty("idDotazione", id);
			a.addProperty("colore", colori[livello]);
			lista.add(a);
		});
		JsonObject r = new JsonObject();
		r.add("listaDotazioneAlertMobile", lista);
		return gson.toJson(r);
	}

	private boolean alertAttivi(Posto pd) {
		JsonObject s = obj(pd.oggetto(), "settore");
		Posto settore = s == null ? null : trova("settori", lng(s, "id"));
		return settore == null || !Long.valueOf(0).equals(lng(settore.oggetto(), "alertAttivi"));
	}

	/** The corrective action for a threshold label (as the app sends it: no spaces, no %), from the site's or company's thresholds. */
	String azioneCorrettiva(long settoreId, String testo) {
		Posto p = trova("settori", settoreId);
		if (p == null) {
			return "Settore " + settoreId + " non trovato";
		}
		String cercato = pulisci(testo);
		for (String tipo : new String[] { "Consumo", "Copertura", "Cattura" }) {
			for (int i = 1; i <= 5; i++) {
				String etichetta = str(p.sito(), "soglia" + tipo + i) != null ? str(p.sito(), "soglia" + tipo + i) : str(azienda, "soglia" + tipo + i);
				if (etichetta != null && !pulisci(etichetta).isEmpty() && pulisci(etichetta).equalsIgnoreCase(cercato)) {
					return "Settore " + str(p.oggetto(), "descrizione") + " - " + etichetta + ": " + str(azienda, "azioneSoglia" + tipo + i);
				}
			}
		}
		return "Settore " + str(p.oggetto(), "descrizione") + ": nessuna azione correttiva per " + testo;
	}

	private static String pulisci(String s) {
		return s.replaceAll("[%=&/\\\\$? ]", "").trim();
	}

	String associaSensore(String seriale, long dotazioneId) {
		Posto pd = trova("dotazioneBeniClienteSito", dotazioneId);
		if (pd == null) {
			return "errore: postazione " + dotazioneId + " non trovata";
		}
		JsonObject sensore = sensore(seriale);
		if (sensore == null) {
			sensore = new JsonObject();
			sensore.addProperty("seriale", seriale);
			sensore.add("allarmi", new JsonArray());
			arr(dati, "sensori").add(sensore);
		}
		sensore.addProperty("dotazioneId", dotazioneId);
		pd.oggetto().addProperty("numero_seriale", seriale);
		tocca(pd.cliente());
		return "Sensore " + seriale + " associato alla postazione " + dotazioneId;
	}

	String statoSensore(String seriale) {
		JsonObject sensore = sensore(seriale);
		return sensore == null ? "errore: sensore " + seriale + " non trovato" : gson.toJson(arr(sensore, "allarmi"));
	}

	private JsonObject sensore(String seriale) {
		for (JsonObject s : ogg(arr(dati, "sensori"))) {
			if (seriale.equals(str(s, "seriale"))) {
				return s;
			}
		}
		return null;
	}

	String pestDetection(ByronWebServer.Parte file) {
		if (file == null || file.dati().length == 0) {
			return "Nessuna immagine ricevuta";
		}
		JsonObject r = registro("immaginiPestDetection");
		r.addProperty("file", file.file());
		r.addProperty("byte", file.dati().length);
		allegati.put("immaginiPestDetection/" + id(r), file.dati());
		return "Immagine " + file.file() + " ricevuta (" + file.dati().length + " byte), analisi n. " + id(r);
	}

	String movimentoMagazzino(String movimento, String username, String password) {
		JsonObject d = dipendenteDaUsername(username);
		JsonObject risposta = new JsonObject();
		if (d == null || (password != null && !password.isEmpty() && !password.equals(str(d, "passwordMobile")))) {
			risposta.addProperty("status", 401);
			risposta.addProperty("message", "Password-Errata");
			return gson.toJson(risposta);
		}
		JsonObject r = registro("movimentiMagazzino");
		r.addProperty("username", username);
		r.add("movimento", JsonParser.parseString(movimento));
		risposta.addProperty("status", 200);
		risposta.addProperty("message", "Movimento registrato n. " + id(r));
		return gson.toJson(risposta);
	}

	String creaVendita(String vendita) {
		JsonObject v = JsonParser.parseString(vendita).getAsJsonObject();
		JsonObject r = registro("vendite");
		r.add("vendita", v);
		JsonObject c = lng(v, "clienteId") == null ? null : cliente(lng(v, "clienteId"));
		return "Vendita n. " + id(r) + " registrata" + (c == null ? "" : " per " + str(c, "ragione_sociale"))
				+ ", righe: " + arr(v, "listaVenditaProdotto").size();
	}

	String salvaFoto(String lista, String id, String base64) {
		JsonObject r = registro(lista);
		r.addProperty("idRiferimento", id);
		allegati.put(lista + "/" + id, Base64.getMimeDecoder().decode(base64 == null ? "" : base64));
		return "ok";
	}

	String inviaConferma(long sitoId, long data) {
		Posto p = trova(null, sitoId);
		if (p == null) {
			return "errore: sito " + sitoId + " non trovato";
		}
		JsonObject r = registro("conferme");
		r.addProperty("sitoId", sitoId);
		r.addProperty("dataVisita", data);
		return "Conferma n. " + id(r) + " inviata a " + str(p.cliente(), "ragione_sociale") + " per la visita del "
				+ GIORNO_ORA.format(Instant.ofEpochMilli(data).atZone(ZoneId.systemDefault()));
	}

	/** Stores the path segments s[1..] under the given names. */
	String registra(String lista, String[] s, String... nomi) {
		JsonObject r = registro(lista);
		for (int i = 0; i < nomi.length && i + 1 < s.length - 1; i++) {
			r.addProperty(nomi[i], s[i + 1]);
		}
		return "ok";
	}

	/** A GPS point from its path segments (decoded as paths are: a '+' stays a '+'); an optional photo part. */
	String posizioneGps(String[] s, ByronWebServer.Parte foto, String... nomi) {
		registra("posizioniGps", s, nomi);
		JsonArray elenco = arr(dati, "posizioniGps");
		JsonObject r = elenco.get(elenco.size() - 1).getAsJsonObject();
		if (foto != null) {
			allegati.put("posizioniGps/" + id(r), foto.dati());
		}
		return "ok";
	}

	// ---- print pages ----

	/** The lines of a print page: its name, its parameters and what they name in the store. */
	List<String> righeStampa(String pagina, Map<String, String> p) {
		List<String> r = new ArrayList<>(List.of("ByronWeb - " + str(azienda, "ragione_sociale"), "Stampa: " + pagina, ""));
		p.forEach((k, v) -> r.add(k + " = " + v));
		r.add("");
		if (p.containsKey("cicId") && cliente(Long.parseLong(p.get("cicId"))) != null) {
			r.add("Cliente: " + str(cliente(Long.parseLong(p.get("cicId"))), "ragione_sociale"));
		}
		String sito = p.getOrDefault("sId", p.get("sitoId"));
		Posto ps = sito == null ? null : trova(null, Long.parseLong(sito));
		if (ps != null) {
			r.add("Sito: " + str(ps.sito(), "descrizione") + " (" + str(ps.cliente(), "ragione_sociale") + ")");
			if (pagina.contains("criticita")) {
				for (JsonObject m : ogg(arr(ps.sito(), "misureRatProofing"))) {
					r.add("Criticita' " + id(m) + " (" + str(m, "tipoPestNonConf") + "): " + str(m, "descrizioneEff") + " - " + str(m, "note"));
				}
			}
		}
		Posto pt = p.containsKey("settoreId") ? trova("settori", Long.parseLong(p.get("settoreId"))) : null;
		if (pt != null) {
			r.add("Settore: " + str(pt.oggetto(), "descrizione") + " - sito " + str(pt.sito(), "descrizione"));
		}
		Posto pd = p.containsKey("dotazioneId") ? trova("dotazioneBeniClienteSito", Long.parseLong(p.get("dotazioneId"))) : null;
		if (pd != null) {
			r.add("Postazione " + id(pd.oggetto()) + ": " + str(pd.oggetto(), "posizione") + " - storico: " + str(pd.oggetto(), "storicoManutenzioni"));
		}
		JsonObject dip = p.containsKey("dipMob") ? dipendenteDaUsername(p.get("dipMob")) : null;
		if (dip != null) {
			r.add("Operatore: " + str(dip, "cognome") + " " + str(dip, "nome"));
		}
		for (String k : new String[] { "vData", "dataMob" }) {
			if (p.containsKey(k)) {
				r.add("Data: " + GIORNO_ORA.format(Instant.ofEpochMilli(Long.parseLong(p.get(k))).atZone(ZoneId.systemDefault())));
			}
		}
		if (ps != null && p.containsKey("vData")) {
			String giorno = GIORNO.format(Instant.ofEpochMilli(Long.parseLong(p.get("vData"))).atZone(ZoneId.systemDefault()));
			for (JsonObject v : ogg(arr(dati, "visite"))) {
				if (id(ps.sito()).equals(lng(v, "sitoId")) && giorno.equals(giorno(str(obj(v, "visita"), "data")))) {
					r.add("Visita ricevuta n. " + id(v) + ": " + arr(v, "manutenzioni").size() + " interventi; note: " + str(obj(v, "visita"), "note"));
				}
			}
		}
		return r;
	}

	/** downloadSSP (safety sheet) / downloadSTP (technical sheet) of a product or equipment. */
	List<String> righeScheda(String tipo, long id) {
		boolean sicurezza = tipo.equals("downloadSSP");
		List<String> r = new ArrayList<>(List.of("ByronWeb - " + (sicurezza ? "Scheda di sicurezza" : "Scheda tecnica"), ""));
		for (String lista : new String[] { "prodotti", "attrezzature" }) {
			for (JsonObject b : ogg(arr(azienda, lista))) {
				if (id(b) == id) {
					r.add("Articolo " + id + ": " + str(b, "descrizione"));
					r.add("File: " + str(b, sicurezza ? "schedaDiSicurezzaFile" : "schedaTecnicaFile"));
					for (String k : new String[] { "principioAttivo", "antidoto", "tipoProdotto", "tipo_attrezzatura" }) {
						if (str(b, k) != null) {
							r.add(k + ": " + str(b, k));
						}
					}
					return r;
				}
			}
		}
		r.add("Articolo " + id + " non trovato");
		return r;
	}

	// ---- helpers ----

	/** The site (lista null) or the object of a site's list with this id. */
	private Posto trova(String lista, Long id) {
		for (JsonObject c : ogg(arr(azienda, "clienti"))) {
			for (JsonObject s : ogg(arr(c, "siti"))) {
				if (lista == null && id != null && id.equals(id(s))) {
					return new Posto(c, s, s);
				}
				if (lista != null) {
					for (JsonObject o : ogg(arr(s, lista))) {
						if (id != null && id.equals(id(o))) {
							return new Posto(c, s, o);
						}
					}
				}
			}
		}
		return null;
	}

	private JsonObject cliente(long id) {
		for (JsonObject c : ogg(arr(azienda, "clienti"))) {
			if (id(c) == id) {
				return c;
			}
		}
		return null;
	}

	private void tocca(JsonObject cliente) {
		modificati.put(id(cliente), System.currentTimeMillis());
	}

	/** A new record with a new id in a top-level list of the store. */
	private JsonObject registro(String lista) {
		JsonObject r = new JsonObject();
		r.addProperty("id", nuovoId());
		r.addProperty("ricevuto", System.currentTimeMillis());
		arr(dati, lista).add(r);
		return r;
	}

	private long nuovoId() {
		return prossimoId++;
	}

	private static int progressivo(JsonObject sito) {
		int max = 0;
		for (JsonObject d : ogg(arr(sito, "dotazioneBeniClienteSito"))) {
			max = Math.max(max, d.has("progressivo") ? d.get("progressivo").getAsInt() : 0);
		}
		return max + 1;
	}

	private static long idMassimo(JsonElement e) {
		long max = 0;
		if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				max = Math.max(max, idMassimo(x));
			}
		} else if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
				if (x.getKey().equals("id") && x.getValue().isJsonPrimitive() && x.getValue().getAsJsonPrimitive().isNumber()) {
					max = Math.max(max, x.getValue().getAsLong());
				}
				max = Math.max(max, idMassimo(x.getValue()));
			}
		}
		return max;
	}

	/** "yyyy-MM-dd HH:mm:ss" (the device's visit format) to ISO-8601 with offset; other text unchanged. */
	private static String iso(String s) {
		try {
			return s == null ? null : LocalDateTime.parse(s, MOBILE).atZone(ZoneId.systemDefault()).format(ISO);
		} catch (DateTimeParseException e) {
			return s;
		}
	}

	/** The day of a device or ISO date text, dd/MM/yyyy. */
	private static String giorno(String s) {
		if (s == null) {
			return "";
		}
		try {
			return GIORNO.format(LocalDateTime.parse(s, MOBILE));
		} catch (DateTimeParseException e) {
			return GIORNO.format(OffsetDateTime.parse(s));
		}
	}

	private static JsonObject rif(long id) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		return o;
	}

	private static void copia(JsonObject da, JsonObject a, String... chiavi) {
		for (String k : chiavi) {
			if (da.has(k) && !da.get(k).isJsonNull()) {
				a.add(k, da.get(k).deepCopy());
			}
		}
	}

	private static Long id(JsonObject o) {
		return lng(o, "id");
	}

	private static Long lng(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsLong();
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static Boolean bool(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsBoolean();
	}

	private static JsonObject obj(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
	}

	/** The array under k, created empty when missing. */
	private static JsonArray arr(JsonObject o, String k) {
		if (o == null) {
			return new JsonArray();
		}
		if (!o.has(k) || !o.get(k).isJsonArray()) {
			o.add(k, new JsonArray());
		}
		return o.getAsJsonArray(k);
	}

	private static List<JsonObject> ogg(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		a.forEach(e -> {
			if (e.isJsonObject()) {
				l.add(e.getAsJsonObject());
			}
		});
		return l;
	}
}
