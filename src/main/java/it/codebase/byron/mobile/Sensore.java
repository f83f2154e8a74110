/*
 * Shows the live state of one sensor, identified by a barcode passed in the intent together with
 * an initial JSON array of alarms. While the screen is visible and the device is online, a timer
 * fetches the sensor's alarms from a REST endpoint every second on a background thread. Each fetch
 * replaces the array and refreshes the view on the UI thread. The display sorts alarms newest
 * first: the newest non-keepalive alarm gives the state icon, label and battery level, the newest
 * keepalive gives the last-alive time, and only non-keepalive alarms are listed. onStop cancels
 * the timer so the next resume starts a fresh one.
 */
package it.codebase.byron.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.codebase.byron.mobile.adapters.AlarmAdapter;
import it.codebase.byron.mobile.entity.Alarm;
import it.codebase.byron.mobile.entity.enumer.TipoAllarmeSensoreCatLora;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class Sensore extends Activity {

	private TextView statoSensore;
	private TextView statoBatteria;

	private SharedPreferences pref;
	private ImageView img, tondino;
	/**
	 * Each successful poll replaces this array whole. loadTextView also sorts it in place, because
	 * Arrays.asList is backed by this array.
	 */
	private Alarm[] allarmi;
	private ListView listaViewAllarmi;

	private TextView dataAcquisizione, dataEsistenzaVita;
	
	private String barcode;

	/**
	 * This starts as http and becomes https the first time the configured port is 443. Nothing
	 * sets it back, so later polls stay on https even if the port changes.
	 */
	private String prot = "http";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensore);

		pref = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

		if (getIntent().getExtras() != null) {
			String al = getIntent().getExtras().getString("listaAlarm");
			 barcode = getIntent().getExtras().getString("barcode");
			Log.e("DEBUG", barcode);
			GsonBuilder gsonb = new GsonBuilder();
			// Gson reads only fields marked @Expose; polled responses are parsed with the same
			// setup.
			gsonb.excludeFieldsWithoutExposeAnnotation();
			Gson gson = gsonb.create();
			allarmi = gson.fromJson(al, Alarm[].class);
		}

		tondino = (ImageView) findViewById(R.id.tondino);
		dataAcquisizione = (TextView) findViewById(R.id.dataAcquisizione);
		statoSensore = (TextView) findViewById(R.id.statoSensore);
		statoBatteria = (TextView) findViewById(R.id.statoBatteria);
		img = (ImageView) findViewById(R.id.batteria);
		listaViewAllarmi = (ListView) findViewById(R.id.listaAllarmi);
		dataEsistenzaVita = (TextView) findViewById(R.id.dataEsistenzaVita);

		loadTextView();

	}

	/**
	 * Created in onResume and cancelled and cleared in onStop. The null check in onResume stops a
	 * second timer from starting while one is active.
	 */
	Timer t = null;

	@Override
	protected void onStop() {
		super.onStop();
		t.cancel();
		t=null;
	}

	/**
	 * Returns true when the active network is connected or connecting, and false when there is no
	 * active network.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (t == null) {
			t = new Timer();

			// The first run comes 2000 ms after scheduling, then every 1000 ms. Each run starts a
			// new thread for the HTTP call, so the timer thread does no network I/O.
			t.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {

					if (isOnline()) {
						new Thread(new Runnable() {
							public void run() {
								try {

									// Host and port come from the "MyPrefsFile" preferences, with
									// defaults when they are unset.
									String ip = pref.getString("ip", "host.example");
									String porta = pref.getString("porta", "443");
									
									if(porta.trim().equals("443")){
										prot = "https";
									}
									
									// The barcode is appended to the path as it is, with no
									// encoding.
									URL url = new URL(prot + "://" + ip + ":" + porta + "/ByronWeb/seam/resource/rest/arduino/statosensore/" + barcode);

									HttpURLConnection connection = (HttpURLConnection) url.openConnection();
									ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
									try {
										// Connect and read timeouts are 10 seconds each. A timeout
										// throws, is caught at the end, and skips only this poll.
										connection.setConnectTimeout(10 * 1000);
										connection.setReadTimeout(10 * 1000);
										connection.connect();

										InputStream in = connection.getInputStream();
										try {
											IOUtils.copy(in, bytestream);
										} finally {
											in.close();
										}
									} finally {
										connection.disconnect();
									}

									// The body is decoded with the platform default charset.
									String contentOfMyInputStream = new String(bytestream.toByteArray());

									// A body containing "errore:" is treated as an unrecognised
									// barcode. The toast has to be posted to the UI thread.
									if (contentOfMyInputStream.contains("errore:")) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												creaToast("Barcode " + translate(R.string.nonriconosciuto));
											}
										});
									} else {
										GsonBuilder gsonb = new GsonBuilder();
										gsonb.excludeFieldsWithoutExposeAnnotation();
										Gson gson = gsonb.create();
										allarmi = gson.fromJson(contentOfMyInputStream, Alarm[].class);
										// The array was set on this background thread; rendering
										// it must happen on the UI thread.
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												loadTextView();
											}
										});
										
									}
								} catch (Exception e) {
									// Any network or parse failure is only printed. The previous
									// alarms stay on screen, and the next tick tries again.
									e.printStackTrace();
								}
							}
						}).start();
					}

				}

			}, 2000, 1000);
		}

	}

	public String translate(Integer id) {
		return this.getResources().getString(id);
	}


	public void creaToast(String messaggio, int len) {
		Toast.makeText(this, messaggio, len).show();
	}

	public void creaToast(String messaggio) {
		// lo visualizzo completo
		this.creaToast(messaggio, Toast.LENGTH_LONG);
	}

	/**
	 * Does nothing when the array is null or empty, so the previous display remains.
	 */
	@SuppressLint("SimpleDateFormat")
	private void loadTextView() {
		if (allarmi != null && allarmi.length != 0) {

			List<Alarm> listaAllarmi = Arrays.asList(allarmi);
			// Sorts in descending date order, so the first element is the newest alarm.
			Collections.sort(listaAllarmi, new Comparator<Alarm>() {
				public int compare(Alarm a1, Alarm a2) {
					return a2.getData().compareTo(a1.getData());
				}
			});

			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			
			Alarm primoAllarme = null;
			Alarm primoAllarmeConDataEsistenza = null;
			
			// One pass picks the newest alarm whose type is not Esistenza_in_vita_Voltaggio and
			// the newest one whose type is; either may stay null.
			for (Iterator iterator = listaAllarmi.iterator(); iterator.hasNext();) {
				Alarm all = (Alarm) iterator.next();
				if(primoAllarme==null && !all.getTipoAllarmeSensoreCatLora().equals(TipoAllarmeSensoreCatLora.Esistenza_in_vita_Voltaggio)){
					primoAllarme = all;
				}
				
				if(primoAllarmeConDataEsistenza==null && all.getTipoAllarmeSensoreCatLora().equals(TipoAllarmeSensoreCatLora.Esistenza_in_vita_Voltaggio)){
					primoAllarmeConDataEsistenza = all;
				}
			}

			// If every alarm is a keepalive, the state is the newest keepalive's.
			if (primoAllarme == null)
				primoAllarme = primoAllarmeConDataEsistenza;
			if (primoAllarme.getTipoAllarmeSensoreCatLora().equals(TipoAllarmeSensoreCatLora.Monitoraggio_Pir)) {
				// sensore attivo
				tondino.setImageDrawable(getResources().getDrawable(R.drawable.occhio2));
			} else if (primoAllarme.getTipoAllarmeSensoreCatLora().equals(TipoAllarmeSensoreCatLora.Armamento)) {
				// sensore attivo
				tondino.setImageDrawable(getResources().getDrawable(R.drawable.ton_v));
			} else {
				// altri stati
				tondino.setImageDrawable(getResources().getDrawable(R.drawable.ton_r));
			}
			statoSensore.setText(primoAllarme.getTipoAllarmeSensoreCatLora().getValue());

			statoBatteria.setText(primoAllarme.getCaricaBatteria() + " %");

			Drawable d = null;

			// Above 66 counts as full, 34 to 66 as medium, and 33 or less or a missing value as
			// low. For example, 66 gives medium and 33 gives low.
			if (primoAllarme.getCaricaBatteria() != null && primoAllarme.getCaricaBatteria() > 66) {
				// se maggiore del 66% carica
				d = getResources().getDrawable(R.drawable.batt_car);
			} else if (primoAllarme.getCaricaBatteria() != null && primoAllarme.getCaricaBatteria() > 33) {
				// tra 66 e 33 media
				d = getResources().getDrawable(R.drawable.batt_med);
			} else {
				// low
				d = getResources().getDrawable(R.drawable.batt_low);
			}
			
			img.setImageDrawable(d);
			
			// With no keepalive alarm, the format call throws. The exception is caught and the
			// date field keeps its previous text.
			try {
				
				dataEsistenzaVita.setText(formatter.format(primoAllarmeConDataEsistenza.getData()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Keepalive alarms only feed the last-alive date and are left out of the visible list.
			List<Alarm> allarmiDaVisualizzare = new ArrayList<Alarm>();
			for (Iterator iterator = listaAllarmi.iterator(); iterator.hasNext();) {
				Alarm all = (Alarm) iterator.next();
				if (!all.getTipoAllarmeSensoreCatLora().equals(TipoAllarmeSensoreCatLora.Esistenza_in_vita_Voltaggio)) {
					allarmiDaVisualizzare.add(all);
				}
			}

			// A new adapter is built on every refresh, so the whole list is rebuilt at each poll.
			AlarmAdapter listaAllarmiAdapter = new AlarmAdapter(this, R.layout.row_alarm, allarmiDaVisualizzare);
			listaViewAllarmi.setAdapter(listaAllarmiAdapter);
		}
	}

	public ListView getListaViewAllarmi() {
		return listaViewAllarmi;
	}

	public void setListaViewAllarmi(ListView listaViewAllarmi) {
		this.listaViewAllarmi = listaViewAllarmi;
	}

}
