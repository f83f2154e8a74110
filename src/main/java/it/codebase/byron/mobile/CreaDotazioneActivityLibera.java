/*
 * Android screen for creating or editing a record that links an equipment item to a sector and
 * site, with ownership flags, position fields and a risk grade. onCreate loads sectors and
 * equipment from the local database into spinners and, when an "idDotazione" extra is present,
 * pre-fills every field. The create button calls done(), which builds a REST GET URL from the form
 * and either sends it through connetti1 on a worker thread or posts a message straight to the
 * handler. The handler runs on the main thread, dismisses the shared alert dialog, and reads the
 * returned id. It then writes the record locally (an update plus a maintenance entry, or an
 * insert) and navigates away. The fields dotazioneId, sitoId, settoreId and alert are shared
 * across these steps.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import it.codebase.byron.mobile.attrezzature.AttrezzaturaSpinnerAdapter;
import it.codebase.byron.mobile.database.DBAzioni;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Settore;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.entity.enumer.GradoRischio;
import it.codebase.byron.mobile.util.OrdinaAttrezzatura;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Pattern;

public class CreaDotazioneActivityLibera extends Activity {

	private Spinner spinnerRischio;
	/**
	 * Set only from the "sitoId" extra; when it is null, done() takes the site from the sector
	 * given by settoreId instead.
	 */
	private Long sitoId;
	/**
	 * Set from the "settoreId" extra and used to preselect the sector spinner and to find the site
	 * in done().
	 */
	private Long settoreId;
	/**
	 * Collects sectors loaded for both the site extra and the sector extra, so a sector reached
	 * both ways is merged according to Settore's equality. The spinner order follows the set's
	 * iteration.
	 */
	private Set<Settore> settori;
	private LinkedList<Attrezzatura> attrezzature;
	private DbDotazioneBeneClienteSito dbDotazioneBeneClienteSito;
	private DbAttrezzature dbAttrezzature;
	private Spinner spinner;
	private Spinner spinner2;
	private DbSettori dbSettori;
	private ImageButton cercaButton;
	private LinearLayout tableRow33;
	/**
	 * Non-null means edit mode: the handler then updates this row and logs a maintenance entry
	 * instead of inserting a new row.
	 */
	private Long dotazioneId;
	/**
	 * Read from the "tornaVistaActivity" extra, false when absent; when true the handler only
	 * finishes instead of opening the list screen.
	 */
	private Boolean tornaIndietro;
	/**
	 * Set from the "visitaId" extra, or -1 if that extra is missing, and attached to the
	 * maintenance entry written on update.
	 */
	private Long visitaId;
	
	private AutoCompleteTextView cercaAttrezzatura;
	private AttrezzaturaSpinnerAdapter attrezzaturaSpinnerAdapter;
	
	private SettoreAdapter settoreAdapter;

	/**
	 * Switched to "https" in done() when the stored port is "443"; otherwise plain http is used.
	 */
	private String prot = "http";
	/**
	 * Holds the waiting dialog from buildAlertAttenderePrego so the handler can dismiss it when
	 * the reply arrives.
	 */
	AlertDialog alert = null;
	/**
	 * Created on the main thread, so messages sent from the worker thread in connetti1 are handled
	 * here on the UI thread. what == 0 carries the id string in obj; any other value shows the
	 * error dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (alert != null && alert.isShowing()) {
				alert.dismiss();
			}
			int id = msg.what;
			Log.e("DEBUG", "ARRIVA MSG" + id);
			
				// il protocollo funziona... è stato inviato correttamente il
				// messaggio!!
				if (id == 0) {
					// tolgo l'alert
					if (alert != null && alert.isShowing()) {
						alert.dismiss();
					}
					try {
						// obj is the server reply body, or dotazioneId as text on the offline and
						// local paths. A non-numeric value such as "null" makes parseLong throw,
						// which lands in the catch below and calls errore().
						String b = (String) msg.obj;
						Long newId = Long.parseLong(b);
						// leggo i campi dell'activity
						EditText numeroPianta = (EditText) findViewById(R.id.editTextNPianta);
						EditText etichettaNumeroPianta = (EditText) findViewById(R.id.editTextEtNPianta);
						EditText posizione = (EditText) findViewById(R.id.editTextPosizione);
						CheckBox proprietaCheckBox = (CheckBox) CreaDotazioneActivityLibera.this
								.findViewById(R.id.proprieta);
						Boolean proprieta = proprietaCheckBox.isChecked();
						CheckBox venditaCheckBox = (CheckBox) CreaDotazioneActivityLibera.this
								.findViewById(R.id.vendita);
						Boolean vendita = venditaCheckBox.isChecked();
						CheckBox comodatoCheckBox = (CheckBox) CreaDotazioneActivityLibera.this
								.findViewById(R.id.comodato);
						Boolean comodato = comodatoCheckBox.isChecked();
						// The spinner positions are -1 when nothing is selected, so these ids stay
						// null in that case.
						Long attrezzaturaId = null;
						// This local settoreId shadows the field, so the navigation below tests
						// the sector picked in the spinner, not the one from the extra.
						Long settoreId = null;
						
						if (spinner2.getSelectedItemPosition() >= 0)
							attrezzaturaId = ((Attrezzatura) attrezzaturaSpinnerAdapter.getItem(spinner2.getSelectedItemPosition()))
									.getId();
						
						if (spinner.getSelectedItemPosition() >= 0)
							settoreId = ((Settore) settoreAdapter.getItem(spinner.getSelectedItemPosition())).getId();
						
						// sostituisco la nuova postazione che ho ritornato
						Integer i = null;
						// i stays null when the field is blank or not a whole number, for example
						// "12a", and null is then stored as the plan number.
						try {
							i = new Integer(numeroPianta.getText().toString());
						} catch (Exception ex) {

						}

						// Edit path: updates the existing local row, then records a maintenance
						// entry with the fixed note "Modifica attrezzatura" against the visit id.
						if (dotazioneId != null) {
							dbDotazioneBeneClienteSito.updatePostazione(
									dotazioneId, settoreId, attrezzaturaId, i,
									etichettaNumeroPianta.getText().toString(),
									posizione.getText().toString(), proprieta,
									vendita, comodato);
							
							// aggiorno le manutenzioni
              DBAzioni dbazioni = new DBAzioni(CreaDotazioneActivityLibera.this);
              Azione azionerigenera = dbazioni.selectById(9L);
								
								Manutenzione manutenzione = new Manutenzione();
								//essendo update, ho un id dotazione: lo assegno di conseguenza
								DotazioneBeneClienteSito dotazioneBeneClienteSito = new DbDotazioneBeneClienteSito(CreaDotazioneActivityLibera.this).selectById(dotazioneId);
								manutenzione.setDotazioneBeneClienteSito(dotazioneBeneClienteSito);
								manutenzione.setAzione(azionerigenera);
								
								// Only the id is filled in; it is -1 when no visitaId extra was
								// passed.
								Visita v = new Visita();
								v.setId(visitaId);
								
								String notaAzione = "Modifica attrezzatura";
								manutenzione.setNote_azione(notaAzione);
								
								DBManutenzioni dbManutenzioni = new DBManutenzioni(CreaDotazioneActivityLibera.this);
								dbManutenzioni.insert(manutenzione, v);
								
						} else {
							// The risk spinner holds GradoRischio names, so valueOf maps the
							// selected text back to the enum. The new local row is keyed by newId,
							// the id returned by the server.
							GradoRischio grado =  GradoRischio.valueOf(spinnerRischio.getSelectedItem().toString());
							dbDotazioneBeneClienteSito.insert(newId, null, grado, posizione.getText().toString(), 100, attrezzaturaId, sitoId, settoreId, 
									i, null, null, null, null, null, proprieta, vendita, comodato, etichettaNumeroPianta.getText().toString(), null, true, null, null, null, false);
						}

						// After saving, either just close, or open the list filtered by site
						// first, then by sector, and close this screen in every case.
						setResult(RESULT_OK);
						if (tornaIndietro) {
							finish();
						} else if (sitoId != null) {
							Intent dottAct2 = new Intent(
									CreaDotazioneActivityLibera.this,
									DotazioneListConsultazione.class);
							dottAct2.putExtra("sitoId", sitoId);
							startActivity(dottAct2);
						} else if (settoreId != null) {
							Intent dottAct2 = new Intent(
									CreaDotazioneActivityLibera.this,
									DotazioneListConsultazione.class);
							dottAct2.putExtra("settoreId", settoreId);
							startActivity(dottAct2);
						}
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						errore();
					}
				} else {
					// Reached for what == -1, which connetti1 sends on an empty reply or a failed
					// request.
					Log.e("DEBUG", "ENTRO ELSE HANDLER");
					errore();
				}
		}
	};

	@Override
	/**
	 * Il metodo onCreate è il costruttore dell'attività. All'interno di questo metodo si riempiono gli spinners con ciò che viene estratto
	 * dal database. Se viene passato un idDotazione non nullo come parametro, quindi la dotazione viene modificata, quest'ultimo viene salvato
	 * in una variabile apposita altrimenti se nullo viene creata una nuova dotazione.
	 * 
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crea_dotazione_libera);
		// Ids are read with get() and toString(), so each id extra may arrive as either a number
		// or a string.
		Bundle extras = getIntent().getExtras();

		// creo la lista dei settori
		settori = new HashSet<Settore>();
		dbSettori = new DbSettori(this);
		Log.e("DEBUG", "STO ENTRANDO");
		// Both extras may be present; the sectors found through each are added to the same set.
		if (extras.get("sitoId") != null && !extras.get("sitoId").equals("")) {
			sitoId = Long.parseLong(extras.get("sitoId").toString());
			settori.addAll(dbSettori.selectBySitoId(sitoId, false));// prendo
																	// tutti i
																	// settori
																	// relativi
																	// a
																	// dottazioni
																	// di quel
																	// sito
		}

		if (extras.get("settoreId") != null
				&& !extras.get("settoreId").equals("")) {
			// A sector id pulls in every sector of that sector's site, looked up through the
			// sector record.
			settoreId = Long.parseLong(extras.get("settoreId").toString());
			// prendo tutti i settori di quel sito
			settori.addAll(dbSettori.selectBySitoId(new DbSettori(this)
					.selectById(settoreId).getSitoId(), false));
		}
		
		// Defaults to false when the caller does not pass the flag.
		tornaIndietro = extras.getBoolean("tornaVistaActivity", false);

		spinner = (Spinner) findViewById(R.id.spinnerSettore);
		spinner2 = (Spinner) findViewById(R.id.spinnerAttrezzature);
		cercaButton = (ImageButton) findViewById(R.id.cercaButton);
		cercaAttrezzatura = (AutoCompleteTextView) findViewById(R.id.cercaAttrezzatura);
		tableRow33 = (LinearLayout) findViewById(R.id.tableRow33);
		
		
		settoreAdapter = new SettoreAdapter(
				this, android.R.layout.simple_spinner_item,
				new ArrayList<Settore>(settori), false);
		settoreAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(settoreAdapter);

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				/**
				 * TODO Ricaricare spinner delle attrezzature quando si cambia
				 * settore
				 */

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Preselects the sector from the extra by matching its description against the spinner
		// item text.
		if (settoreId != null) {
			spinner.setSelection(this.getIndex(spinner, new DbSettori(this)
					.selectById(settoreId).getDescrizione()));
		}
		// Swaps the equipment spinner row (tableRow2) for the search row (tableRow33) and clears
		// the search box so the user can type a new query.
		cercaButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CreaDotazioneActivityLibera.this.findViewById(R.id.tableRow2)
						.setVisibility(View.GONE);
				CreaDotazioneActivityLibera.this.findViewById(
						R.id.tableRow33).setVisibility(View.VISIBLE);
				cercaAttrezzatura.setText("");
				
				cercaAttrezzatura.setEnabled(true);
				cercaAttrezzatura.requestFocus();
			}

		});
		this.attrezzature = new LinkedList<Attrezzatura>();
		dbDotazioneBeneClienteSito = new DbDotazioneBeneClienteSito(this);
		dbAttrezzature = new DbAttrezzature(this);
		attrezzature.addAll(dbAttrezzature.selectAll(false));
		// The sorted list backs one adapter shared by the autocomplete field and spinner2, so a
		// position chosen in the suggestions is passed straight to spinner2.
		Collections.sort(attrezzature, new OrdinaAttrezzatura());
		attrezzaturaSpinnerAdapter = new AttrezzaturaSpinnerAdapter(this,
				android.R.layout.simple_spinner_item, attrezzature, false);
		// adapter per attrezzature
		attrezzaturaSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Suggestions start after a single typed character.
		cercaAttrezzatura.setThreshold(1);
		cercaAttrezzatura.setAdapter(attrezzaturaSpinnerAdapter);
		cercaAttrezzatura
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log.e("DEBUG", "ENTRO DENTRO2");
						// Selects the clicked suggestion's position in spinner2, then restores the
						// spinner row and hides the search row.
						spinner2.setSelection(position);
						CreaDotazioneActivityLibera.this.findViewById(R.id.tableRow33)
							.setVisibility(
									View.GONE);
						CreaDotazioneActivityLibera.this.findViewById(R.id.tableRow2)
							.setVisibility(
									View.VISIBLE);
					}
				});
		spinner2.setAdapter(attrezzaturaSpinnerAdapter);
		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// adapter per rischio
		String[] rischi = new String[11];
		// Fills the risk choices with enum names in declaration order, which lets valueOf in the
		// handler and getIndex below match them by text.
		for (int i = 0; i < GradoRischio.values().length; i++) {
			rischi[i] = GradoRischio.values()[i].name();
			Log.e("DEBUG", rischi[i]);
		}
		spinnerRischio = (Spinner) findViewById(R.id.spinnerRischio);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, rischi);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerRischio.setAdapter(aa);

		Button buttonCrea = (Button) findViewById(R.id.buttonCrea);
		buttonCrea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				done();
			}
		});

		// settaggi specifici x modifica dei settori. Se ho una dottazione, devo
		// recuperare tutti i suoi datio
		final CheckBox cbpro = (CheckBox) findViewById(R.id.proprieta);
		final CheckBox cbvend = (CheckBox) findViewById(R.id.vendita);
		final CheckBox cbcomo = (CheckBox) findViewById(R.id.comodato);
		
		
		// The three ownership boxes exclude each other when checked, so clicking one clears the
		// other two. Unchecking a box leaves the others as they are.
		cbpro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()) {
					cbcomo.setChecked(false);
					cbvend.setChecked(false);
				}
			}
		});
		
		cbvend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()) {
					cbpro.setChecked(false);
					cbcomo.setChecked(false);
				}
			}
		});
		
		
		cbcomo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()) {
					cbpro.setChecked(false);
					cbvend.setChecked(false);
				}
			}
		});

		// Edit mode: loads the stored row and copies its values into the form before the user
		// changes anything.
		if (extras.get("idDotazione") != null
				&& !extras.get("idDotazione").equals("")) {
			dotazioneId = Long.parseLong(extras.get("idDotazione").toString());
			DotazioneBeneClienteSito dotazione = new DbDotazioneBeneClienteSito(
					this).selectById(dotazioneId);

			EditText numero_in_pianta = (EditText) findViewById(R.id.editTextNPianta);
			// Concatenating with "" turns a null value into the text "null" in the field.
			numero_in_pianta
					.setText(dotazione.getNumero_in_pianta() + "");
			
			EditText etichetta_numero_in_pianta = (EditText) findViewById(R.id.editTextEtNPianta);
			etichetta_numero_in_pianta
					.setText(dotazione.getEtichetta_numero_in_pianta() + "");
			
			EditText posizione = (EditText) findViewById(R.id.editTextPosizione);
			posizione.setText(dotazione.getPosizione() + "");

			// The sector is optional on a stored row, but an equipment id is always looked up to
			// select spinner2 by description.
			if (dotazione.getSettoreId() != null)
				spinner.setSelection(this.getIndex(spinner, new DbSettori(this)
						.selectById(dotazione.getSettoreId()).getDescrizione()));
			spinner2.setSelection(this.getIndex(spinner2, new DbAttrezzature(
					this).selectById(dotazione.getAttrezzaturaId())
					.getDescrizione()));

			if (dotazione.getProprietaCliente()) {
				CheckBox proprieta = (CheckBox) findViewById(R.id.proprieta);
				proprieta.setChecked(true);
			} else {
				CheckBox proprieta = (CheckBox) findViewById(R.id.proprieta);
				proprieta.setChecked(false);
			}

			if (dotazione.getVendita()) {
				CheckBox vendita = (CheckBox) findViewById(R.id.vendita);
				vendita.setChecked(true);
			} else {
				CheckBox vendita = (CheckBox) findViewById(R.id.vendita);
				vendita.setChecked(false);
			}

			if (dotazione.getComodato()) {
				CheckBox comodato = (CheckBox) findViewById(R.id.comodato);
				comodato.setChecked(true);
			} else {
				CheckBox comodato = (CheckBox) findViewById(R.id.comodato);
				comodato.setChecked(false);
			}
			
			// Risk is selected by enum name; when no risk is stored the spinner keeps its first
			// entry.
			if(dotazione.getRischio()!=null)
				spinnerRischio.setSelection(this.getIndex(spinnerRischio, dotazione.getRischio().name()));
		}
		
		// Read after the edit block; only the update branch of the handler uses it.
		visitaId = this.getIntent().getLongExtra("visitaId", -1);
	}

	/**
	 * Linear scan that returns the first position whose item text equals myString, or -1 if none
	 * matches; items are compared through toString().
	 */
	private int getIndex(Spinner spinner, String myString) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString()
					.equals(myString)) {
				return i;
			}
		}
		return -1;

	}

	/**
	 * Non-cancelable so the user cannot dismiss it while the request runs; the handler closes it
	 * when any message arrives.
	 */
	private void buildAlertAttenderePrego() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Trasmissione in corso, attendere").setCancelable(
				false);
		alert = builder.create();
		alert.show(); // non lo tolgo, nel metodo handleMessage viene tolto
	}

	/**
	 * Shows the waiting dialog first, then checks connectivity: online it runs the GET on a new
	 * thread, offline it posts the current dotazioneId so the handler saves locally.
	 */
	public void connetti1(final URL url) {
		// mostro l'alert
		buildAlertAttenderePrego();

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		boolean isConnected = (networkInfo != null && networkInfo
				.isConnectedOrConnecting());
		if (isConnected) {
			final Thread t = new Thread(new Runnable() {

				public void run() {

					try {

						HttpURLConnection urlConnection = (HttpURLConnection) url
								.openConnection();
						urlConnection.setRequestMethod("GET");
						Log.e("DEBUG", "MANDO " + url.getPath() + "");

						// The whole response body, with lines joined and trimmed, is expected to
						// be the id of the saved record.
						String b = generateString(urlConnection
								.getInputStream());
						Log.e("DEBUG", b);
						// An empty body is treated as a failure, the same as an exception, and
						// reported with what == -1.
						if (b == null || b.equals("")) {
							handler.sendEmptyMessage(-1);
						} else {
							Message m = new Message();
							m.what = 0;
							m.obj = b;
							handler.sendMessage(m);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}

				}
			});

			t.start();
		} else {
			// senza connessione si salva in locale con l'id della dotazione
			Message m = new Message();
			m.what = 0;
			m.obj = dotazioneId + "";
			handler.sendMessage(m);
		}
	}

	/**
	 * Reads the form, builds the request URL and picks the send path. If no equipment is selected,
	 * attrezzaturaId stays null and nothing happens.
	 */
	private void done() {
		EditText numeroPianta = (EditText) findViewById(R.id.editTextNPianta);
		EditText etichettaNumeroPianta = (EditText) findViewById(R.id.editTextEtNPianta);
		EditText posizione = (EditText) findViewById(R.id.editTextPosizione);
		CheckBox proprietaCheckBox = ((CheckBox) findViewById(R.id.proprieta));
		Boolean proprieta = proprietaCheckBox.isChecked();
		CheckBox venditaCheckBox = ((CheckBox) findViewById(R.id.vendita));
		Boolean vendita = venditaCheckBox.isChecked();
		CheckBox comodatoCheckBox = ((CheckBox) findViewById(R.id.comodato));
		Boolean comodato = comodatoCheckBox.isChecked();
		
		Long attrezzaturaId = null;
		Long settoreId = null;
		
		if (spinner2.getSelectedItemPosition() >= 0)
			attrezzaturaId = attrezzaturaSpinnerAdapter.getItem(spinner2.getSelectedItemPosition())
					.getId();
		
		if (spinner.getSelectedItemPosition() >= 0)
			settoreId = settoreAdapter.getItem(spinner.getSelectedItemPosition()).getId();
		try {
			new Integer(numeroPianta.getText().toString());
		} catch (Exception ex) {

		}

		if (attrezzaturaId != null) {
			// apro il file delle preferenze x ritornare l'id corretto
			SharedPreferences prefs = getSharedPreferences("MyPrefsFile",
					MODE_PRIVATE);
			// Server host, port and username come from the stored preferences, with the shown
			// defaults when unset.
			String ip = prefs.getString("ip", "accesso.gestionale.example");
			String porta = prefs.getString("porta", "443");
			// creo l'url per recuperare i dati
			String username = prefs.getString("username", "");

			try {
				// -1 in the URL marks a new record; an existing record sends its id.
				Long dottId = -1l;
				Long sitoIdProv = null;
				if (dotazioneId != null)
					dottId = dotazioneId;
				// Without a site extra, the site is taken from the sector passed in the extra.
				if (this.sitoId == null || this.sitoId.toString().equals(""))
					sitoIdProv = new DbSettori(this).selectById(this.settoreId)
							.getSitoId();
				else
					sitoIdProv = this.sitoId;

				// -1 stands for "no sector" in the URL path.
				if (settoreId == null || settoreId.toString().equals(""))
					settoreId = -1l;

				if (porta.trim().equals("443")) {
					prot = "https";
				}

				String rischio = spinnerRischio.getSelectedItem()
						.toString();

				URL url;
				// Path segments in order are record, sector, site, equipment, plan number, label,
				// position, the three flags, username and risk. Blank text fields become -1 and
				// the others pass through parse(). For example, position "Hall (A)/2" is sent as
				// "Hall A2".
				url = new URL(prot
						+ "://"
						+ ip
						+ ":"
						+ porta
						+ "/ByronWeb/seam/resource/rest/bene/"
						+ dottId
						+ "/"
						+ settoreId
						+ "/"
						+ sitoIdProv
						+ "/"
						+ attrezzaturaId
						+ "/"
						+ (!numeroPianta.getText().toString().trim()
								.equals("") == true ? parse(numeroPianta.getText().toString())
								: -1)
						+ "/"
						+ (!etichettaNumeroPianta.getText().toString().trim().equals("") == true ? parse(etichettaNumeroPianta.getText().toString()) : -1) 
						+ "/"
						+ (!posizione.getText().toString().trim().equals("") == true ? parse(posizione.getText().toString())
									: -1) + "/" + proprieta + "/" + vendita
						+ "/" + comodato+ "/" + username  + "/" + rischio +"/creaModificaPostazione2");
				
				// A stored progressivo of -1 skips the server: the handler is given the existing
				// id directly and the result is set here as well.
				DotazioneBeneClienteSito dbcs = new DbDotazioneBeneClienteSito(this).selectById(dotazioneId);
				if(dbcs.getProgressivo().intValue()!=-1)
					connetti1(url);
				else {
					Message m = new Message();
					m.obj = dotazioneId + "";
					m.what = 0;
					handler.sendMessage(m);
					setResult(RESULT_OK);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				errore();
			}
		}
	}

	/**
	 * Shows a non-cancelable message whose OK button only closes it. It uses a local dialog, not
	 * the alert field, so the handler never dismisses it.
	 */
	private void errore() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String messaggio = getResources().getString(
				R.string.erroresalvataggionoconnessione);
		builder.setMessage(messaggio).setCancelable(false)
				.setNegativeButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Strips characters that would change the meaning of a URL path or query, so "A/1?b=2" becomes
	 * "A1b2". Each replaceAll takes a regex, hence the quoted or escaped symbols.
	 */
	private String parse(String text) {
		return text.replaceAll("/", "").replaceAll("\"", "").replaceAll("£", "")
			.replaceAll(Pattern.quote("$"), "").replaceAll("%", "").replaceAll("\\(", "")
			.replaceAll("\\)", "").replaceAll("\\=", "").replaceAll("&", "")
			.replaceAll(Pattern.quote("?"), "").replaceAll(Pattern.quote("^"), "")
			.replaceAll(Pattern.quote("\\"), "").replaceAll("\\]", "").replaceAll("\\[", "");
	}

	/**
	 * Reads the stream line by line and joins the lines with no separator, so "12\n" gives "12".
	 * The stream is always closed in finally, and a read error is logged and rethrown to the
	 * caller.
	 */
	public String generateString(InputStream stream) throws IOException {

		InputStreamReader isr = new InputStreamReader(stream);
		BufferedReader reader = new BufferedReader(isr);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString().trim();
	}

	/**
	 * Any child screen that returns OK makes this screen return OK and close too.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	public Boolean getTornaIndietro() {
		return tornaIndietro;
	}

	/**
	 * Only changes whether the handler closes this screen or opens the list screen after saving.
	 */
	public void setTornaIndietro(Boolean tornaIndietro) {
		this.tornaIndietro = tornaIndietro;
	}
}
