/*
 * Records one working day's attendance (start time, end time, pause intervals, notes, team and
 * work description), saves it to a local database and sends it to a server over HTTP GET. onCreate
 * loads an existing record by the "id" intent extra or creates a new one, rebuilds the screen
 * state from it, wires the buttons and starts a background GPS service with an ongoing
 * notification. The start and end buttons first get coordinates through assignCoord, then stamp
 * the time, persist through updatePresene and call trasmetti. trasmetti works on a separate
 * thread, sends up to three requests (entry, exit, day summary) and reports back through handler,
 * which shows dialogs only once silenzioso is false. The presenza field is shared state, changed
 * by UI handlers and read and updated by that thread.
 */
package it.codebase.byron.mobile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DbPresenza;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.Presenza;
import it.codebase.byron.mobile.util.ActivityMtt;
import it.codebase.byron.mobile.util.PermessiUtil;
import it.codebase.byron.mobile.util.UtilsDevice;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class PresenzeActivity extends ActivityMtt implements LocationListener {

	// The minimum distance to change updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

	/**
	 * Row id read from the launching intent; it is set only when an existing record is being
	 * edited.
	 */
	private Long id;

	TextView inizio = null;
	EditText pausatext = null;
	TextView fine = null;
	TextView data = null;

	/**
	 * smp1 formats the date in the title label; smp2 formats clock times for the start, end and
	 * pause texts.
	 */
	SimpleDateFormat smp1 = new SimpleDateFormat("dd-MM-yyyy");
	SimpleDateFormat smp2 = new SimpleDateFormat("HH:mm:ss");
	SimpleDateFormat smp3 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

	Button iniziogiornata = null;
	Button finegiornata = null;
	Button pausa = null;
	Button reset = null;
	Button reset2 = null;

	Button salva = null;

	NotificationManager mNotifyManager;

	EditText notePresenza = null;

	Button trasmetti = null;

	ByronMobile application;

	AlertDialog alert = null;

	/**
	 * Protocol used to build server URLs; it starts as http and the transmitting thread switches
	 * it to https when the port is "443", and no code sets it back.
	 */
	private String prot = "http";

	/**
	 * Record being edited; every UI action changes it and persists it through DbPresenza.
	 */
	private Presenza presenza = null;

	/**
	 * Guards the GPS service start in onCreate: the service is started only while this is false,
	 * and onBackPressed sets it back to false when stopping.
	 */
	public Boolean status = false;

	private EditText squadra;

	private EditText desc_lavori;

	/**
	 * Starts true, so transmissions triggered by the start and end buttons run without dialogs; a
	 * press on the transmit button sets it to false, and from then on the wait dialog and outcome
	 * messages are shown.
	 */
	private boolean silenzioso = true;

	/**
	 * Receives result codes from the transmitting thread on the main thread: a positive code is
	 * success, -1 is failure or nothing to send, -100 is "already transmitted".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (silenzioso)
				return;

			// Closes the wait dialog opened by buildAlertAttenderePrego before any outcome is
			// shown.
			if (alert.isShowing()) {
				alert.dismiss();
			}
			// -100 only closes the dialog, with no message; 1 shows the success text and -1 the
			// "nothing transmitted" text.
			if (msg.what > -100) {
				if (msg.what > 0) {
					buildAlertMessageNoTrasmissione(getResources().getString(R.string.trasmavvenconsucc));
				} else if (msg.what == -1) {
					buildAlertMessageNoTrasmissione(getResources().getString(R.string.nessunapresautdatrasm));
				}
			}
		}
	};


	DbVisite dbVisite = new DbVisite(this);

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.presenze);


		application = (ByronMobile)getApplication();

		// Offers to open location settings when the GPS provider is off.
		gpsIsActive();

		squadra = (EditText) findViewById(R.id.squadra);
		desc_lavori = (EditText) findViewById(R.id.desc_lavori);
		inizio = (TextView) findViewById(R.id.inizio);
		pausatext = (EditText) findViewById(R.id.pausatext);
		fine = (TextView) findViewById(R.id.fine);

		trasmetti = (Button) findViewById(R.id.trasmetti);


		trasmetti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// An explicit press makes the wait dialog and the outcome visible.
				silenzioso = false;

				trasmetti();
			}

		});

		// With extras the record is loaded by id for editing; without them a new record is created
		// and takes its vehicle id from the company record.
		if (this.getIntent().getExtras() != null) {
			id = this.getIntent().getExtras().getLong("id");

			// update
			DbPresenza dbPresenza = new DbPresenza(this);
			presenza = dbPresenza.selectById(id);
		} else {
			// insert
			presenza = new Presenza();




			DBAzienda dbAzienda = new DBAzienda(this);
			Azienda azienda = dbAzienda.selectAzienda();
			presenza.setAutomezzoId(azienda.getAutomezzoId());
		}

		// The transmit button stays hidden unless both entry and exit are set and neither start
		// nor end date falls in 1970, as a zero timestamp would.
		if (presenza.getEntrata() != null && presenza.getUscita() != null) {
			Calendar calendarioInizio = Calendar.getInstance();
			calendarioInizio.setTime(presenza.getPresenza_inizio());
			Calendar calendarioFine = Calendar.getInstance();
			calendarioFine.setTime(presenza.getPresenza_fine());
			if (calendarioInizio.get(Calendar.YEAR) == 1970 || calendarioFine.get(Calendar.YEAR) == 1970) {
				trasmetti.setVisibility(View.INVISIBLE);
			}
		} else {
			trasmetti.setVisibility(View.INVISIBLE);
		}

		// data
		data = (TextView) findViewById(R.id.data);
		// bottoni
		iniziogiornata = (Button) findViewById(R.id.iniziogiornata);
		finegiornata = (Button) findViewById(R.id.finegiornata);
		pausa = (Button) findViewById(R.id.pausa);
		reset = (Button) findViewById(R.id.reset);
		reset2 = (Button) findViewById(R.id.reset2);

		salva = (Button) findViewById(R.id.salva);

		notePresenza = (EditText) findViewById(R.id.notePresenza);
		// imposto data senza ore
		try {
			// If formatting the start date fails, for example when it is missing, the label falls
			// back to the generic title.
			data.setText(getResources().getText(R.string.presenza) + " " + getResources().getText(R.string.del) + " "
					+ smp1.format(presenza.getPresenza_inizio()));
		} catch (Exception e) {
			e.printStackTrace();
			data.setText(getResources().getString(R.string.presenze));
		}

		// inizio
		if (presenza.getPresenza_inizio() != null && presenza.getPresenza_inizio().getTime() > 0) {
			iniziogiornata.setEnabled(false);
			inizio.setText(smp2.format(presenza.getPresenza_inizio()));
		}

		// fine
		if (presenza.getPresenza_fine() != null && presenza.getPresenza_fine().getTime() > 0) {
			finegiornata.setEnabled(false);
			fine.setText(smp2.format(presenza.getPresenza_fine()));
		}

		// pause
		if (presenza.getPause() != null) {
			pausatext.setText(presenza.getPause());
		}

		// The pause button label follows the pause text: " (10:00:00 -> 10:15:00) " ends with ")
		// ", so the last interval is closed and the next press starts one (Start); " (10:00:00 -"
		// has an open interval (Stop).
		if (pausatext.getText().toString() != null && !pausatext.getText().toString().equals("")) {
			if (pausatext.getText().toString().endsWith(") ")) {
				pausa.setText(getResources().getString(R.string.pausa) + " Start");
			} else {
				pausa.setText(getResources().getString(R.string.pausa) + " Stop");
			}
		} else {
			pausa.setText(getResources().getString(R.string.pausa) + " Start");
		}

		if (presenza.getNote() != null) {
			notePresenza.setText(presenza.getNote());
		}

		// Until a start time is shown, every control that belongs after the start is hidden.
		if (inizio.getText() == null || inizio.getText().equals("")) {
			fine.setVisibility(View.INVISIBLE);
			finegiornata.setVisibility(View.INVISIBLE);
			pausatext.setVisibility(View.INVISIBLE);
			pausa.setVisibility(View.INVISIBLE);
			reset.setVisibility(View.INVISIBLE);
			reset2.setVisibility(View.INVISIBLE);
		}

		iniziogiornata.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inizio();
			}
		});

		pausa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pausa();
			}
		});

		finegiornata.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fine();
			}
		});

		// Clears only the shown end time and enables the end button again; the stored exit time
		// stays until the record is saved or a new end is stamped.
		reset2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fine.setText(null);
				finegiornata.setEnabled(true);
				reset2.setVisibility(View.INVISIBLE);
				trasmetti.setVisibility(View.INVISIBLE);
			}
		});

		// Full reset deletes the record, so it goes through a confirmation dialog first.
		reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAlertDialog();
			}
		});

		salva.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving needs a shown start time; the pause text is copied into the record before
				// updatePresene persists it.
				if (inizio.getText() != null && inizio.getText().toString() != null && !inizio.getText().toString().trim().isEmpty()) {

					presenza.setPause(pausatext.getText().toString());

					updatePresene();

					if (presenza.getPresenza_inizio() == null) {
						presenza.getPresenza_fine();
					}
				} else {
					PresenzeActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PresenzeActivity.this, "Nessun orario presente", Toast.LENGTH_LONG).show();
						}
					});
				}
			}

		});


		if(presenza.getSquadra() != null)
			squadra.setText(presenza.getSquadra());

		if(presenza.getDesc_lavori() != null)
			desc_lavori.setText(presenza.getDesc_lavori());


		// The service intent is created once and kept, so onBackPressed can use it to stop the
		// same service.
		if(cicloGps == null)
			cicloGps = new Intent(this, CicloGps.class);

		// Below API 26 the notification (id 1) is posted again, which replaces the first one, and
		// the service is started plainly; from 26 on it must be started with
		// startForegroundService.
		if(!status){
			status = true;
			attivaNotificaGps();
			if (Build.VERSION.SDK_INT < 26) {
				attivaNotificaGps();
				startService(cicloGps);
			}
			else
				startForegroundService(cicloGps);
		}
	}

	/**
	 * Posts an ongoing notification under id 1, the same id disattivaNotificaGps cancels.
	 */
	public void attivaNotificaGps(){
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle("ByronMobile")
				.setContentText("Track/GPS attivo")
				.setSmallIcon(R.drawable.gps);
		// Zero max and progress with the indeterminate flag give a moving bar without a value.
		mBuilder.setProgress(0, 0, true);
		mNotifyManager.notify(1, mBuilder.build());
	}
	public void disattivaNotificaGps(){
		if(mNotifyManager != null)
			mNotifyManager.cancel(1);
	}

	Intent cicloGps;
	/**
	 * Stops the GPS service before leaving. Below API 26 stopService is enough; from 26 on the
	 * intent is first sent again with action and extra "stop" through startForegroundService so
	 * the service gets the stop command, and then stopped. Any exception is logged and the
	 * activity still finishes with RESULT_OK.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		try {
			status = false;
			disattivaNotificaGps();
			cicloGps.putExtra("stato","start");
			if (Build.VERSION.SDK_INT < 26) {
				stopService(cicloGps);
			}
			else {
				cicloGps.putExtra("stato", "stop");
				cicloGps.setAction("stop");
				startForegroundService(cicloGps);
				stopService(cicloGps);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		finish();
	}

	/**
	 * Form-encodes a value for use as a URL path segment and turns "+" into "%20", so "muro nord"
	 * becomes "muro%20nord"; if UTF-8 is reported unsupported the text is returned unchanged.
	 */
	private static String codificaSegmento(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Either argument may be null; errors on close are ignored, so cleanup in finally blocks
	 * cannot throw.
	 */
	private static void chiudiConnessione(BufferedReader in, HttpURLConnection urlConnection) {
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		if (urlConnection != null)
			urlConnection.disconnect();
	}

	/**
	 * Stored in the alert field so handler can dismiss it when the result arrives.
	 */
	private void buildAlertAttenderePrego() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Trasmissione in corso, attendere").setCancelable(false);
		alert = builder.create();
		alert.show();
	}

	/**
	 * Checks the company record, optionally shows the wait dialog, then does all network work on a
	 * new thread and ends by sending exactly one code to handler on every path.
	 */
	public void trasmetti() {

		DBAzienda dbAzienda = new DBAzienda(this);
		Azienda azienda = dbAzienda.selectAzienda();

		Log.e("DEBUG", azienda.getKilometrifinali()+" "+azienda.getKilometriiniziali());

		// Returns with a toast, without contacting the server, when the company record lacks a
		// start or end time.
		if (azienda.getPresenza_inizio() == null || azienda.getPresenza_fine() == null) {
			Toast.makeText(this, "Dati mancanti, impossibile trasmettere", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!silenzioso) {
			buildAlertAttenderePrego();
		}

		// Network calls run off the main thread; results come back only through handler.
		new Thread(new Runnable() {
			public void run() {

				// Server address, port and username come from preferences, with defaults when
				// unset.
				SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
				String ip = prefs.getString("ip", "accesso.server.example");
				String porta = prefs.getString("porta", "443");
				String username = prefs.getString("username", "");

				// A record already marked as transmitted is not sent again.
				if(presenza != null && presenza.getTrasmesso() != null && presenza.getTrasmesso() == 1){
					handler.sendEmptyMessage(-100);
					return;
				}


				if(porta.trim().equals("443")){
					prot = "https";
				}

				// An empty note becomes "-" so the URL never has an empty path segment.
				String note = presenza.getNote();
				if(note == null || note.equals(""))
					note = "-";


				String desc_lavori_debug = desc_lavori.getText().toString();
				String squadra_debug = squadra.getText().toString();
				// Line breaks, slashes and backslashes are removed because they would split or
				// break path segments; an empty result becomes "-".
				desc_lavori_debug = desc_lavori_debug.replaceAll(Pattern.quote("\n"),"").
						replaceAll(Pattern.quote("\r"),"").
						replaceAll(Pattern.quote("/"),"").
						replaceAll(Pattern.quote("\\"),"");
				squadra_debug = squadra_debug.replaceAll(Pattern.quote("\n"),"").
						replaceAll(Pattern.quote("\r"),"").
						replaceAll(Pattern.quote("/"),"").
						replaceAll(Pattern.quote("\\"),"");

				if(desc_lavori_debug == null || desc_lavori_debug.isEmpty())
					desc_lavori_debug = "-";
				if(squadra_debug == null || squadra_debug.isEmpty())
					squadra_debug = "-";
				// Encoding runs after the "-" defaults, so each segment is non-empty and URL-safe.
				desc_lavori_debug = codificaSegmento(desc_lavori_debug);
				squadra_debug = codificaSegmento(squadra_debug);
				note = codificaSegmento(note);


				String deviceId = UtilsDevice.getDeviceId(PresenzeActivity.this);
				// Entry request with direction 0 and entry coordinates; it is sent only when an
				// entry time is set and not 0.
				if(presenza.getEntrata() != null && presenza.getEntrata() != 0){
					HttpURLConnection urlConnection = null;
					BufferedReader in = null;
					try{
						urlConnection = (HttpURLConnection) new URL(prot + "://" + ip + ":" + porta +
								"/ByronWeb/seam/resource/rest/bene/" + presenza.getEntrata() + "/0/"+username+"/"+presenza.getLatEntrata()+"/"+presenza.getLngEntrata()+"/"+note+"/"+desc_lavori_debug+"/"+squadra_debug+"/"+deviceId+"/badgeFromMobile2").openConnection();
						urlConnection.setRequestMethod("GET");
						in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
						// The response is read to the end and discarded; only reaching this point
						// without an exception counts.
						while (in.readLine() != null) {
						}
						in.close();
						Log.e("DEBUG", "ARRIVO QUI 2 ENTRATA "+presenza.getEntrata());
					}catch (Exception ex){
						ex.printStackTrace();
						handler.sendEmptyMessage(-1);
						return;
					}finally {
						chiudiConnessione(in, urlConnection);
					}
				}

				if(porta.trim().equals("443")){
					prot = "https";
				}

				// Exit request, same layout as the entry one but with direction 1 and exit
				// coordinates.
				if (presenza.getUscita() != null && presenza.getUscita() != 0) {
					HttpURLConnection urlConnection = null;
					BufferedReader in = null;
					try{
						urlConnection = (HttpURLConnection) new URL(prot + "://" + ip + ":" + porta +
								"/ByronWeb/seam/resource/rest/bene/" + presenza.getUscita() + "/1/"+username+"/"+presenza.getLatUscita()+"/"+presenza.getLngUscita()+"/"+note+"/"+desc_lavori_debug+"/"+squadra_debug+"/"+deviceId+"/badgeFromMobile2").openConnection();
						urlConnection.setRequestMethod("GET");
						in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
						while (in.readLine() != null) {
						}
						in.close();
						Log.e("DEBUG", "ARRIVO QUI 2 USCITA");
					}catch (Exception ex){
						ex.printStackTrace();
						handler.sendEmptyMessage(-1);
						return;
					}finally {
						chiudiConnessione(in, urlConnection);
					}
				}

				boolean ok = false;

				// The day summary is sent only when both start and end times are positive;
				// otherwise ok stays false and -1 is reported.
				if(presenza.getPresenza_inizio() != null && presenza.getPresenza_inizio().getTime()>0 && presenza.getPresenza_fine() != null && presenza.getPresenza_fine().getTime() > 0) {
					Long inizio = presenza.getPresenza_inizio().getTime();
					Long fine = presenza.getPresenza_fine().getTime();
					String pausa = "";
					if(presenza.getPause() != null)
						pausa = presenza.getPause();
					Double latInizio = presenza.getLatEntrata();
					Double latFine = presenza.getLatUscita();

					Double lngInizio = presenza.getLngEntrata();
					Double lngFine = presenza.getLngUscita();

					// Spaces are removed before encoding: " (10:00:00 -> 10:15:00) " becomes
					// "(10:00:00->10:15:00)"; empty text becomes "no".
					pausa = pausa.replaceAll(" ", "");

					pausa = pausa.trim();
					if(pausa == null || pausa.equals("")){
						pausa = "no";
					}
					pausa = codificaSegmento(pausa);

					// Vehicle and kilometre fields default to -1. Real values are sent only when
					// the company record has a vehicle id above 0 and both kilometre strings are
					// non-empty; the vehicle id itself is read from the attendance record.
					String kilometriiniziali = "-1";
					String kilometrifinali = "-1";
					String idAutomezzo = "-1";
					if(azienda.getAutomezzoId() != null && azienda.getAutomezzoId() > 0 && azienda.getKilometriiniziali() != null && !azienda.getKilometriiniziali().equals("")
							&& azienda.getKilometrifinali() != null && !azienda.getKilometrifinali().equals("")){
						kilometriiniziali = azienda.getKilometriiniziali();
						kilometrifinali = azienda.getKilometrifinali();
						idAutomezzo = presenza.getAutomezzoId()+"";
					}
					// Kilometre strings containing "null" are also sent as -1.
					if(kilometriiniziali == null || kilometriiniziali.contains("null")){
						kilometriiniziali = "-1";
					}
					if(kilometrifinali == null || kilometrifinali.contains("null")){
						kilometrifinali = "-1";
					}

					HttpURLConnection urlConnection = null;
					BufferedReader in = null;
					try {

						if(porta.trim().equals("443")){
							prot = "https";
						}
						// Summary path order: start, end, entry lat/lng, exit lat/lng, pause,
						// vehicle, km start, km end, user, note, team, work description.
						URL urlX = new URL(prot + "://" + ip + ":" + porta + "/ByronWeb/seam/resource/rest/bene/" + inizio + "/" + fine + "/"+latInizio+"/"+lngInizio+"/"+latFine+"/"+lngFine+"/"+pausa+"/"+idAutomezzo+"/"+kilometriiniziali+"/"+kilometrifinali+"/"+username+"/"+note+"/"+squadra_debug+"/"+desc_lavori_debug+"/"+"presenzeAutomezzi4"
						);
						Log.e("DEBUG", "ARRIVO QUI 150 "+urlX.toString());
						urlConnection = (HttpURLConnection) urlX.openConnection();
						urlConnection.setRequestMethod("GET");
						in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
						while (in.readLine() != null) {
						}
						in.close();
						Log.e("DEBUG", "ARRIVO QUI 2");
						// Marking the record as transmitted and saving it makes later calls stop
						// at the early check with -100.
						presenza.setTrasmesso(Long.valueOf(1));
						DbPresenza db = new DbPresenza(PresenzeActivity.this);
						db.update(presenza);
					} catch (Exception ex) {
						handler.sendEmptyMessage(-1);
						ex.printStackTrace();
						return;
					} finally {
						chiudiConnessione(in, urlConnection);
					}
					ok = true;
				}

				if (ok == true) {
					handler.sendEmptyMessage(1);
				}
				else {
					handler.sendEmptyMessage(-1);
				}
			}

		}).start();
	}

	/**
	 * One-button dialog used for transmission outcomes.
	 */
	private void buildAlertMessageNoTrasmissione(String messaggio) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messaggio).setCancelable(false).setNegativeButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Confirmation for reset(); "Annulla" closes the dialog and leaves everything unchanged.
	 */
	private void showAlertDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(PresenzeActivity.this);
		alertDialog.setTitle("Attenzione");
		alertDialog.setMessage("L'operazione cancellerà tutte le informazioni ed è irreversibile, vuoi continuare?").setCancelable(false)
				.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						reset();
					}
				}).setNegativeButton("Annulla", null);
		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	/**
	 * Stamps the start only after assignCoord(0) has stored entry coordinates; then it saves and
	 * transmits, silently unless the transmit button was pressed earlier.
	 */
	public void inizio() {
		Boolean aa = assignCoord(0);
		if (aa == true) {
			inizio.setText(smp2.format(new Date()));
			fine.setVisibility(View.VISIBLE);
			finegiornata.setVisibility(View.VISIBLE);
			pausatext.setVisibility(View.VISIBLE);
			pausa.setVisibility(View.VISIBLE);
			iniziogiornata.setEnabled(false);

			// The entry is stored as epoch milliseconds; the shown text holds only the clock time.
			presenza.setEntrata(new Date().getTime());
			data.setText(getResources().getText(R.string.presenza) + " " + getResources().getText(R.string.del) + " "
					+ smp1.format(new Date()));

			// salva presenza su db e trasmetti
			updatePresene();
			trasmetti();
		}
	}

	/**
	 * Same as inizio for the exit: coordinates through assignCoord(1), then time, save, transmit
	 * button shown and transmission.
	 */
	public void fine() {
		Boolean aa = assignCoord(1);

		if (aa == true) {
			fine.setText(smp2.format(new Date()));
			finegiornata.setEnabled(false);
			presenza.setUscita(new Date().getTime());
			updatePresene();
			trasmetti.setVisibility(View.VISIBLE);
			trasmetti();
		}
	}

	/**
	 * Stores entry coordinates and persists at once, before the time stamp is set by inizio.
	 */
	public void updateLatLngInizio(Double lat, Double lng) {
		presenza.setLatEntrata(lat);
		presenza.setLngEntrata(lng);
		updatePresene();
	}

	/**
	 * Exit counterpart of updateLatLngInizio.
	 */
	public void updateLatLngFine(Double lat, Double lng) {
		presenza.setLatUscita(lat);
		presenza.setLngUscita(lng);
		updatePresene();
	}

	public void sendPresenza() {
		SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		prefs.getString("ip", "accesso.server.example");
		prefs.getString("porta", "443");
		prefs.getString("username", "");

		presenza.getEntrata();
	}

	/**
	 * Toggles a pause interval by appending to the text. With empty text or a closed interval it
	 * opens one with " (HH:mm:ss -"; otherwise it closes it with "> HH:mm:ss) ". Each press saves
	 * the text to the record and persists it.
	 */
	public void pausa() {
		if (pausatext.getText().toString() == null || pausatext.getText().toString().equals("") || pausatext.getText().equals("")) {
			pausatext.setText(pausatext.getText() + " (" + smp2.format(new Date()) + " -");
			presenza.setPause(pausatext.getText().toString());
			updatePresene();
			pausa.setText(getResources().getString(R.string.pausa) + " Stop");
		} else if (pausatext.getText().toString().endsWith(") ")) {
			pausatext.setText(pausatext.getText() + " (" + smp2.format(new Date()) + " -");
			presenza.setPause(pausatext.getText().toString());
			updatePresene();
			pausa.setText(getResources().getString(R.string.pausa) + " Stop");
		} else {
			pausatext.setText(pausatext.getText() + "> " + smp2.format(new Date()) + ") ");
			presenza.setPause(pausatext.getText().toString());
			updatePresene();
			pausa.setText(getResources().getString(R.string.pausa) + " Start");
		}
	}

	/**
	 * Copies notes, team and work description from the fields into the record, removing "/" and
	 * "?" so they cannot add path segments or a query once placed in request URLs ("A/B?" becomes
	 * "AB"), then updates the whole record in the database.
	 */
	public void updatePresene() {
		String note = notePresenza.getText().toString();
		note = note.replaceAll(Pattern.quote("/"),"");
		note = note.replaceAll(Pattern.quote("?"),"");

		String squadra_v = squadra.getText().toString();
		squadra_v = squadra_v.replaceAll(Pattern.quote("/"),"");
		squadra_v = squadra_v.replaceAll(Pattern.quote("?"),"");

		String desc_lavori_v = desc_lavori.getText().toString();
		desc_lavori_v = desc_lavori_v.replaceAll(Pattern.quote("/"),"");
		desc_lavori_v = desc_lavori_v.replaceAll(Pattern.quote("?"),"");

		presenza.setNote(note);
		presenza.setSquadra(squadra_v);
		presenza.setDesc_lavori(desc_lavori_v);
		DbPresenza db = new DbPresenza(this);
		db.update(presenza);
	}

	/**
	 * Clears times, pauses, coordinates and the transmitted flag on screen and in the record,
	 * deletes the database row and sets the id to null; notes, team and description are kept.
	 */
	public void reset() {
		inizio.setText("");
		fine.setText("");
		reset.setVisibility(View.INVISIBLE);
		pausatext.setVisibility(View.INVISIBLE);
		pausa.setVisibility(View.INVISIBLE);
		pausatext.setText("");
		reset.setVisibility(View.INVISIBLE);
		reset2.setVisibility(View.INVISIBLE);
		iniziogiornata.setEnabled(true);
		finegiornata.setEnabled(true);
		finegiornata.setVisibility(View.INVISIBLE);
		presenza.setEntrata(null);
		presenza.setUscita(null);
		presenza.setPause(null);
		presenza.setLatEntrata(null);
		presenza.setLngEntrata(null);
		presenza.setLatUscita(null);
		presenza.setLngUscita(null);
		presenza.setTrasmesso(null);
		trasmetti.setVisibility(View.INVISIBLE);
		DbPresenza db = new DbPresenza(this);
		db.deleteById(presenza.getId());
		presenza.setId(null);
	}

	/**
	 * After the background-location request returns, if that permission is still missing it is
	 * requested again under a second code and handling stops here. Otherwise location is unlocked
	 * in the application only when the result list is non-empty and every entry is granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == PermessiUtil.PERMESSO_BACKGROUND.intValue()) {
			List<String> permissionsS = new ArrayList<>();
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissionsS.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
				ActivityCompat.requestPermissions(this,
						permissionsS.toArray(new String[permissionsS.size()]),
						PermessiUtil.PERMESSO_BACKGROUND_2);
				return;
			}
		}
		boolean permessoOK = grantResults.length > 0;
		for (Integer gra : grantResults) {
			if (Integer.valueOf(gra) != PackageManager.PERMISSION_GRANTED) {
				permessoOK = false;
				break;
			}
		}

		if (permessoOK)
			application.sbloccoLocation();
	}

	/**
	 * Returns true once coordinates are stored: numero 0 writes entry coordinates, any other value
	 * exit ones. The application's best fix is used first; else the last known network position.
	 * Without permission, provider or position it returns false, showing a toast in the last two
	 * cases; exceptions also give false.
	 */
	private Boolean assignCoord(int numero) {
		try {
			if(!PermessiUtil.permessiPosizioneConcessi(this))
				return false;
			Location best = application.getBest();
			LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
			if (best != null) {
					if (numero == 0) {
						updateLatLngInizio(best.getLatitude(), best.getLongitude());
					} else {
						updateLatLngFine(best.getLatitude(), best.getLongitude());
					}
					return true;
			}

			// First get location from Network Provider
			if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
				Toast.makeText(this, getResources().getString(R.string.nessunaposizionegpsassegnato), Toast.LENGTH_LONG).show();
				return false;

			}
			// network provider is enabled
			else {
				// Registers this activity for network updates; the listener callbacks below do
				// nothing, and onDestroy removes the registration.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

				if (locationManager != null) {
					Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location == null) {
						Toast.makeText(this, getResources().getString(R.string.nessunaposizionegpsassegnato), Toast.LENGTH_LONG).show();
						return false;
					}
					Calendar time = Calendar.getInstance();
					time.setTimeInMillis(location.getTime());
					if (numero == 0) {
						updateLatLngInizio(location.getLatitude(), location.getLongitude());
					} else {
						updateLatLngFine(location.getLatitude(), location.getLongitude());
					}
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	// INIZIO GESTIONE GPS
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Removes the location updates registered by assignCoord so the listener does not outlive the
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (locationManager != null)
			locationManager.removeUpdates(this);
		super.onDestroy();
	}

	/**
	 * Asks whether to open the location settings; "No" only closes the dialog.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.gpsnonattivo)).setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * One-button dialog with the archive text followed by the "empty" text.
	 */
	private void buildAlertMessageNoVisite() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.archivio_interventi_home) + " " + getResources().getString(R.string.vuoto))
				.setCancelable(false).setNegativeButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Runs only with location permissions; prompts through buildAlertMessageNoGps when the GPS
	 * provider is off. Any exception is ignored, so onCreate continues.
	 */
	private void gpsIsActive() {
		try {
			if (!PermessiUtil.permessiPosizioneConcessi(this))
				return;

			application.getBest();

			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				buildAlertMessageNoGps();
			}
		} catch (Exception ex) {
		}
	}


}
