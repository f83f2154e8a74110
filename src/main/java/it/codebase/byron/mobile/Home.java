/*
 * Home screen activity: it wires the menu rows to other screens, builds dialog menus, and reaches
 * the server at the stored ip and port, using https when the port is 443 and http otherwise.
 * onCreate prepares preferences and the per-user database name, binds the rows and asks the server
 * for its latest version. Each onResume resets row borders, reopens database handles, checks the
 * company message, sends the stored token, downloads messages on a background thread that reports
 * back through handler, runs a pending update, and hides rows that the employee flags block.
 * Update and transmit both start UpdateActivity, and barcode scans return through onActivityResult
 * to be resolved against sectors, sites and equipment.
 */
package it.codebase.byron.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;

import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DBDipendenti;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbMessaggi;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.database.OpenHelper;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.CustomMenuEntry;
import it.codebase.byron.mobile.entity.Dipendente;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Messaggio;
import it.codebase.byron.mobile.entity.Settore;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.util.ActivityMtt;
import it.codebase.byron.mobile.util.AsyncPestDet;
import it.codebase.byron.mobile.util.Barcode;
import it.codebase.byron.mobile.util.BarcodeUtils;
import it.codebase.byron.mobile.util.BoxFromThread;
import it.codebase.byron.mobile.util.CopiaFileBack;
import it.codebase.byron.mobile.util.CustomMenuAdapter;
import it.codebase.byron.mobile.util.OpenFileHtml;
import it.codebase.byron.mobile.util.PermessiUtil;
import it.codebase.byron.mobile.util.UtilsLastUp;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * The activity also serves as the BoxFromThread that receives the server version in apriBox and as
 * the listener for security provider install callbacks; both of its onClick methods are empty.
 */
public class Home extends ActivityMtt implements IconContextMenu.IconContextMenuOnClickListener, View.OnClickListener, BoxFromThread, ProviderInstaller.ProviderInstallListener {
	
	private static final String TAG = "login";
	/**
	 * Id of the configuration entry in the options dialog, matched in both onMenuItemSelected
	 * overloads.
	 */
	static final int CONFIGURA = 5;
	public static final int BLUETOOTH_REQUEST = 5;
	
	/**
	 * Ids of the options dialog entries, passed to CustomMenuEntry and switched on in
	 * onMenuItemSelected, so each must stay distinct from the others in that switch.
	 */
	private static final int EXIT = 4;
	private static final int BARCODE = 7;
	private static final int AGGIORNA = 6;
	private static final int TRASMETTI = 8;
	private static final int CONFIGURA_AUTOMEZZO = 9;
	private static final int PRIVACY = 10;
	
	/**
	 * Request codes for startActivityForResult; only ACTIVITY_CONFIGURA, ACTIVITY_BARCODE and
	 * pestDetCode lead to work in onActivityResult, and ACTIVITY_LISTACLIENTI is shared by several
	 * screens.
	 */
	static final int ACTIVITY_CONFIGURA = 0;
	private static final int ACTIVITY_AGGIORNA = 1;
	private static final int ACTIVITY_LISTACLIENTI = 2;
	private static final int ACTIVITY_BARCODE = 3;
	private static final int ACTIVITY_TRASMETTI = 5;
	
	private ImageButton imageButton1;
	private ImageButton imageButton4;
	private ImageButton imageButton5;
	private ImageButton imageButton2;
	private ImageButton imageButton3;
	/**
	 * Private preferences file holding server address, port, credentials, lastUpdate, locale and
	 * per-user flags; read by almost every method here.
	 */
	private SharedPreferences pref;
	/**
	 * Clients database used by startFromarcode to resolve the client of a scanned site; replaced
	 * with a fresh handle on every onResume.
	 */
	private DBClienti db;
	private DbVisite dbVisite;
	private DBAzienda dbAzienda;
	/**
	 * Time in milliseconds at which aggiorna last launched UpdateActivity; the same value is
	 * written to the lastUpdate preference.
	 */
	private Long lastUpdateTimeStamp;
	/**
	 * Rewritten right before each server URL is built, by the main thread and by the download
	 * threads alike: "https" when the trimmed port is 443, "http" otherwise.
	 */
	private String prot = "http";
	/**
	 * Set when the user chooses to transmit before updating; onResume consumes it once and then
	 * calls aggiorna.
	 */
	private Boolean aggiornaPostTrasmetti = false;

	private TableRow guida;

	/**
	 * Rows whose background is set to the highlight colour on tap and reset to the border drawable
	 * in onResume.
	 */
	private TableRow clientiRosko1;
	private TableRow serviziRosko1;
	private TableRow visiteRosko1;
	private TableRow barcodeRosko1;

	private TableRow presenze_automezz;

	private TableRow schede;

	private TableRow imageButtonScegliAutomezzo;

	private TableRow messaggioSaff;

	private TableRow utilitaTR;

	/**
	 * Request code for the pest-detection camera; its result path is handed to AsyncPestDet in
	 * onActivityResult.
	 */
	private static final int pestDetCode = 150;

	/**
	 * Attendance row that opens the list only when a company record with an id exists.
	 */
	private TableRow soloPresenza;

	private TableRow magazzinoTR;

	private TableRow contrattoTR;

	private TableRow natale;

	private TableRow cat;

	  NotificationManager mNotificationManager;

	    /**
	     * Ids of the utilities dialog entries; addListenerOnButton adds the contracts, movements,
	     * inspections and attachments entries, and utilita switches on these ids.
	     */
	    private static final int UTILITA_CONTRATTI = 100;
	    private static final int UTILITA_PREVENTIVI = 101;
	    private static final int UTILITA_MOVIMENTAZIONI = 102;
	    private static final int UTILITA_SOPRALLUOGHI = 103;
	    private static final int UTILITA_VENDITE = 104;
	    private static final int UTILITA_PLANIMETRIE = 105;
	    public static final int UTILITA_INVIA_ALLEGATI = 106;

	private TableRow pestDetectionTR;

	private TableRow nfc_test;
	NfcAdapter mNfcAdapter;
	PendingIntent pendingIntent;

	/**
	 * Resolves a string resource in the activity's current locale, so texts follow a language
	 * change made by changeLanguage.
	 */
	public String translate(Integer id) {
		return getResources().getString(id);
	}

	/**
	 * Order matters: the layout must be set before addListenerOnButton looks up rows, the database
	 * name must be set before DBClienti and DbVisite are built, and pestDetectionTR is only
	 * assigned inside addListenerOnButton.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// On API 22 and below the security provider is updated synchronously through Play
		// services; both failures are only printed, so startup goes on either way.
		if (Build.VERSION.SDK_INT <= 22) {
			try {
				ProviderInstaller.installIfNeeded(this);
			} catch (GooglePlayServicesRepairableException e) {
				// Indicates that Google Play services is out of date,
				// disabled, etc.
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				// Indicates that Google Play services is not available
				// and the problem is not easily resolvable.
				e.printStackTrace();
			}
		}

		checkCartelle();
	
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		// First run only: when the marker key is absent, auto update is switched on and the key is
		// set to "OK", so later launches keep the user's own choice.
		if (pref.getString(ConfiguraActivity.primoUsoAutoAggiorna, null) == null) {
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean(ConfiguraActivity.autoAggiornaSp, true);
			edit.putString(ConfiguraActivity.primoUsoAutoAggiorna, "OK");
			edit.commit();
			edit.apply();
		}
		addListenerOnButton();
		// The database name comes from the lowercased username, so "Abc" and "abc" share one
		// database.
		OpenHelper.setDatabeseName(pref.getString("username", "").toLowerCase());
		db = new DBClienti(this);
		dbVisite = new DbVisite(this);
		TextView txtOperatore = (TextView) findViewById(R.id.textOperatore);
		txtOperatore.setText(translate(R.string.bentornato) + ": " + pref.getString("nome", ""));
		TextView txtMenu = (TextView) findViewById(R.id.textView1);
		ImageButton imageMenu = (ImageButton) findViewById(R.id.imageMenuRosko);
		// Both the menu image and its label open the options menu; the empty catches let a layout
		// without either view still load.
		try {
			imageMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openOptionsMenu();
				}
			});
		} catch (Exception e) {
		}
		try {
			txtMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openOptionsMenu();
				}
			});
		} catch (Exception e) {
		}
		// Starts the version check, whose answer arrives in apriBox.
		checkVersione();
		// The pest detection row is shown only for usernames containing "demo" in any case.
		if (pref.getString("username", "").toLowerCase().contains("demo")) {
			pestDetectionTR.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Runs the CopiaFileBack task whenever the marker file copiato.txt is missing from the app's
	 * internal files directory; the marker's absence is the only trigger.
	 */
	private void checkCartelle() {
		File generato = new File(getApplicationContext().getFilesDir(),"copiato.txt");
		if(!generato.exists()){
			CopiaFileBack copia = new CopiaFileBack(this);
			copia.execute(null,null,null);
		}
	}
	/**
	 * Returns false when there is no active network; a network that is still connecting counts as
	 * online.
	 */
	private boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    /**
     * Downloads the user's messages on a background thread, stores each one in DbMessaggi, counts
     * unread messages and reports the count to handler as Message.what, or -1 with the error text
     * in obj. Example: three stored messages with letto true, null and false give a count of 2, a
     * notification and a label of "MESSAGGI (2)". It does nothing when offline.
     */
    private void scaricaMessaggi(final Home home) {
    	if(!isOnline()){
    		return;
    	}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String ip = pref.getString("ip", "server.example");
					String porta  =pref.getString("porta", "443");
					String u = pref.getString("username","").toLowerCase();
					// Uses the stored password and falls back to pwdSync when the key is missing,
					// as after esci has removed it.
					String p = pref.getString("password", pref.getString("pwdSync", ""));
					// The port is trimmed before the check, so " 443" still selects https.
					if(porta.trim().equals("443")){
						prot="https";
					}else{
						prot="http";
					}
					URL url = new URL(prot+"://"+ip+":"+porta+"/ByronWeb/seam/resource/rest/android/scaricaMessaggi/" + u + "/" + p );
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					// Only the connect phase is limited, to 10 seconds.
					urlConnection.setConnectTimeout(10000);
					urlConnection.connect();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    InputStream in = null;
                    try {
                        in = urlConnection.getInputStream();
                        IOUtils.copy(in, out);
                    } finally {
                        IOUtils.closeQuietly(in);
                        urlConnection.disconnect();
                    }
                    // The body is decoded with the platform default charset.
                    String resultJson = new String(out.toByteArray());
                    // A body containing both "password" and "errata", in any case, is treated as a
                    // login failure and goes to the error branch.
                    if(resultJson.toLowerCase().contains("password") && resultJson.toLowerCase().contains("errata")){
                    	throw( new Exception("Password Errata"));
                    }
                    Gson gson = new Gson();
                    Messaggio[] messaggi = gson.fromJson(resultJson, Messaggio[].class);
                    DbMessaggi dbMessaggi = new DbMessaggi(home);
                    for (Messaggio messaggio : messaggi) {
						dbMessaggi.insert(messaggio);
					}
                    int nonLetti = 0;
                    // Counts unread messages over everything in the local table, not just the ones
                    // just downloaded; a null letto counts as unread.
                    for (Messaggio messaggio : dbMessaggi.selectAll()) {
						if(messaggio.getLetto() == null ||  messaggio.getLetto() == false){
							nonLetti++;
						}
					}
                    // what carries the count, so 0 still reaches handler and refreshes the label.
                    handler.sendEmptyMessage(nonLetti);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = e.getMessage();
					msg.what = -1;

					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views. Counts above 0 post a notification and update
	 * the label, 0 only updates the label, and -1 only shows the error toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message message) {
			int nonLetti = message.what;
			if (nonLetti > 0) {
			sendNotification("Hai " + nonLetti + " messaggi da leggere");

			} else if (message.what == -1) {
				Toast.makeText(Home.this, "Errore download messaggi " + message.obj, Toast.LENGTH_LONG).show();
			}
			if (nonLetti >= 0) {
				updateInterfaccia(nonLetti);
			}
		};
	};
	/**
	 * Overwrites the messages label set in onResume with the downloaded unread count.
	 */
	public void updateInterfaccia(int messaggi) {
		
		TextView txtTestoMessaggi = (TextView) findViewById(R.id.TextViewStaff222);
		txtTestoMessaggi.setText("MESSAGGI (" + messaggi + ")");
	}
	/**
	 * Posts on channel "notify_001", creating it first on Android O and later; the fixed id 1
	 * makes each new notification replace the previous one. Tapping it opens MessaggiNew and
	 * dismisses the notification.
	 */
	public void sendNotification(String messaggio) {
		mNotificationManager = (NotificationManager) this
		        .getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
		        new Intent(this, MessaggiNew.class), 0);

	
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this, "notify_001")
		        .setContentTitle("ByronWeb")
		        .setSmallIcon(R.drawable.androsh)
		        .setStyle(new NotificationCompat.BigTextStyle().bigText(messaggio))
		        .setContentText(messaggio).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

		mBuilder.setContentIntent(contentIntent);
		mBuilder.setAutoCancel(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel("notify_001", "Byron", NotificationManager.IMPORTANCE_DEFAULT));
		}
		mNotificationManager.notify(1, mBuilder.build());
	}
	/**
	 * Every step before super.onResume sits in one try with an empty catch, so a missing row or
	 * company record just skips the rest of that block. Network work, the pending update and row
	 * hiding follow afterwards.
	 */
	@Override
	protected void onResume() {
		Log.e("DEBUG", "ENTRO ON RESUME");
		try {
			clientiRosko1.setBackgroundResource(R.drawable.border);
			serviziRosko1.setBackgroundResource(R.drawable.border);
			barcodeRosko1.setBackgroundResource(R.drawable.border);
			visiteRosko1.setBackgroundResource(R.drawable.border);
			messaggioSaff.setBackgroundResource(R.drawable.border);
			presenze_automezz.setBackgroundResource(R.drawable.border);
			schede.setBackgroundResource(R.drawable.border);
			nfc_test.setBackgroundResource(R.drawable.border);
			cat.setBackgroundResource(R.drawable.border);
			// A restore in ConfiguraActivity closes the shared database, so the handles are taken again.
			db = new DBClienti(this);
			dbVisite = new DbVisite(this);
			dbAzienda = new DBAzienda(this);
			Azienda azienda = dbAzienda.selectAzienda();
			String messaggioDaAzienda = azienda.getMessaggioDaAzienda();
			// Only a text that contains "##" and is not exactly "##" counts as a pending company
			// message: "Avviso##" shows "(1)" and the alert, while "##" or "Avviso" do not.
			if(messaggioDaAzienda!=null && !messaggioDaAzienda.equals("") && !messaggioDaAzienda.equals("##") && messaggioDaAzienda.contains("##")){
			TextView txtTestoMessaggi = (TextView) findViewById(R.id.TextViewStaff222);
			
			txtTestoMessaggi.setText("   "+translate(R.string.messaggi_home) + "(1)  ");
			buildAlertNewMessage();
			}else{
				TextView txtTestoMessaggi = (TextView) findViewById(R.id.TextViewStaff222);
				txtTestoMessaggi.setText("   "+translate(R.string.messaggi_home) + "     ");
			}
		} catch (Exception e) {
		}
		super.onResume();
		
		sendRegistrationToken();
		scaricaMessaggi(this);
		// Consumed once, so the update that the user chose to run after transmitting starts when
		// this activity comes back from UpdateActivity.
		if(aggiornaPostTrasmetti != null && aggiornaPostTrasmetti){
			aggiornaPostTrasmetti = false;
			aggiorna();
		}
	    // Indices 0 to 5 map to the contacts, attendance, vehicles, messages, data sheets and
	    // utilities rows in nascondi.
	    nascondi(0);
	    nascondi(1);

	    nascondi(2);
	    nascondi(3);

	    nascondi(4);
	    nascondi(5);
	}
	/**
	 * Applies only to usernames containing "-": the second part after splitting is parsed as the
	 * employee id, so "abc-42" loads employee 42, and the row matching voce is hidden when its
	 * block flag is true. Nothing in this class makes these rows visible again. A non-numeric id
	 * or a missing employee throws, is printed, and leaves the row as it was.
	 */
	private void nascondi(int voce) {
		try {
			String nomeDipendente = pref.getString("username", "");
			Log.e("DEBUG", "USERRRRRR " + nomeDipendente);
			if(nomeDipendente!=null && nomeDipendente.contains("-")){
				String[] split = nomeDipendente.split("-");
				DBDipendenti dbDipendenti = new DBDipendenti(this);
				Dipendente dip = dbDipendenti.selectById(Long.parseLong(split[1]));
				Log.e("DEBUG", dip.getBloccaVisualizzazioneRubricaMobileInt()+"");
				//BLOCCA RUBRICA
				if(dip.getBloccaVisualizzazioneRubricaMobile()!=null &&  dip.getBloccaVisualizzazioneRubricaMobile() &&  voce == 0){
				  clientiRosko1.setVisibility(View.GONE);
				}
				//BLOCCA PRESENZE
				if(dip.getBloccaVisualizzazionePresenzeMobile()!=null && dip.getBloccaVisualizzazionePresenzeMobile() && voce == 1){
					soloPresenza.setVisibility(View.GONE);
				}
				//BLOCCA AUTOMEZZI
				if(dip.getBloccaVisualizzazioneAutomezziMobile()!=null && dip.getBloccaVisualizzazioneAutomezziMobile() && voce == 2){
					imageButtonScegliAutomezzo.setVisibility(View.GONE);
				}
				//BLOCCA MESSAGGI
				if(dip.getBloccaVisualizzazioneMessaggiMobile()!=null && dip.getBloccaVisualizzazioneMessaggiMobile() && voce == 3){
					messaggioSaff.setVisibility(View.GONE);
				}
				//BLOCCA SCHEDE TEC.
				if(dip.getBloccaVisualizzazioneSchedeTecSicMobile()!=null && dip.getBloccaVisualizzazioneSchedeTecSicMobile() && voce == 4){
					schede.setVisibility(View.GONE);
				}
				//BLOCCA UTILITA
				if(dip.getBloccaVisualizzazioneUtilitaMobile() !=null && dip.getBloccaVisualizzazioneUtilitaMobile() && voce == 5){
					utilitaTR.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Sends the stored token and the lowercased login to the server on a background thread; it
	 * skips the call when offline or when the token is null or empty. The response is read and
	 * discarded, and errors are only printed.
	 */
	private void sendRegistrationToken() {
		if(!isOnline()){
			return;
		}
		final String token = pref.getString("firebaseToken", null);
		final String login = pref.getString("username", "").toLowerCase();
		if(token == null || token.equals("")){
			return;
		}
		new Thread(new Runnable() {
			

			@Override
			public void run() {
				try {
					String ip = pref.getString("ip", "server.example");
					String porta  =pref.getString("porta", "443");
					if(porta.trim().equals("443")){
						prot="https";
					}else{
						prot="http";
					}
					URL url = new URL(prot+"://"+ip+":"+porta+"/ByronWeb/seam/resource/rest/androidNew/aggiornaToken/" + login + "/" + token );
					Log.e("TOKENFIREBASE", "MANDO TOKEN " + url.toString());
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(10000);
					urlConnection.connect();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    InputStream in = null;
                    try {
                        in = urlConnection.getInputStream();
                        IOUtils.copy(in, out);
                    } finally {
                        IOUtils.closeQuietly(in);
                        urlConnection.disconnect();
                    }
                    new String(out.toByteArray());
                    Log.e("TOKENFIREBASE", "MANDATO TOKEN ");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				
			
		}).start();
	
		
	}
	/**
	 * When the first background request returns without background location, a second request is
	 * made under PERMESSO_BACKGROUND_2 and the method stops there. When either code arrives with
	 * every result granted, barcode is launched; an empty grantResults array also leaves ok true.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    if (requestCode == PermessiUtil.PERMESSO_BACKGROUND.intValue()) {
			List<String> permission = new ArrayList<String>();
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permission.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

				String[] arrPermission = permission.toArray(new String[permission.size()]);

				ActivityCompat.requestPermissions(this, arrPermission, PermessiUtil.PERMESSO_BACKGROUND_2);
				return;
			}
		}
	    if (requestCode == PermessiUtil.PERMESSO_BACKGROUND.intValue() || requestCode == PermessiUtil.PERMESSO_BACKGROUND_2) {
	        boolean ok = true;
	        for (int result : grantResults) {
	            if (result != PackageManager.PERMISSION_GRANTED)
	                ok = false;
	        }
	        if (ok) {
	            barcode();
	        }
	    }
	 
	}
	/**
	 * Looks up every row and binds its click handler inside a single try; if one lookup fails, the
	 * rows after it stay unbound and their fields stay null, which the catches in onResume and
	 * nascondi absorb.
	 */
	public void addListenerOnButton() {
		// Highlight colour that tapped rows receive; onResume puts the border drawable back.
		final int grigio = Color.parseColor("#FBB917");
		
		  

		try {
			clientiRosko1 = (TableRow) findViewById(R.id.clientiRosko2);
			clientiRosko1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setBackgroundColor(grigio);
					Intent intent = new Intent(Home.this, ListaClienti.class);
					startActivityForResult(intent,ACTIVITY_LISTACLIENTI);
				}
			});
			serviziRosko1 = (TableRow) findViewById(R.id.serviziRosko1);
			serviziRosko1.setBackgroundColor(Color.parseColor("#EBEBEB"));
			serviziRosko1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setBackgroundColor(grigio);
					Intent intent;
					// API 26 and later open ElencoServiziNew, and earlier versions open
					// ElencoServizi.
					if (Build.VERSION.SDK_INT >= 26) {
						  intent = new Intent(Home.this, ElencoServiziNew.class);
						
					} else {
						  intent = new Intent(Home.this, ElencoServizi.class);

					}
				
					startActivityForResult(intent,ACTIVITY_LISTACLIENTI);
				}
			});
			visiteRosko1 = (TableRow) findViewById(R.id.visiteRosko1);
			visiteRosko1.setBackgroundColor(Color.parseColor("#EBEBEB"));
			visiteRosko1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setBackgroundColor(grigio);
					Intent intent = new Intent(Home.this, ListaVisiteGlobaleActivity.class);
					startActivityForResult(intent,ACTIVITY_LISTACLIENTI);
				}
			});
			barcodeRosko1 = (TableRow) findViewById(R.id.barcodeRosko1);
			barcodeRosko1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setBackgroundColor(grigio);
					barcode();
				}
			});
			messaggioSaff = (TableRow) findViewById(R.id.imageButtonStaff2);
			messaggioSaff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setBackgroundColor(grigio);
					Intent intent = new Intent(Home.this, MessaggiNew.class);
					startActivity(intent);
				}
				
			});
			presenze_automezz = (TableRow) findViewById(R.id.imageButtonStaff);
			
			presenze_automezz.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setBackgroundColor(grigio);
					Intent intent = new Intent(Home.this, PresenzeAutomezzoActivity.class);
					startActivity(intent);
				}
			});
			soloPresenza = (TableRow) findViewById(R.id.soloPresenza);
			soloPresenza.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A fresh company lookup on each tap; without a company id the user is told to
					// run the data update first.
					Azienda azienda  = new DBAzienda(Home.this).selectAzienda();
					if(azienda!=null && azienda.getId()!=null){
						Intent intent = new Intent(Home.this, PresenzaList.class);
						startActivity(intent);
					}else{
						Toast.makeText(Home.this, "Effettuare l'aggiornamento dati", Toast.LENGTH_LONG).show();
					}
				}
			});

			guida = (TableRow) findViewById(R.id.guidaTR);
			guida.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The guide needs a connection, so offline taps only show a toast.
					if(!isOnline()){
						Toast.makeText(Home.this, "Connessione a internet richiesta", Toast.LENGTH_LONG).show();
						return;
					}
					
					Intent intent = new Intent(Home.this, GuidaActivity.class);
					startActivity(intent);
				}
			});
			pestDetectionTR = (TableRow) findViewById(R.id.pestDetectionTR);
			pestDetectionTR.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(Home.this, CameraActivity.class);
					intent.putExtra("pestDetection", true);
			        startActivityForResult(intent,pestDetCode);
				
				}
			});
			schede = (TableRow) findViewById(R.id.schedets);
			schede.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setBackgroundColor(grigio);
					Intent intent = new Intent(Home.this, ProdottiList.class);
					startActivityForResult(intent,ACTIVITY_LISTACLIENTI);
				}
			});
			
			nfc_test = (TableRow) findViewById(R.id.nfc_test);
			cat = (TableRow) findViewById(R.id.cat);
			// The extra row is shown and bound only for the exact username "disinfesta", after
			// lowercasing.
			if(pref.getString("username", "").toLowerCase().equals("disinfesta")){
				cat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Home.this, StartWebViewCat.class);
						startActivity(intent);
					}
				});
				cat.setVisibility(View.VISIBLE);
				
			}
			natale = (TableRow) findViewById(R.id.natale);
			// The seasonal row is shown only inside the isNatale window.
			if(isNatale()){
				natale.setVisibility(View.VISIBLE);
				
			}
			imageButtonScegliAutomezzo = (TableRow) findViewById(R.id.imageButtonScegliAutomezzo);
			imageButtonScegliAutomezzo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Home.this, ConfiguraAutomezzoActivity.class);
					intent.putExtra("return", true);
					Home.this.startActivity(intent);
				}
			});
			utilitaTR = (TableRow) findViewById(R.id.utilitaTR);
			// Builds the utilities dialog anew on each tap; the chosen entry goes to utilita and
			// the stored dialog is dismissed.
			utilitaTR.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					View innerView = creaDialog(R.layout.menu_custom_mtt);
					
					final List<CustomMenuEntry> listaMenu = new ArrayList<>();
			    	
					listaMenu.add(new CustomMenuEntry(UTILITA_CONTRATTI, getResources().getString(R.string.clienti)+"/"+getResources().getString(R.string.contratti), R.drawable.question_mark, null, null));
					listaMenu.add(new CustomMenuEntry(UTILITA_MOVIMENTAZIONI,  getResources().getString(R.string.movimentazione), R.drawable.magazzino, null, null));
					listaMenu.add(new CustomMenuEntry(UTILITA_SOPRALLUOGHI, getResources().getString(R.string.sopralluogo),	R.drawable.editvisita, null, null));
					listaMenu.add(new CustomMenuEntry(UTILITA_INVIA_ALLEGATI, getResources().getString(R.string.invia_allegati), R.drawable.riepilogo_bar, null, null));
				
					CustomMenuAdapter customAdapter = new CustomMenuAdapter(Home.this, R.layout.menu_custom_mtt, listaMenu);

					
			    	
				
			    	ListView list_view = (ListView) innerView.findViewById(R.id.menu_custom_list_view);

			    	
			    	list_view.setAdapter(customAdapter);
					list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> av, View v, int position, long id) {
							utilita(listaMenu.get(position));
							getAlertDialogMenu().dismiss();
						}
					});
					setAlertDialogMenu(getMenuDialogBuilder().create());
					getAlertDialogMenu().show();
				}
			});
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Movements open the native MovMagazzino screen. The other handled ids open
     * WebViewLoginGenerico with the page name in the "pagina" extra, and unknown ids do nothing.
     */
    public void utilita(CustomMenuEntry e){

        switch (e.getIdVoce().intValue()) {

			case UTILITA_MOVIMENTAZIONI:
				Intent mov= new Intent (this, MovMagazzino.class);
				startActivity(mov);
				break;
		case UTILITA_CONTRATTI:

			Intent intent = new Intent(Home.this, WebViewLoginGenerico.class);
			intent.putExtra("pagina", "ContrattoListMobile.seam");
			startActivity(intent);
			break;
		case UTILITA_SOPRALLUOGHI:
			Intent intent2= new Intent(Home.this, WebViewLoginGenerico.class);
			intent2.putExtra("pagina", "ByronCheckListMobile.seam");
			startActivity(intent2);

			break;
		case UTILITA_PLANIMETRIE:
			Intent intent3= new Intent(Home.this, WebViewLoginGenerico.class);
			intent3.putExtra("pagina", "planimetrie_da_mobile.seam");
			startActivity(intent3);

			break;
				case UTILITA_INVIA_ALLEGATI:
					Intent intentAlleg= new Intent(Home.this, WebViewLoginGenerico.class);
					intentAlleg.putExtra("pagina", "allegati_presenze_mobile.seam");
					startActivity(intentAlleg);

					break;
		default:
			break;

		}

}
	/**
	 * Makes a menu title white by spanning a colour over its whole text.
	 */
	private void aggiustaMenuItem(MenuItem menuItem) {
		SpannableString s = new SpannableString(menuItem.getTitle());
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
		menuItem.setTitle(s);
	}
	/**
	 * Adds no items to the platform menu. Instead it builds the custom list, routes item clicks to
	 * onMenuItemSelected(CustomMenuEntry) and stores the dialog with setAlertDialogMenu without
	 * showing it; returning true lets the menu be displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
		
        View innerView = creaDialog(R.layout.menu_custom_mtt);
    	
		final List<CustomMenuEntry> listaMenu = new ArrayList<>();
		listaMenu.add(new CustomMenuEntry(BARCODE, getResources().getString(R.string.barcode), R.drawable.barcode, null, null));
		listaMenu.add(new CustomMenuEntry(CONFIGURA, getResources().getString(R.string.configura), R.drawable.settings, null, null));
		listaMenu.add(new CustomMenuEntry(AGGIORNA, getResources().getString(R.string.aggiorna), R.drawable.ricevi, null, null));
		listaMenu.add(new CustomMenuEntry(TRASMETTI, getResources().getString(R.string.trasmetti), R.drawable.trasmetti, null, null));
		listaMenu.add(new CustomMenuEntry(PRIVACY, getResources().getString(R.string.privacy), null, null, null));
		listaMenu.add(new CustomMenuEntry(EXIT, getResources().getString(R.string.esci), R.drawable.exit, null, null));
		CustomMenuAdapter customAdapter = new CustomMenuAdapter(this, R.layout.menu_custom_mtt, listaMenu);

		getLayoutInflater();
    	ListView list_view = (ListView) innerView.findViewById(R.id.menu_custom_list_view);

    	
    	list_view.setAdapter(customAdapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> av, View v, int position, long id) {
				onMenuItemSelected(listaMenu.get(position));
				getAlertDialogMenu().dismiss();
			}
		});
		setAlertDialogMenu(getMenuDialogBuilder().create());
		
		return true;
	}
	
    /**
     * Dispatches an entry of the custom dialog by its id; ids not listed here are ignored.
     */
    public void onMenuItemSelected(CustomMenuEntry e) {
      switch (e.getIdVoce().intValue()) {
      case BARCODE:
          barcode();
          break;
	case PRIVACY:
		privacy();
		break;
      case TRASMETTI:
          trasmetti();
          return;
      case CONFIGURA:
          configura();
          return ;
      case AGGIORNA:
    	  aggiorna();
          return ;
      case EXIT:
    	  esci();
          return;
      }
	}

	/**
	 * Same dispatch for platform menu items. BARCODE and PRIVACY break out of the switch, so they
	 * also reach the superclass, while the other cases return true.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case BARCODE:
            barcode();
            break;
		case PRIVACY:
			privacy();
			break;
        case TRASMETTI:
            trasmetti();
            return true;
        case CONFIGURA:
            configura();
            return true;
        case AGGIORNA:
      	  aggiorna();
            return true;
        case EXIT:
      	  esci();
            return true;
		}

		return super.onMenuItemSelected(featureId, item);
    
	}

	/**
	 * Opens the privacy policy page in an external viewer through ACTION_VIEW.
	 */
	private void privacy() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example/privacy-policy/")));
	}
	/**
	 * Returns without a message when PermessiUtil reports location permission missing; otherwise
	 * QrScanner's result comes back under ACTIVITY_BARCODE.
	 */
	private void barcode() {	
		if (!PermessiUtil.permessiPosizioneConcessi(this)) return;
        try {
    		startActivityForResult(new Intent(this, QrScanner.class),ACTIVITY_BARCODE);
           
          } catch (Exception anfe) {
        	  getResources().getString(R.string.barcode_scanner);
          }	
	}
	/**
	 * Putting null removes the password key, and commit writes it synchronously before the login
	 * screen starts and this activity finishes.
	 */
	private void esci() {
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("password",null );
		edit.commit();
		
		Intent intent = new Intent(this, LoginActivity.class);
		
		startActivity(intent);
		finish();
	}
	/**
	 * Counts visits with no trasmesso value that have both a site id and a client id. If there are
	 * any, it asks whether to transmit first: OK sets aggiornaPostTrasmetti and runs trasmetti,
	 * and NO cancels the update. Otherwise it starts UpdateActivity with the previous lastUpdate
	 * and stores the current time as the new one before the update runs. Example: stored 1000 and
	 * now 5000 means the intent carries 1000 and the preference becomes 5000.
	 */
	private void aggiorna() {
        final AlertDialog deleteAlert = new AlertDialog.Builder(this).create();
        deleteAlert.setTitle(getResources().getString(R.string.trasmetti_visita));
        
        
        LinkedList<Visita> visiteDaTrasmettere = dbVisite.selectDaTrasmettere(true);
        int size=0;
        new DbSiti(this);
        for (Visita v : visiteDaTrasmettere) {
        	Log.e("DEBUG", v.getId() +" "+v.getTrasmesso()  +" " + (v.getSito()!=null?v.getSito().getId():""));
        	if( v.getTrasmesso()==null && (v.getSito()!=null && v.getSito().getId()!=null) && (v.getClienteFornitore()!=null && v.getClienteFornitore().getId()!=null) ){
        		Log.e("DEBUG", "Visita id " + v.getId()+" bloccata");
        		size++;
        	}
		}
		if(size>0){
        	// Picks the singular or the plural text, the plural one formatted with the count.
        	deleteAlert.setMessage((size==1?this.getResources().getString(R.string.alert_visita_nn_trasmessa)+"\n":this.getResources().getString(R.string.alert_visita_nn_trasmessa1, size)+"\n")+getResources().getString(R.string.alert_visita_nn_trasmessa2)+"\nVuoi trasmettere le visite prima di aggiornare?");
    		deleteAlert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				aggiornaPostTrasmetti = true;
    				trasmetti();
    				
    				
    			}
    		});
    		deleteAlert.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				deleteAlert.dismiss();
    				
    			}
    		});
    		deleteAlert.show();
		}else{
			DBClienti dbCliente = new DBClienti(this);
			LinkedList<ClienteFornitore> clienti = dbCliente.selectAll();
			// An empty clients table resets lastUpdate to -1, so the launch below sends -1.
			if(clienti.isEmpty()){
				SharedPreferences.Editor edit = pref.edit();
				edit.putLong("lastUpdate", -1l);
				edit.commit();
				UtilsLastUp.salvaMultiAccount(getApplicationContext());
			}
					
					Long l = pref.getLong("lastUpdate", -1l);
					Log.e("DATA", "INVIO DATA " + l);
					Intent intent = new Intent(this, UpdateActivity.class);
					intent.putExtra("trasmetti", false);
					intent.putExtra("lastUpdate", l);
					lastUpdateTimeStamp = new Date().getTime();
					Log.e("DATA", "" + l);
					Log.e("DATA", "ENTRO ACTIVITY RESULT CON DATA E SALVO " + l);
					
					SharedPreferences.Editor edit = pref.edit();
					edit.putLong("lastUpdate", lastUpdateTimeStamp);
					edit.commit();
					UtilsLastUp.salvaMultiAccount(getApplicationContext());
					startActivityForResult(intent,ACTIVITY_AGGIORNA);

					
			
		}
	}
	/**
	 * Closes open visits and starts UpdateActivity in transmit mode. With warnings disabled or no
	 * open visits it does this at once, without a lastUpdate extra. Otherwise it asks first, and
	 * the confirmed path also sends lastUpdate. If the user answers no after choosing
	 * transmit-first in aggiorna, aggiornaPostTrasmetti stays true and the next onResume runs
	 * aggiorna.
	 */
	private void trasmetti() {
		final AlertDialog deleteAlert = new AlertDialog.Builder(this).create();
        deleteAlert.setTitle(getResources().getString(R.string.trasmetti_visita));
		LinkedList<Visita> nonChiuse = dbVisite.selectNonChiuse();
		if (pref.getBoolean("disattivaAvvisi", false) || nonChiuse.size() <= 0) {
			// Each visit is closed, has trasmesso cleared and is written back, so it counts as
			// pending transmission.
			for (Visita visita : nonChiuse) {
				visita.chiudiVisitaManutenzione();
				visita.setTrasmesso(null);
				dbVisite.insert(visita);
			}
			Intent intent = new Intent(this, UpdateActivity.class);
			intent.putExtra("trasmetti", true);
			startActivityForResult(intent, ACTIVITY_TRASMETTI);
			return;
		} else if (nonChiuse.size() > 0) {
			String s2 = (nonChiuse.size() == 1 ? this.getResources().getString(R.string.alert_visita_nn_chiusa) + "\n" : this
					.getResources().getString(R.string.alert_visita_nn_chiusa1, nonChiuse.size()) + "\n");
			// The message names the client and site of the first open visit, which must both be
			// non-null.
			String s3 = getResources().getString(R.string.cliente) + " "
					+ nonChiuse.get(0).getClienteFornitore().getRagione_sociale() + " "
					+ getResources().getString(R.string.sito) + " "
					+ nonChiuse.get(0).getSito().getDescrizione() + "\n";
			deleteAlert.setMessage(s2 + s3 + this.getResources().getString(R.string.alert_visita_nn_chiusa3));
			deleteAlert.setButton(AlertDialog.BUTTON_POSITIVE,
					getResources().getString(R.string.si),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Open visits are queried again at click time, so visits that changed
							// while the dialog was open are included.
							LinkedList<Visita> nonChiuse = dbVisite.selectNonChiuse();
							for (Visita visita : nonChiuse) {
								visita.chiudiVisitaManutenzione();
								visita.setTrasmesso(null);
								dbVisite.insert(visita);
							}
							Long l = pref.getLong("lastUpdate", -1l);
							Intent intent = new Intent(Home.this, UpdateActivity.class);
							intent.putExtra("trasmetti", true);
							intent.putExtra("lastUpdate", l);
							startActivityForResult(intent, ACTIVITY_TRASMETTI);

						}

					});
			deleteAlert.setButton(AlertDialog.BUTTON_NEGATIVE,
					getResources().getString(R.string.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
		
			deleteAlert.show();

		}
	}
	/**
	 * On return, onActivityResult calls changeLanguage to apply a locale the user may have
	 * changed.
	 */
	private void configura() {
			Intent intent = new Intent(this, ConfiguraActivity.class);
			startActivityForResult(intent, ACTIVITY_CONFIGURA);
	}
	/**
	 * Update and transmit results need no work here, because the follow-up happens in onResume. A
	 * barcode result with no intent, as when the scan is cancelled, returns early. A valid scan is
	 * normalised by BarcodeUtils and resolved by startFromarcode. A pest-detection result path is
	 * turned into a File for AsyncPestDet.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.e("DEBUG", "ACTIVITY RESULT " + requestCode + " " + resultCode);
		if(requestCode == ACTIVITY_CONFIGURA){
			changeLanguage();
		}else if(requestCode == 1012){
			finishActivity(1012);
			
		}else if(requestCode == ACTIVITY_AGGIORNA || requestCode == ACTIVITY_TRASMETTI){
			
		}else if(requestCode == ACTIVITY_BARCODE){
			Log.e("DEBUG", "LEGGO DATA CAAAAAAA" + intent);
			if(intent == null){
				return;
			}
			for (String string : intent.getExtras().keySet()) {
				Log.e("DEBUG", string);
				
			}
			String contents = intent.getStringExtra("SCAN_RESULT");
            String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
            String barcode = BarcodeUtils.parserizzaBarcode(contents);
			startFromarcode(barcode);
            Log.d("barcode", barcode +"\n"+format);
		}else if(requestCode == pestDetCode){
			if(intent == null){
				return;
			}
			String result = intent.getStringExtra("result");
			File resultFile = new File(result);
			new AsyncPestDet(this).execute(new File[]{resultFile});
		}
	}
	

	/**
	 * Opens the detection result screen with the photo file and the response text as extras.
	 */
	public void apriInfestante(File resultFile, String testoRisposta) {
		Intent intent = new Intent(this, InfestanteRilevato.class);
		intent.putExtra("foto", resultFile);
		intent.putExtra("testo", testoRisposta);
		startActivity(intent);
		
	}
	/**
	 * The stored locale is compared with the current display language name and also used as the
	 * key into ByronMobile.locale, so both must use the same naming. On a mismatch it sets the
	 * default and configuration locale, then restarts this activity with its own intent and no
	 * animation.
	 */
	private void changeLanguage() {
		try {
			pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			Configuration config = getBaseContext().getResources().getConfiguration();
			String languageToLoad = pref.getString("locale",null);
			if(languageToLoad!=null && !"".equals(languageToLoad) &&  !config.locale.getDisplayLanguage().equals(languageToLoad)){
				Locale language = new Locale(ByronMobile.locale.get(languageToLoad));
				Locale.setDefault(language);
				config.locale = language;
				getBaseContext().getResources().updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());
				Intent refresh = getIntent();
				overridePendingTransition(0, 0);
				refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				finish();
				overridePendingTransition(0, 0);
				startActivity(refresh);
			
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
/**
 * Resolves a scanned code in order of priority: sector, then site, then equipment, each accepted
 * only when Barcode.verificaBarCode passes. A sector leads to its site and a site to its client,
 * and each match opens VistaActivity with the client id, site and site id; equipment also passes
 * itself and the barcode. Missing location permission returns silently, and no match shows a short
 * toast.
 */
private void startFromarcode(String barcode) {
	DbSettori dbSettori = new DbSettori(this);
	DbSiti siti = new DbSiti(this);
	DbDotazioneBeneClienteSito dotazioneDb = new DbDotazioneBeneClienteSito(this);
	Settore settore = dbSettori.selectByBarCode(barcode);
	Sito sito = siti.selectByBarCode(barcode);
	DotazioneBeneClienteSito dotazione = dotazioneDb.selectByBarCode(barcode);
	if (settore != null && Barcode.verificaBarCode(barcode)) {
		Settore settoreAttuale = dbSettori.selectById(settore.getId());
		Sito pest = siti.selectById(settoreAttuale.getSitoId());
		ClienteFornitore clienteSelezionato = db.selectById(pest.getClienteId());

		if (!PermessiUtil.permessiPosizioneConcessi(this)) return;
		Intent intent = new Intent(this, VistaActivity.class);
		intent.putExtra("selezionato", clienteSelezionato.getId());
		intent.putExtra("sito",  pest);

		intent.putExtra("sitoId", pest.getId());
		startActivity(intent);
	} else if (sito != null && Barcode.verificaBarCode(barcode)) {
		Sito pest = siti.selectById(sito.getId());
		ClienteFornitore clienteSelezionato = db.selectById(pest.getClienteId());

		if (!PermessiUtil.permessiPosizioneConcessi(this)) return;
		Intent intent = new Intent(this, VistaActivity.class);
		intent.putExtra("selezionato", clienteSelezionato.getId());
		intent.putExtra("sito",  pest);

		intent.putExtra("sitoId", pest.getId());
		startActivity(intent);
	} else if (dotazione != null && Barcode.verificaBarCode(barcode)) {
		Sito pest = new DbSiti(this).selectById(dotazione.getSitoId());
		ClienteFornitore clienteSelezionato = db.selectById(pest.getClienteId());

		if (!PermessiUtil.permessiPosizioneConcessi(this)) return;
		Intent intent = new Intent(this, VistaActivity.class);
		intent.putExtra("selezionato", clienteSelezionato.getId());
		intent.putExtra("sito", pest);
		intent.putExtra("sitoId", pest.getId());
		intent.putExtra("attrezzatura", dotazione);
		intent.putExtra("barcode", barcode);
		startActivity(intent);
	} else {
		Toast.makeText(
				this,
				"Barcode " + translate(R.string.nonriconosciuto), Toast.LENGTH_SHORT).show();
	}
}

    /**
     * Opens the sensor screen with the alarm list text and the barcode as extras.
     */
    public void avviaActivitySensore(String inviaPulsanteAlarm, String barcode){
        Intent intent=new Intent(Home.this, Sensore.class);
        intent.putExtra("listaAlarm", inviaPulsanteAlarm);
        intent.putExtra("barcode", barcode);
        startActivity(intent);
    }

public void creaToast(String mess, int d){
	Toast.makeText(this, mess, d).show();
}
/**
 * Shorthand that shows a long toast.
 */
public void creaToast(String mess){
	 creaToast(mess, Toast.LENGTH_LONG);
}
/**
 * Calendar months are zero-based, so 11 is December and 0 is January; the window runs from 8
 * December to 6 January in the device's time zone. Example: 7 December gives false, 8 December
 * gives true, 6 January gives true and 7 January gives false.
 */
public Boolean isNatale() {
	Calendar c = Calendar.getInstance();
	int month = c.get(Calendar.MONTH);
	int day = c.get(Calendar.DAY_OF_MONTH);
	if ((month == 11 && day > 7) || (month == 0 && day < 7)) {
		return true;
	} else {
		return false;
	}
}
	/**
	 * Dialog that cannot be cancelled and has a single "ok" button, which opens MessaggiActivity.
	 */
	private void buildAlertNewMessage() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				translate(R.string.newsms))
				.setCancelable(false)
				.setNegativeButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(Home.this, MessaggiActivity.class));
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}
	public void onClick(int which) {
	}

	public Long getLastUpdateTimeStamp() {
		return lastUpdateTimeStamp;
	}

	public void setLastUpdateTimeStamp(Long lastUpdateTimeStamp) {
		this.lastUpdateTimeStamp = lastUpdateTimeStamp;
	}
	/**
	 * Builds the latest-version URL the same way as the other server calls and passes it to
	 * OpenFileHtml.openTextPlain together with this activity as the BoxFromThread; it skips the
	 * call when offline, and errors are only printed.
	 */
	public void checkVersione() {
		try {
			if(!isOnline()){
				return;
			}
			String ip = pref.getString("ip", "server.example");
			String porta  =pref.getString("porta", "443");
			pref.getString("username","").toLowerCase();
			pref.getString("password", "");
			if(porta.trim().equals("443")){
				prot="https";
			}else{
				prot="http";
			}
			
			URL url = new URL(prot+"://"+ip+":"+porta+"/ByronWeb/seam/resource/rest/bene/latestVersionAndroid");
			OpenFileHtml.openTextPlain(url.toString(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Keeps only the digits of the local version name and compares them with the server number
	 * after adding 4. Example: "2.3.15" becomes 2315, and 2319 < 2320, so a server value of 2320
	 * shows the alert while 2319 does not. A non-numeric value on either side throws, is printed,
	 * and shows nothing.
	 */
	@Override
	public void apriBox(String version) {
		try {
	    	Log.e("DEBUG", "ENTRO DENTRO APRI BOX");
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Log.e("DEBUG", versionName);
			String ver = versionName.replaceAll("[^0-9]", "");
			int versionInt = Integer.parseInt(ver);
			int versioneParse = Integer.parseInt(version);

			// the update warning appears only when the server is more than 4 versions ahead
			versionInt = versionInt + 4;
			
			Log.e("DEBUG", "Versione locale " + versionInt + " versione server " + versioneParse);

			if(versionInt<versioneParse){
				 
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						getResources().getString(R.string.aggiornaApp))
						.setCancelable(false)
						.setNegativeButton("ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								 
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				
				
			}
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public Boolean getAggiornaPostTrasmetti() {
		return aggiornaPostTrasmetti;
	}
	public void setAggiornaPostTrasmetti(Boolean aggiornaPostTrasmetti) {
		this.aggiornaPostTrasmetti = aggiornaPostTrasmetti;
	}

	/**
	 * Supplies the activity that BoxFromThread users need for dialogs and context.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}
	@Override
	public void onProviderInstalled() {
		
	
	}
	/**
	 * For a user-resolvable error it shows the Play services error dialog, and cancelling that
	 * dialog leads to onProviderInstallerNotAvailable; any other error goes there directly, and
	 * that method is empty.
	 */
	@Override
	public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		if (availability.isUserResolvableError(errorCode)) {
			// Recoverable error. Show a dialog prompting the user to
			// install/update/enable Google Play services.
			availability.showErrorDialogFragment(
					this,
					errorCode,
					55,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							onProviderInstallerNotAvailable();
						}
					});
		} else {
			// Google Play services is not available.
			onProviderInstallerNotAvailable();
		}
	
	}
	private void onProviderInstallerNotAvailable() {
		
	}
	/**
	 * Gives outside code the pest detection row, which onCreate makes visible for demo users.
	 */
	public TableRow getPestDetectionTR() {
		return pestDetectionTR;
	}
	public void setPestDetectionTR(TableRow pestDetectionTR) {
		this.pestDetectionTR = pestDetectionTR;
	}

	@Override
	public void onClick(View view) {
		
	}
}
