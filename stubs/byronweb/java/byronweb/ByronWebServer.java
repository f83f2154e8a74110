/*
 * Stand-in for the ByronWeb server: the company's server that the app reaches at
 * {prot}://{ip}:{porta}/ByronWeb/... . It cannot be had here, so this plain HTTP server answers the
 * same calls in the shapes the app reads, from a store loaded from a JSON data file (see Archivio)
 * and updated with what the app sends. It binds to 127.0.0.1 only.
 */
package byronweb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ByronWebServer {

	private final HttpServer http;
	private final Archivio archivio;
	/** Session cookie value -> username, set by loginFromMobile.seam. */
	private final Map<String, String> sessioni = new LinkedHashMap<>();

	private ByronWebServer(HttpServer http, Archivio archivio) {
		this.http = http;
		this.archivio = archivio;
	}

	/** Starts the server on 127.0.0.1:port (0 = a free port) with the store read from dataFile. */
	public static ByronWebServer start(int port, Path dataFile) throws IOException {
		Archivio archivio = Archivio.carica(dataFile);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ByronWebServer server = new ByronWebServer(http, archivio);
		http.createContext("/", server::gestisci);
		http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The store, for a test that wants to look at what the app sent. */
	public Archivio archivio() {
		return archivio;
	}

	/** Starts the server alone. Arguments: port (default 8180), data file (default stubs/byronweb/azienda.json). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8180;
		Path dati = Path.of(args.length > 1 ? args[1] : "stubs/byronweb/azienda.json");
		ByronWebServer server = start(port, dati);
		InetSocketAddress indirizzo = server.http.getAddress();
		System.out.println("ByronWeb (stand-in) su http://" + indirizzo.getHostString() + ":" + indirizzo.getPort() + "/ByronWeb/ - dati: " + dati);
	}

	/** A part of a multipart body: its name, its file name (null for a text part) and its bytes. */
	record Parte(String nome, String file, byte[] dati) {
		String testo() {
			return new String(dati, StandardCharsets.UTF_8);
		}
	}

	private void gestisci(HttpExchange ex) throws IOException {
		try {
			byte[] corpo = ex.getRequestBody().readAllBytes();
			String percorso = ex.getRequestURI().getRawPath();
			String resto = percorso.startsWith("/ByronWeb/") ? percorso.substring("/ByronWeb/".length()) : "";
			synchronized (archivio) {
				if (resto.startsWith("seam/resource/rest/")) {
					rest(ex, resto.substring("seam/resource/rest/".length()), corpo);
				} else if (resto.equals("seam/resource/ricevi")) {
					rispondi(ex, 200, "text/plain", archivio.riceviVisita(multipart(ex, corpo)));
				} else if (resto.startsWith("stampe/") && resto.endsWith(".seam")) {
					rispondi(ex, 200, "application/pdf", Documenti.pdf(archivio.righeStampa(resto.substring(7), query(ex.getRequestURI().getRawQuery()))));
				} else if (resto.equals("loginFromMobile.seam")) {
					loginWeb(ex, corpo);
				} else if (resto.endsWith(".seam")) {
					String utente = sessioni.get(cookie(ex));
					rispondi(ex, 200, "text/html", Documenti.html(resto, query(ex.getRequestURI().getRawQuery()), utente));
				} else {
					rispondi(ex, 404, "text/plain", "404 Not Found");
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			rispondi(ex, 500, "text/plain", "errore: " + e.getClass().getSimpleName());
		} finally {
			ex.close();
		}
	}

	/** Calls under /ByronWeb/seam/resource/rest/. */
	private void rest(HttpExchange ex, String grezzo, byte[] corpo) throws IOException {
		String[] s = segmenti(grezzo);
		String[] g = grezzo.split("/", -1);
		String json = "application/json";
		String testo = "text/plain";
		switch (s[0] + "/" + (s.length > 1 ? s[1] : "")) {
			case "androidNew/logga" -> rispondi(ex, 200, json, archivio.logga(s[2], s[3]));
			case "androidNew/aggiornaToken" -> rispondi(ex, 200, testo, archivio.aggiornaToken(s[2], s[3]));
			case "androidNew/inviaMessaggio" -> rispondi(ex, 200, testo, archivio.inviaMessaggio(s[2], URLDecoder.decode(g[3], StandardCharsets.UTF_8),
					URLDecoder.decode(g[4], StandardCharsets.UTF_8), Long.parseLong(s[5])));
			case "android/clienti" -> rispondi(ex, 200, json, archivio.scarica(s[2], s[3], null, null));
			case "android/scaricaClientiOttimizzata2", "android/clientiLight2" ->
					rispondi(ex, 200, json, archivio.scarica(s[2], s[3], Long.parseLong(s[5]), null));
			case "android/dotazioniLight" -> rispondi(ex, 200, json, archivio.scarica(s[2], s[3], null, Long.parseLong(s[6])));
			case "android/scaricaMessaggi" -> rispondi(ex, 200, json, archivio.messaggi(s[2], s[3]));
			case "syncHelper/sync" -> {
				Map<String, String> f = form(corpo);
				rispondi(ex, 200, json, archivio.sync(f.get("username"), f.get("idApp")));
			}
			case "pestDet/upload" -> rispondi(ex, 200, testo, archivio.pestDetection(multipart(ex, corpo).get("file")));
			case "arduino/sensore" -> rispondi(ex, 200, testo, archivio.associaSensore(s[2], Long.parseLong(s[3])));
			case "arduino/statosensore" -> rispondi(ex, 200, json, archivio.statoSensore(s[2]));
			case "bene/azioneCorrettiva" -> rispondi(ex, 200, testo, archivio.azioneCorrettiva(Long.parseLong(s[2]), s[3]));
			case "bene/downloadSSP", "bene/downloadSTP" ->
					rispondi(ex, 200, "application/pdf", Documenti.pdf(archivio.righeScheda(s[1], Long.parseLong(s[2].replace(".pdf", "")))));
			default -> bene(ex, s, s[s.length - 1], corpo);
		}
	}

	/** Calls under rest/bene/ named by their last path segment. */
	private void bene(HttpExchange ex, String[] s, String nome, byte[] corpo) throws IOException {
		if (nome.equals("fotoMisura")) {
			rispondi(ex, 200, "image/jpeg", archivio.allegato("misura/" + s[1] + "/" + s[2]));
			return;
		}
		Map<String, String> f = s.length == 2 ? form(corpo) : Map.of();
		String r = switch (nome) {
			case "latestVersionAndroid" -> archivio.versioneAndroid();
			case "controlloAlert" -> archivio.controlloAlert(f.get("listaManutenzioni"));
			case "trasmettiMovimentoMagazzino" -> archivio.movimentoMagazzino(f.get("movimentoMagazzino"), f.get("username"), f.get("password"));
			case "creaVendita" -> archivio.creaVendita(f.get("vendita"));
			case "fotoSopralluogo" -> archivio.salvaFoto("fotoSopralluoghi", f.get("idSopralluogo"), f.get("base64"));
			case "fotoContratto" -> archivio.salvaFoto("fotoContratti", f.get("idContratto"), f.get("base64"));
			case "inviaConferma" -> archivio.inviaConferma(Long.parseLong(s[1]), Long.parseLong(s[2]));
			case "entrataInCantiere" -> archivio.registra("entrateInCantiere", s, "sitoId", "dipendenteId", "dotazioneId", "lat", "lng");
			case "gpsCazzuto3CittaViaCap" -> {
				Map<String, Parte> parti = corpo.length > 0 ? multipart(ex, corpo) : Map.of();
				yield archivio.posizioneGps(s, parti.get("foto"), "lat", "lng", "data", "username", "speed", "imei", "sitoId",
						"citta", "via", "cap", "prodottoId", "quantita", "uuidManutenzione");
			}
			case "gpsCazzuto4CittaViaCapConScarico" -> archivio.posizioneGps(s, null, "lat", "lng", "data", "username", "speed", "imei",
					"sitoId", "automezzoId", "direzione", "citta", "via", "cap", "prodottoId", "quantita", "uuidManutenzione");
			case "gpsCazzutoCittaViaCapLiscio" -> archivio.posizioneGps(s, null, "lat", "lng", "data", "automezzoId", "azId", "username",
					"speed", "imei", "citta", "via", "cap", "direzione");
			case "badgeFromMobile" -> archivio.registra("badge", s, "data", "uscita", "username");
			case "badgeFromMobile2" -> archivio.registra("badge", s, "data", "uscita", "username", "lat", "lng", "note", "desc_lavori",
					"squadra", "deviceId");
			case "presenzeAutomezzi4" -> archivio.registra("presenze", s, "inizio", "fine", "latInizio", "lngInizio", "latFine", "lngFine",
					"pausa", "automezzoId", "kilometriiniziali", "kilometrifinali", "username", "note", "squadra", "desc_lavori");
			case "creaModificaCliente" -> archivio.creaModificaCliente(Long.parseLong(s[1]), s[2]);
			case "creaModificaSito" -> archivio.creaModificaSito(Long.parseLong(s[1]), s[2], Long.parseLong(s[3]));
			case "creaModificaSettore" -> archivio.creaModificaSettore(Long.parseLong(s[1]), s[2], Long.parseLong(s[3]));
			case "creaModificaPostazione2" -> archivio.creaModificaPostazione(s);
			case "setBarcode" -> archivio.setBarcode(Long.parseLong(s[1]), s[2], s[3]);
			default -> "404 Not Found";
		};
		String tipo = r.startsWith("{") || r.startsWith("[") ? "application/json" : "text/plain";
		rispondi(ex, r.equals("404 Not Found") ? 404 : 200, tipo, r);
	}

	/** loginFromMobile.seam: um, pdw, pagina (form or query); on success a session cookie and a redirect to pagina. */
	private void loginWeb(HttpExchange ex, byte[] corpo) throws IOException {
		Map<String, String> p = new LinkedHashMap<>(query(ex.getRequestURI().getRawQuery()));
		p.putAll(form(corpo));
		String um = p.getOrDefault("um", "");
		if (archivio.dipendente(um, p.get("pdw")) == null) {
			rispondi(ex, 200, "text/html", Documenti.html("loginFromMobile.seam", Map.of("um", um, "esito", "Password-Errata"), null));
			return;
		}
		String sessione = UUID.randomUUID().toString();
		sessioni.put(sessione, um);
		String pagina = p.getOrDefault("pagina", "");
		if (pagina.isEmpty() || pagina.equals("null")) {
			pagina = "homeMobile.seam";
		}
		if (!pagina.contains("?")) {
			pagina = pagina.replaceFirst("&", "?");
		}
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessione + "; Path=/ByronWeb");
		ex.getResponseHeaders().add("Location", "/ByronWeb/" + pagina);
		ex.sendResponseHeaders(302, -1);
	}

	private static String cookie(HttpExchange ex) {
		for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String v : c.split(";")) {
				if (v.trim().startsWith("JSESSIONID=")) {
					return v.trim().substring("JSESSIONID=".length());
				}
			}
		}
		return "";
	}

	static void rispondi(HttpExchange ex, int stato, String tipo, String corpo) throws IOException {
		rispondi(ex, stato, tipo + "; charset=UTF-8", corpo.getBytes(StandardCharsets.UTF_8));
	}

	static void rispondi(HttpExchange ex, int stato, String tipo, byte[] corpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(stato, corpo.length == 0 ? -1 : corpo.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(corpo);
		}
	}

	/** Path segments, each %XX-decoded; a '+' stays a '+' (the app writes most segments raw). */
	static String[] segmenti(String raw) {
		String[] s = raw.split("/", -1);
		for (int i = 0; i < s.length; i++) {
			try {
				s[i] = URLDecoder.decode(s[i].replace("+", "%2B"), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				// a lone '%' that is not an escape: keep the segment as sent
			}
		}
		return s;
	}

	static Map<String, String> query(String raw) {
		return form(raw == null ? new byte[0] : raw.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** application/x-www-form-urlencoded, UTF-8. */
	static Map<String, String> form(byte[] corpo) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String coppia : new String(corpo, StandardCharsets.ISO_8859_1).split("&")) {
			if (coppia.isEmpty()) {
				continue;
			}
			int i = coppia.indexOf('=');
			String k = i < 0 ? coppia : coppia.substring(0, i);
			String v = i < 0 ? "" : coppia.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	/** multipart/form-data: every part by name, with its file name when it has one. */
	static Map<String, Parte> multipart(HttpExchange ex, byte[] corpo) {
		String tipo = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, Parte> parti = new LinkedHashMap<>();
		if (tipo == null || !tipo.contains("boundary=")) {
			return parti;
		}
		String confine = tipo.substring(tipo.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + confine).getBytes(StandardCharsets.ISO_8859_1);
		byte[] finTestata = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indice(corpo, delim, 0);
		while (pos >= 0) {
			int inizio = pos + delim.length;
			if (inizio + 1 >= corpo.length || (corpo[inizio] == '-' && corpo[inizio + 1] == '-')) {
				break;
			}
			inizio += 2;
			int prossimo = indice(corpo, delim, inizio);
			int fineTestata = indice(corpo, finTestata, inizio);
			if (prossimo < 0 || fineTestata < 0) {
				break;
			}
			String testata = new String(corpo, inizio, fineTestata - inizio, StandardCharsets.UTF_8);
			byte[] dati = Arrays.copyOfRange(corpo, fineTestata + 4, prossimo - 2);
			String nome = attributo(testata, "name");
			parti.put(nome, new Parte(nome, attributo(testata, "filename"), dati));
			pos = prossimo;
		}
		return parti;
	}

	private static String attributo(String testata, String nome) {
		for (String riga : testata.split("\r\n")) {
			if (!riga.toLowerCase().startsWith("content-disposition")) {
				continue;
			}
			for (String pezzo : riga.split(";")) {
				pezzo = pezzo.trim();
				if (pezzo.startsWith(nome + "=")) {
					return pezzo.substring(nome.length() + 1).replace("\"", "");
				}
			}
		}
		return null;
	}

	private static int indice(byte[] a, byte[] cerca, int da) {
		fuori:
		for (int i = da; i <= a.length - cerca.length; i++) {
			for (int j = 0; j < cerca.length; j++) {
				if (a[i + j] != cerca[j]) {
					continue fuori;
				}
			}
			return i;
		}
		return -1;
	}
}
