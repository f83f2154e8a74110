/*
 * Works in two stages: onCreate starts a worker thread that reads the visit's records from the
 * local database, posts them to the server, and asks one corrective text per record in alert. The
 * results, records plus ManutenzioneAzioneMobile entries keyed by record id, are swapped into the
 * shared fields on the UI thread, after which the caricato flag lets mostraLista filter and show
 * them. Without a network nothing is requested and only the offline message shows.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import it.codebase.byron.mobile.adapters.AzioneAdapterColore;
import it.codebase.byron.mobile.adapters.AzioniCorrettiveAdapter;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.entity.DotazioneAlertMobile;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.ManutenzioneAzioneMobile;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.entity.enumer.TipoAzione;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Corrective actions of a visit (extra "visitaId"). The visit's monitoring, pest-removal and
 * pest-count records are sent to the server's alert check (bene/controlloAlert, as VistaActivity
 * does) to learn which placements are in alert and with which colour; for each record of those
 * placements the corrective action text is asked to bene/azioneCorrettiva/{settoreId}/{reading},
 * the call the placement screen uses. The list can be filtered by colour.
 */
public class AzioniCorrettive extends Activity {

	/**
	 * Scheme of the server URLs; base() switches it to https when the port is 443 and does not
	 * switch it back.
	 */
	private String prot = "http";
	private Long visitaId;
	private Spinner filtroColore;
	private ListView lista;
	private TextView stato;
	private AzioniCorrettiveAdapter adapterTesti;

	/**
	 * Filled only on the UI thread from the worker's results and read by mostraLista; each listed
	 * record has its entry in mappaAzioni.
	 */
	private final List<Manutenzione> manutenzioniInAlert = new ArrayList<Manutenzione>();
	private final Map<Long, ManutenzioneAzioneMobile> mappaAzioni = new HashMap<Long, ManutenzioneAzioneMobile>();
	private List<String> colori;
	/**
	 * False until the first successful load, so spinner selections made earlier show nothing.
	 */
	private boolean caricato = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_azioni_correttive);

		visitaId = getIntent().getExtras().getLong("visitaId");

		filtroColore = (Spinner) findViewById(R.id.azioniCorrettiveFiltro);
		lista = (ListView) findViewById(R.id.azioniCorrettiveLista);
		stato = (TextView) findViewById(R.id.azioniCorrettiveStato);

		// Position 0 means all colours; the other entries must equal exactly the colour strings
		// the server returns, or the filter in mostraLista matches nothing.
		colori = new ArrayList<String>(Arrays.asList(getString(R.string.sb_tutti_colori), "rosso", "arancione", "giallo", "verde"));
		filtroColore.setAdapter(new AzioneAdapterColore(this, R.layout.azione_adapter_colore_row, colori));
		filtroColore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mostraLista();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Built once only for its threshold lookup, which the worker thread uses for the
		// readings it sends.
		adapterTesti = new AzioniCorrettiveAdapter(this, R.layout.azione_correttiva_row, new ArrayList<Manutenzione>(), mappaAzioni);

		// Offline, the worker is not started and caricato stays false, so the list never fills.
		if (!isOnline()) {
			stato.setText(R.string.sb_connessione_richiesta);
			return;
		}
		stato.setText(R.string.sb_caricamento);
		// The network calls run on a separate thread because Android does not allow them on the
		// main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				carica();
			}
		}).start();
	}

	private String base() {
		SharedPreferences pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String ip = pref.getString("ip", "server.example");
		String porta = pref.getString("porta", "443");
		if (porta.trim().equals("443")) {
			prot = "https";
		}
		return prot + "://" + ip + ":" + porta + "/ByronWeb/seam/resource/rest/bene/";
	}

	/**
	 * Runs off the main thread. Any failure leaves the list empty with an error message.
	 */
	private void carica() {
		// Results are built in locals and published at once on the UI thread, so the shown fields
		// never hold half a load.
		final List<Manutenzione> trovate = new ArrayList<Manutenzione>();
		final Map<Long, ManutenzioneAzioneMobile> azioni = new HashMap<Long, ManutenzioneAzioneMobile>();
		try {
			List<Manutenzione> daControllare = new ArrayList<Manutenzione>();
			// Only records whose action is monitoring, pest removal or pest count are sent to the
			// alert check.
			for (Manutenzione m : new DBManutenzioni(this).selectByVisitaId(visitaId)) {
				if (m.getAzione() != null && (TipoAzione.monitoraggio.equals(m.getAzione().getTipo_azione())
						|| TipoAzione.rimozione_infestanti.equals(m.getAzione().getTipo_azione())
						|| TipoAzione.Conta_Infestanti.equals(m.getAzione().getTipo_azione()))) {
					daControllare.add(m);
				}
			}

			// Same request as VistaActivity.preAlert: the records inside an otherwise empty
			// visit, dates cleared.
			Visita v = new Visita();
			v.setData(null);
			for (Manutenzione m : daControllare) {
				m.setData(null);
			}
			v.setManutenzioni(daControllare);
			// The visit goes as JSON in the form field listaManutenzioni, URL-encoded as form data
			// requires.
			String risposta = post(base() + "controlloAlert", "listaManutenzioni=" + URLEncoder.encode(new Gson().toJson(v), "UTF-8"));

			Map<Long, String> coloriDot = new HashMap<Long, String>();
			// The answer is read as a Visita whose alert list gives one colour per placement id; a
			// later entry for the same placement overwrites an earlier one.
			Visita esito = new Gson().fromJson(risposta, Visita.class);
			if (esito != null && esito.getListaDotazioneAlertMobile() != null) {
				for (DotazioneAlertMobile alert : esito.getListaDotazioneAlertMobile()) {
					coloriDot.put(alert.getIdDotazione(), alert.getColore());
				}
			}

			for (Manutenzione m : daControllare) {
				String colore = m.getDotazioneBeneClienteSito() != null ? coloriDot.get(m.getDotazioneBeneClienteSito().getId()) : null;
				// Records whose placement got no colour, or an empty one, are not in alert and are
				// left out.
				if (colore == null || colore.length() == 0) {
					continue;
				}
				ManutenzioneAzioneMobile azione = new ManutenzioneAzioneMobile();
				azione.setManutenzioneId(m.getId());
				azione.setColore(colore);
				String rilevato;
				if (TipoAzione.monitoraggio.equals(m.getAzione().getTipo_azione())) {
					// Monitoring takes its level text from the adapter built in onCreate; pest
					// records send the pest and count, such as "<pest> N. 4" (a null count gives
					// "N. null"), and clear the maximum threshold.
					rilevato = adapterTesti.getPercentuale_monit(m);
				} else {
					rilevato = (m.getInfestante() != null ? m.getInfestante().getValue() : "") + " N. " + m.getQuantita_infestante_rimosso();
					azione.setSogliaMassima("");
				}
				azione.setAzioneCorrettiva(azioneCorrettiva(m, rilevato));
				azioni.put(m.getId(), azione);
				trovate.add(m);
			}

			// Only the UI thread touches the shared fields and the views.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					manutenzioniInAlert.clear();
					manutenzioniInAlert.addAll(trovate);
					mappaAzioni.clear();
					mappaAzioni.putAll(azioni);
					caricato = true;
					mostraLista();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the shared fields are left untouched, so on a first load caricato stays
			// false and only the error message shows.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stato.setText(R.string.sb_errore_azioni_correttive);
				}
			});
		}
	}

	/**
	 * The reading is cleaned as on the placement screen (no %, =, &, /, \, $, ?, spaces) and
	 * URL-encoded; an unanswered request gives an empty text.
	 */
	private String azioneCorrettiva(Manutenzione m, String rilevato) {
		try {
			Long settoreId = m.getDotazioneBeneClienteSito().getSettoreId();
			String pulito = rilevato == null ? "" : rilevato;
			// Example: "12 / 100 %" becomes "12100", since slashes, spaces and % are all removed.
			pulito = pulito.replaceAll("%", "").replaceAll("=", "").replaceAll("&", "").replaceAll("/", "")
					.replaceAll(Pattern.quote("\\"), "").replaceAll(Pattern.quote("$"), "").replaceAll(" ", "")
					.replaceAll(Pattern.quote("?"), "").trim();
			// A placement without a sector sends -1 in the path.
			String url = base() + "azioneCorrettiva/" + (settoreId != null ? settoreId : -1) + "/" + URLEncoder.encode(pulito, "UTF-8");
			return get(url).trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private String get(String indirizzo) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(indirizzo).openConnection();
		con.setConnectTimeout(10000);
		con.setRequestMethod("GET");
		try {
			// getInputStream throws on an error status, and the callers catch it.
			InputStream in = con.getInputStream();
			String body = new String(IOUtils.toByteArray(in), "UTF-8");
			in.close();
			return body;
		} finally {
			// disconnect runs even when reading fails.
			con.disconnect();
		}
	}

	private String post(String indirizzo, String form) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(indirizzo).openConnection();
		con.setConnectTimeout(10000);
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		// The form type matches the "name=value" body built in carica.
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			OutputStream out = con.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			InputStream in = con.getInputStream();
			String body = new String(IOUtils.toByteArray(in), "UTF-8");
			in.close();
			return body;
		} finally {
			con.disconnect();
		}
	}

	/**
	 * Shows the records whose placement colour matches the spinner; the first entry shows all.
	 * Before the answer arrives the loading or offline message stays.
	 */
	private void mostraLista() {
		if (!caricato) {
			return;
		}
		List<Manutenzione> filtrate = new ArrayList<Manutenzione>();
		// Position 0, or -1 when nothing is selected, shows every record.
		int pos = filtroColore.getSelectedItemPosition();
		for (Manutenzione m : manutenzioniInAlert) {
			// Every record here has its entry in mappaAzioni, since carica fills both together.
			if (pos <= 0 || colori.get(pos).equals(mappaAzioni.get(m.getId()).getColore())) {
				filtrate.add(m);
			}
		}
		// A new adapter is built on every filter change.
		lista.setAdapter(new AzioniCorrettiveAdapter(this, R.layout.azione_correttiva_row, filtrate, mappaAzioni));
		if (filtrate.isEmpty()) {
			stato.setText(R.string.sb_nessuna_azione_correttiva);
			stato.setVisibility(View.VISIBLE);
		} else {
			stato.setVisibility(View.GONE);
		}
	}

	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A connection still being set up counts as online.
		return network != null && network.isConnectedOrConnecting();
	}
}
