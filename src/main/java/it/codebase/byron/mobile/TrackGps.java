/*
 * Runs as a foreground service that keeps sampling the latest location held by the ByronMobile
 * application object. It stores each new point in DbPosizioneGps, reverse-geocodes it to city,
 * street and postal code, and sends it to the server as path segments of an HTTP GET. The volatile
 * muori flag is the shared stop signal: onStartCommand and onDestroy set it, and onHandleIntent
 * checks it while waiting for a fix. Uploads run on at most one background thread at a time, and a
 * fully read response marks the row as transmitted. distance is a separate static helper that
 * returns the kilometres between two coordinates.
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
import it.codebase.byron.mobile.database.DbPosizioneGps;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.PosizioneGps;
import it.codebase.byron.mobile.util.UtilsDevice;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class TrackGps extends IntentService {

	@Override
	public void onDestroy() {

		// Raising the flag lets the worker loop leave at its next check, and id 1 is the
		// notification posted in onCreate.
		muori = true;
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
		super.onDestroy();
	}

	/**
	 * Holds the current upload thread. trasmettiIlMondo starts a new one only when this is null or
	 * has ended, so a point produced during an upload is not sent by that call and its row is not
	 * flagged as transmitted.
	 */
	Thread thread;

	/**
	 * Created with the service as context, and shared by the worker loop and the upload thread.
	 */
	DbPosizioneGps db = new DbPosizioneGps(TrackGps.this);

	/**
	 * The upload thread rewrites this from the stored port just before each request.
	 */
	private String prot = "http";
	
	public TrackGps() {
		super("TrackGps");
	}
	volatile boolean muori=false;
	/**
	 * Reports offline when there is no active network, or when it is neither connected nor
	 * connecting.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns at once when offline or while an earlier upload is still alive; onHandleIntent has
	 * already inserted the point into the local table.
	 */
	public void trasmettiIlMondo(final PosizioneGps pos) {
		
		if(!isOnline()) {
			
			return;
		}
		if(thread==null || !thread.isAlive()) {
			thread=new Thread(new Runnable() {

				public void run() {
					try {
						// Preferences are read on each upload, so a changed host, port or username
						// applies to the next point.
						SharedPreferences myPrefs = TrackGps.this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
						String ip = myPrefs.getString("ip", "server.example");
						String porta = myPrefs.getString("porta", "443");
						String username = myPrefs.getString("username", "");
						String citta = pos.getCitta();
						String via = pos.getVia();
						String cap = pos.getCap();
						// strip characters that would break the REST path
						if(citta!=null) {
							// Pattern.quote makes "?" a literal rather than a regex quantifier.
							// For example, "Via A/B?" becomes "Via A_B".
							citta = citta.replaceAll(Pattern.quote("?"), "");
							citta = citta.replaceAll(Pattern.quote("&"), "");
							citta = citta.replaceAll(Pattern.quote("/"), "_");
						}
						if(via!=null) {
							via = via.replaceAll(Pattern.quote("?"), "");
							via = via.replaceAll(Pattern.quote("&"), "");
							via = via.replaceAll(Pattern.quote("/"), "_");
						}
						if(cap!=null) {
							cap = cap.replaceAll(Pattern.quote("?"), "");
							cap = cap.replaceAll(Pattern.quote("&"), "");
							cap = cap.replaceAll(Pattern.quote("/"), "_");
						}
						if(porta.trim().equals("443")) {
							 prot = "https";
						} else {
							 prot = "http";
						}
						// The segment order is fixed: latitude, longitude, timestamp in ms,
						// vehicle id, company id, username, speed, imei, city, street, cap,
						// bearing, then a constant tail. Only city, street and cap pass through
						// Uri.encode.
						URL url=new URL(prot+"://"+ip+":"+porta+"/ByronWeb/seam/resource/rest/bene/"+pos.getLatitudine()+"/"+pos.getLongitudite()+"/"+pos.getData()+"/"+pos.getAutomezzoId()+"/"+pos.getAzId()+"/"+username+"/"+pos.getSpeed()+"/"+pos.getImei()+"/"+Uri.encode(citta)+"/"+Uri.encode(via)+"/"+Uri.encode(cap)+"/"+pos.getDirezione()+"/"+"gpsCazzutoCittaViaCapLiscio");
						// Logs the same URL, but with city, street and cap unencoded.
						Log.e("DEBUG", prot+"://"+ip+":"+porta+"/ByronWeb/seam/resource/rest/bene/"+pos.getLatitudine()+"/"+pos.getLongitudite()+"/"+pos.getData()+"/"+pos.getAutomezzoId()+"/"+pos.getAzId()+"/"+username+"/"+pos.getSpeed()+"/"+pos.getImei()+"/"+citta+"/"+via+"/"+cap+"/"+pos.getDirezione()+"/"+"gpsCazzutoCittaViaCapLiscio");
						  // Create connection
						  HttpURLConnection connection =(HttpURLConnection)url.openConnection();
						  // A stalled upload must end, or the live thread skips every later position.
						  connection.setConnectTimeout(10000);
						  // Connecting gives up after 10 s and each read after 30 s. The exception
						  // is caught below, and the thread ends so the next point can start a new
						  // one.
						  connection.setReadTimeout(30000);
						  BufferedReader in = null;
						  try {
						  connection.getRequestMethod();
						  connection.connect();
						  in = new BufferedReader(
						    new InputStreamReader(connection.getInputStream()));
						    String s1 = "";
						    // The response body is read to its end and only logged.
						    while ((s1 = in.readLine()) != null) {
						        Log.e("DEBUG", s1);
						    }

						    in.close();
						    // Reached only when the whole body was read without an exception, and
						    // only then is the row flagged as sent.
						    pos.setTrasmesso(1l);
							db.updateTrasmesso(pos);
						  } finally {
							// Runs on failure too, so the reader is closed and the connection
							// released either way.
							if(in!=null) {
								in.close();
							}
							connection.disconnect();
						  }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
		
	}
	/**
	 * A "stato" extra equal to "stop", or the action "stop", drops the foreground notification,
	 * raises the stop flag and asks the service to stop. In every case the intent is then passed
	 * on to the IntentService queue.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		   if (intent.getStringExtra("stato")!=null && intent.getStringExtra("stato").equals("stop")) {
		        stopForeground(true);
		        muori=true;
		        stopSelf();

		    } 
		   if (intent.getAction()!=null && intent.getAction().equals("stop")) {
		        stopForeground(true);
		        muori=true;
		        stopSelf();

		    } 
		    return super.onStartCommand(intent, flags, startId);
		}
	/**
	 * Builds the persistent notification, posts it and promotes the service to the foreground
	 * before super.onCreate. The two preference flags pick the notification's default alerts.
	 * Sound on with vibration off leaves DEFAULT_VIBRATE, vibration on with sound off leaves
	 * DEFAULT_SOUND, both on leaves none, and both off keeps both.
	 */
	@Override
	public void onCreate() {
		NotificationManager ntfManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder ntfBuilder = new NotificationCompat.Builder(getApplicationContext(),
				"notify_001").setContentTitle("ByronWeb").setSmallIcon(R.drawable.androsh)
				.setStyle(new NotificationCompat.BigTextStyle().bigText("Track/Gps attivo"))
				.setContentText("Track/Gps attivo").setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		final PendingIntent contentIntent = PendingIntent.getActivity(TrackGps.this, 0, new Intent(TrackGps.this, TrackGpsActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		
		SharedPreferences myPrefs = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		boolean checkSuonoNotificaGps = myPrefs.getBoolean("checkSuonoNotificaGps", false);
		boolean checkVibrazioneNotificheGps = myPrefs.getBoolean("checkVibrazioneNotificheGps", false);
		if(checkSuonoNotificaGps && !checkVibrazioneNotificheGps) {
			ntfBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		} else if(!checkSuonoNotificaGps && checkVibrazioneNotificheGps) {
			ntfBuilder.setDefaults(Notification.DEFAULT_SOUND);
		}
		if(!checkSuonoNotificaGps && checkVibrazioneNotificheGps) {
			ntfBuilder.setDefaults(Notification.DEFAULT_SOUND);
		} else if(!checkVibrazioneNotificheGps && checkSuonoNotificaGps) {
			ntfBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		} else if(checkVibrazioneNotificheGps && checkSuonoNotificaGps) {
			ntfBuilder.setDefaults(0);
		}
		ntfBuilder.setContentIntent(contentIntent);
		
		String id="notify_001";
		// On API 26 and later, the channel notify_001 named by the builder is created here before
		// posting.
		if (Build.VERSION.SDK_INT >= 26) {
			CharSequence name = "Byron";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel mChannel = new NotificationChannel(id, name, importance);
			ntfManager.createNotificationChannel(mChannel);
		}
		Notification ntf = ntfBuilder.build();
		// The same notification goes out under id 1, which onDestroy cancels, and to
		// startForeground under 123456.
		ntfManager.notify(1, ntf);
		startForeground(123456, ntf);
		super.onCreate();
	}

	/**
	 * Runs on the IntentService worker thread and loops without end; the only exit is the
	 * stop-flag check while waiting for a fix. The company and vehicle ids are read once from the
	 * DBAzienda row before the loop.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.e("DEBUG","ENTRO onHandleIntent");
		ByronMobile byronMobile = (ByronMobile) getApplication();
		DBAzienda cd = new DBAzienda(TrackGps.this);
		Azienda azienda = cd.selectAzienda();
		Long azId = azienda.getId();
		Long automezzoId = azienda.getAutomezzoId();
		// Coordinates of the previous pass, used to skip a repeat of the last point read.
		Double latPre = null;
		Double lngPre = null;
		while (true) {
			
			Double lat = null;
			Double lng = null;
			try {

				Location best = null;
				Double speed = null;
				// wait until a position fix is available
				while (true) {
					if (muori) {
						return;
					}
					best = byronMobile.getBest();
					if (best != null) {
						// Location gives speed as a float, which is turned into a Double through
						// its string form.
						speed = Double.parseDouble(best.getSpeed() + "");
						lat = best.getLatitude();
						lng = best.getLongitude();
						break;
					} else {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				// The coordinates are compared as strings, so only an exact repeat is skipped. For
				// example, 45.1 followed by 45.1000001 counts as a new point.
				if (latPre != null && lngPre != null && latPre.toString().equals(lat.toString()) && lngPre.toString().equals(lng.toString())) {
					
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (db.existByLatLng(lat, lng)) {
					
					// A point already stored with the same latitude and longitude is skipped too,
					// after a 2 s wait.
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// The timestamp is the wall-clock time of this pass in milliseconds, not the
					// fix time.
					Long stampa = new Date().getTime();
					TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
					String imei = UtilsDevice.getDeviceId(TrackGps.this);
					PosizioneGps pos = new PosizioneGps();
					// With no vehicle id on the company row, the id is taken from the part before
					// "-" in the first "#"-separated entry of automezzi. For example,
					// "12-Truck#15-Van" gives 12, which is kept for later passes.
					if(automezzoId==null) {
						try {
							String automezzi = azienda.getAutomezzi();
							if(automezzi!=null && !automezzi.equals("")) {
								automezzoId = Long.parseLong(automezzi.split("#")[0].split("-")[0]);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					pos.setAutomezzoId(automezzoId);
					pos.setAzId(azId);
					pos.setLatitudine(lat);
					pos.setLongitudite(lng);
					pos.setImei(imei);
					pos.setData(stampa);
					pos.setSpeed(speed);
					pos.setDirezione(best.getBearing()+"");
					
					// Asks for one address; a failure or an empty list leaves city, street and cap
					// unset on the point.
					Geocoder geocoder = new Geocoder(this, Locale.getDefault());
					try {
						List<Address> addresses;
						addresses = geocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
						if (!addresses.isEmpty()) {
							Address a = addresses.get(0);
							String cap = a.getPostalCode();
							String citta = a.getLocality();
							String via = a.getThoroughfare();
							String nc = a.getSubThoroughfare();
							// Adds the house number to the street, so "Main Street" with "10"
							// gives "Main Street, 10".
							if (via != null && nc != null && !nc.equals("")) {
								via += ", " + nc;
							}
							pos.setCitta(citta);
							pos.setVia(via);
							pos.setCap(cap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The point is stored before the upload, so it stays local when offline or
					// when the upload is skipped.
					db.insert(pos);
					SharedPreferences myPrefs = this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
					boolean checkSuonoNotificaGps = myPrefs.getBoolean("checkSuonoNotificaGps", false);
					boolean checkVibrazioneNotificheGps = myPrefs.getBoolean("checkVibrazioneNotificheGps", false);
					// A flag set to true silences its alert. An unset sound flag plays the default
					// notification sound, and an unset vibration flag vibrates for 500 ms.
					if(!checkSuonoNotificaGps) {
						try {
							Uri notification1 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification1);
							r.play();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					if(!checkVibrazioneNotificheGps) {
						Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						// VibrationEffect needs API 26; older releases use the plain millisecond
						// overload.
						if (Build.VERSION.SDK_INT >= 26) {
						    vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
						} else {
						    vibrator.vibrate(500);
						}
					}
					Toast.makeText(this, "Acquisita Coordinata", Toast.LENGTH_SHORT).show();
					
					// The upload follows the local insert, and the 2 s sleep after it paces the
					// loop.
					trasmettiIlMondo(pos);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Both values are remembered after a normal pass, and the catch below keeps
				// whichever was read before an exception.
				latPre = lat;
				lngPre = lng;
			} catch (Exception e) {
				if (lat != null) {
					latPre = lat;
				}
				if (lng != null) {
					lngPre = lng;
				}
				e.printStackTrace();
			}

			
		}
	}

	// great-circle distance in kilometres
	public static double distance(double lat1, double lon1, double lat2, double lon2) {

		// theta is the longitude difference in degrees, used by the spherical law of cosines for
		// the central angle.
		double theta = lon1 - lon2;

		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));

		// acos gives the angle in radians, which is turned back into degrees for the unit steps
		// below.
		dist = Math.acos(dist);

		dist = rad2deg(dist);

		// A degree is taken as 60 nautical miles, times 1.1515 gives statute miles, and times
		// 1.609344 gives kilometres. For example, one degree of latitude gives 60 × 1.1515 ×
		// 1.609344 ≈ 111.2 km.
		dist = dist * 60 * 1.1515;

		dist = dist * 1.609344;

		if (dist < 0) {
			dist *= -1;
		}

		return dist;

	}

	private static double deg2rad(double deg) {

		return (deg * Math.PI / 180.0);

	}

	private static double rad2deg(double rad) {

		return (rad * 180.0 / Math.PI);

	}
}
