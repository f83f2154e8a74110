/*
 * Records a visit's GPS track: for the visit id in the start intent, a loop on the service's
 * worker thread reads the application's best location every 5 seconds. Each coordinate not yet
 * stored for that visit becomes a position with bearing, speed, time, vehicle id, device id and a
 * reverse-geocoded address. The position is saved locally and then sent to the server as URL path
 * segments on a separate thread. When the intent names a product and quantity, each new position
 * also records an automatic unload, whose data travels with it. The loop stops once the volatile
 * muori flag is set by onDestroy or by a stop command.
 */
package it.codebase.byron.mobile;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbPosizioneGps;
import it.codebase.byron.mobile.database.DbProdotti;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.PosizioneGps;
import it.codebase.byron.mobile.util.UtilsDevice;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class TrackGpsVisita extends IntentService {
	DbPosizioneGps db = new DbPosizioneGps(this);
	/**
	 * Shared by every upload thread and reassigned from the configured port on each upload before
	 * the URL is built.
	 */
	private String prot= "http";
	/**
	 * Holds the most recent upload thread, so trasmettiIlMondo can tell whether an upload is still
	 * running.
	 */
	Thread thread;

	/**
	 * Set from the intent extras in onHandleIntent; -1 extras become null, which turns off the
	 * automatic unload.
	 */
	private Long prodottoId;
	private Double qty;

	public TrackGpsVisita() {
		super("TrackGps");
	}

	/**
	 * Encodes as UTF-8 and turns "+" into "%20" so spaces stay valid inside a path segment, for
	 * example "Via Roma 1" becomes "Via%20Roma%201"; a null input stays null.
	 */
	private static String codifica(String s) throws UnsupportedEncodingException {
		return s == null ? null : URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Only one upload runs at a time: if the previous thread is still alive the position is not
	 * sent at all, though it is already in the local table.
	 */
	public void trasmettiIlMondo(final PosizioneGps pos, final Long sitoId) {
        if(thread != null && thread.isAlive()) return;
        thread = new Thread(new Runnable( ) {
            public void run ( ) {
                try {
					SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
					String ip = settings.getString("ip", "gps.server.example");
					String user = settings.getString("username", "");
					String porta = settings.getString("porta", "443");
					String citta= pos.getCitta();
					String via= pos.getVia();
					String cap= pos.getCap();
					// "?" and "&" are dropped and "/" becomes "_" before encoding, so "Via A/B?"
					// becomes "Via A_B" and then "Via%20A_B".
					if (citta != null) citta = citta.replaceAll(Pattern.quote("?"), "").replaceAll(Pattern.quote("&"), "").replaceAll(Pattern.quote("/"), "_");
					if (via != null) via = via.replaceAll(Pattern.quote("?"), "").replaceAll(Pattern.quote("&"), "").replaceAll(Pattern.quote("/"), "_");
					if (cap != null) cap = cap.replaceAll(Pattern.quote("?"), "").replaceAll(Pattern.quote("&"), "").replaceAll(Pattern.quote("/"), "_");
					citta = codifica(citta);
					via = codifica(via);
					cap = codifica(cap);
					user = codifica(user);
					
					// Port "443", after trimming, selects https; any other port uses http.
					if (porta.trim().equals("443")){
						prot= "https";
					} else {
						prot= "http";
					}
					
					// These defaults are sent when the position has no linked maintenance record;
					// this local qty hides the field of the same name.
					Double qty = -1d;
					Long idProd = -1l;
					String uuidManutenzione = null;
					if (pos.getManutenzioneId() != null) {
						// Reads back the maintenance record that onHandleIntent created for this
						// position to send the product id, the unloaded quantity and its uuid.
						Manutenzione m = new DBManutenzioni(TrackGpsVisita.this).selectById(pos.getManutenzioneId());
						if (m.getProdottoUsato() != null) {
							idProd = m.getProdottoUsato().getId();
						}
						if (m.getQuantita_scaricata() != null) {
							qty= m.getQuantita_scaricata();
						}
						if (m.getUuid() != null) {
							uuidManutenzione = m.getUuid();
						}
					}
					URL url;
					// The server reads the values by position, so the segment order must stay
					// fixed; a null value appears in the path as the text "null".
					url = new URL(prot+"://"+ip+":"+porta+"/ByronWeb/seam/resource/rest/bene/"+pos.getLatitudine() + "/" + pos.getLongitudite() +"/"+ pos.getData()+"/"+user+"/" + pos.getSpeed()+"/" + pos.getImei()+"/"+String.valueOf(sitoId)+"/"+pos.getAutomezzoId()+"/"+pos.getDirezione()+"/"+citta+"/"+via+"/"+cap +"/"+idProd+"/"+qty+"/"+uuidManutenzione +"/gpsCazzuto4CittaViaCapConScarico");
					Log.e("DEBUG", prot+"://"+ip+":"+porta+"/ByronWeb/seam/resource/rest/bene/"+pos.getLatitudine() + "/" + pos.getLongitudite() +"/"+ pos.getData()+"/"+user+"/" + pos.getSpeed()+"/" + pos.getImei()+"/"+String.valueOf(sitoId)+"/"+pos.getAutomezzoId()+"/"+pos.getDirezione()+"/"+citta+"/"+via+"/"+cap +"/"+idProd+"/"+qty+"/"+uuidManutenzione +"/gpsCazzuto4CittaViaCapConScarico");
				
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					// A stalled upload must end, or the live thread skips every later position.
					con.setConnectTimeout(10000);
					con.setReadTimeout(30000);
					try {
					// No method is ever set, so the request goes out as the default GET.
					con.getRequestMethod();
					con.connect();
					BufferedReader in = new BufferedReader(
					new InputStreamReader(con.getInputStream()));
					try {
					String inputLine;
					
					// The response body is only logged; an HTTP error status makes getInputStream
					// throw, and the outer catch prints it.
					while ((inputLine = in.readLine()) != null) {
						Log.e("DEBUG",inputLine);
					}
					} finally {
					in.close();
					}
					} finally {
					// Runs even when reading fails, so the connection is always released.
					con.disconnect();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	@Override
	public void onCreate() {
		// Only API 26 and later create the channel and promote the service to the foreground; on
		// older releases no notification is posted here.
		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationManager mNotifyManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "notify_001");
			mBuilder.setContentTitle("ByronWeb").setSmallIcon(R.drawable.androsh).setStyle(new NotificationCompat.BigTextStyle()
					.bigText("Track/Gps attivo")).setContentText("Track/Gps attivo").setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			Intent ii = new Intent(this, TrackGpsActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, ii, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pendingIntent);
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			boolean checkSuono = settings.getBoolean("checkSuonoNotificaGps",false);
			boolean checkVibrazione = settings.getBoolean("checkVibrazioneNotificheGps",false);
			// le preferenze indicano cosa disattivare
			if (checkSuono && !checkVibrazione){
				mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
			} else if(!checkSuono && checkVibrazione )	{
				mBuilder.setDefaults(Notification.DEFAULT_SOUND);
			} else if (checkSuono && checkVibrazione) {
				mBuilder.setDefaults(0);
			}
			NotificationChannel notificationChannel = new NotificationChannel("notify_001", "Byron", NotificationManager.IMPORTANCE_DEFAULT);
			mNotifyManager.createNotificationChannel(notificationChannel);
			Notification notification = mBuilder.build();
			// The notification is posted under id 1, which onDestroy cancels, and then reused for
			// startForeground under a different id.
			mNotifyManager.notify(1, notification);
			startForeground(123456, notification);
		}
		super.onCreate();
	}

	/**
	 * Volatile because the main thread sets it while the loop in onHandleIntent reads it on the
	 * worker thread.
	 */
	volatile boolean muori = false;

	@Override
	public void onDestroy() {
		muori = true;
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Either a "stato" extra of "stop" or the action "stop" ends tracking; the intent still
		// reaches the queue, where the missing visitaId makes onHandleIntent return at once.
		if(intent.getStringExtra("stato")!=null && intent.getStringExtra("stato").equals("stop")){
			stopForeground(true);
			muori = true;
			this.stopSelf();
		}
		if(intent.getAction()!=null && intent.getAction().equals("stop")){
			stopForeground(true);
			muori = true;
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Spherical law of cosines in kilometres: the central angle in degrees is turned into nautical
	 * miles (×60), statute miles (×1.1515) and kilometres (×1.609344). Example: one degree of
	 * latitude along a meridian gives 60 × 1.1515 × 1.609344 ≈ 111.19 km.
	 */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double theta = lng1 - lng2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		// gradi -> miglia nautiche -> miglia -> chilometri
		dist = rad2deg(Math.acos(dist)) * 60 * 1.1515 * 1.609344;

		return dist < 0 ? dist * -1d : dist ;
	}

	/**
	 * Uses the id from UtilsDevice, or Build.SERIAL when that is null or empty; any exception
	 * gives "not_found".
	 */
	private String getUniqueIMEIId(Context context) {
		String strImei="-1";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			strImei = UtilsDevice.getDeviceId(this);
			if (strImei == null || strImei.isEmpty()) {
				strImei = Build.SERIAL;
			}
		} catch (Exception e) {
			e.printStackTrace();
			strImei = "not_found";
		}
		return strImei;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.e("DEBUG", "ENTRO onHandleIntent");
		Context context = this;
		ByronMobile app = (ByronMobile) getApplication();
		long idVisita = intent.getLongExtra("visitaId", -1l);
		if (idVisita == -1l) return;
		prodottoId = intent.getLongExtra("prodottoId", -1l);
		qty = intent.getDoubleExtra("qty", -1d);
		if (prodottoId == -1l) prodottoId = null;
		if (qty == -1d) qty = null;
		Azienda azienda = new DBAzienda(this).selectAzienda();
		// The site id is read once and sent with every position of this visit.
		long sitoId = new DbVisite(this).selectById(idVisita).getSito().getId();
		while (true) {
			try {
				// Checked at the top of each pass, so a stop takes effect within about one
				// 5-second pause.
				if(muori)return;

				Location loc = app.getBest();
				// A zero latitude or longitude is treated as no fix, and the pass is skipped.
				if(loc!=null && loc.getLatitude()!=0 ){
				if(loc.getLongitude()!=0){

					DbPosizioneGps dbPos = new DbPosizioneGps(context);
					// posizione già registrata per la visita: si attende il giro successivo
					if( !dbPos.existByLatLngVisita(loc.getLatitude(), loc.getLongitude(), idVisita)){

						Double latVis = loc.getLatitude();
						Double lngVis = loc.getLongitude();
						PosizioneGps p = new PosizioneGps();//idVisita,direzione,date,lat,lng,speed
						p.setIdVisita(idVisita);
						p.setDirezione(""+loc.getBearing());
						p.setData(new Date().getTime());
						p.setLatitudine(latVis);
						p.setLongitudite(lngVis);
						p.setSpeed(Float.valueOf(loc.getSpeed()).doubleValue());
						Long idAuto = null;
						// Falls back to the first entry of the "automezzi" string, split on "#"
						// and then "-", taking its leading number: "12-A#15-B" gives 12. A parse
						// failure leaves the vehicle id null.
						idAuto = azienda.getAutomezzoId();
						if (idAuto == null) {
							try {
								String automezzi = azienda.getAutomezzi();
								if ((!(automezzi == null) && !(automezzi.equals("")))) {
									String[] listaAutomezzi = automezzi.split("#");
									String[] primoAutomezzo = listaAutomezzi[0].split("-");
									idAuto = Long.parseLong(primoAutomezzo[0]);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						Log.e("DEBUG", "SALVO CON AUTOMEZZO ID "+idAuto);
						p.setAutomezzoId(idAuto);
						p.setImei(getUniqueIMEIId(context));
						p.setAzId(azienda.getId());
						Geocoder geoLocator = new Geocoder(context, Locale.getDefault());
						try{
							// Asks for at most one address; if the lookup throws, city, street and
							// postcode stay null and are sent as "null".
							List<Address> listaAddresses = geoLocator.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);

							if( !listaAddresses.isEmpty() ){
								Address address = listaAddresses.get(0);
								String cap = address.getPostalCode();
								String citta = address.getLocality();
								String via=address.getThoroughfare();
								String numero=address.getSubThoroughfare();
								// The house number is appended when present: "Via Roma" and "5"
								// give "Via Roma, 5".
								if (via != null && numero != null && !numero.equals("")) {
									via= via+", "+numero;
								}
								p.setCitta(citta);
								p.setVia(via);
								p.setCap(cap);
							}
						}catch (Exception e){
							e.printStackTrace();
						}
						try{
							// A new unload record is inserted for every stored position, not once
							// per visit, and its id links it to the position.
							if (qty != null && qty != -1d && prodottoId != null && prodottoId != -1l) {
								Manutenzione m = new Manutenzione();
								m.setNote_azione("Scarico prodotto automatico Track Gps");
								m.setData(new Date());
								m.setDotazioneBeneClienteSito(null);
								m.setAzione(null);
								m.setQuantita_scaricata(qty);
								DbProdotti dbProd = new DbProdotti(context);
								m.setProdottoUsato(dbProd.selectById(prodottoId));
								DBManutenzioni dbManu = new DBManutenzioni(context);
								Long idManutenzione = dbManu.insert(m, idVisita);
								p.setManutenzioneId(idManutenzione);
							}
						} catch(Exception e){
							e.printStackTrace();
						}
						try{
							// The local insert comes first, so the position is kept even when the
							// upload is skipped or fails.
							dbPos.insert(p);
							this.trasmettiIlMondo(p,sitoId);
							Toast.makeText(context,"Acquisita Coordinata",Toast.LENGTH_SHORT).show();
							SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
							boolean checkSuono = settings.getBoolean("checkSuonoNotificaGps",false);
							boolean checkVibrazione = settings.getBoolean("checkVibrazioneNotificheGps",false);
							// Both preferences are disable flags: false means the sound plays and
							// the device vibrates.
							if (!checkSuono){
								try
								{
									Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
									Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
									r.play();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}

							if (!checkVibrazione){
								Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
								// API 26 and later need a VibrationEffect; older releases use the
								// plain 500 ms call.
								if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
									v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
								}else{
									v.vibrate(500);
								}
							}
						} catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			}
			}catch(Exception e){
				e.printStackTrace();
			}
			try {
				// The pause follows every pass, including passes that threw, so a failure never
				// turns into a busy loop.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}
}
