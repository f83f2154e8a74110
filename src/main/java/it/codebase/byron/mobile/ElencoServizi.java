/*
 * Shows the scheduled services stored on the device for a chosen date range and lets the user
 * start work on one of them. onCreate wires the date buttons, filter tabs and search button to
 * showDate, which queries the local tables and rebuilds the list. When the device is online and
 * the auto-update preference is set, it first starts a background download that rewrites clients,
 * sites, services, sectors and lookup tables. A row click stores the selected service and its site
 * and opens the icon menu. The visit entries of that menu can first refresh the site's data
 * through checkDotazioni on a worker thread. The worker then posts a code to the handler, which
 * calls the matching visit-creation method on the main thread.
 */
package it.codebase.byron.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import it.codebase.byron.mobile.database.DBAttProdotto;
import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DBAzioni;
import it.codebase.byron.mobile.database.DBAzioniCombinate;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DBDipendenti;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbAutomezzo;
import it.codebase.byron.mobile.database.DbAzioniObbligatorie;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbDotazioneServiziClienteSito;
import it.codebase.byron.mobile.database.DbInfestantiTarget;
import it.codebase.byron.mobile.database.DbIva;
import it.codebase.byron.mobile.database.DbMagazzino;
import it.codebase.byron.mobile.database.DbProdotti;
import it.codebase.byron.mobile.database.DbProofing;
import it.codebase.byron.mobile.database.DbServizi;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.database.DbSistema;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.database.DbTipoInfestanteClasse;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.database.OpenHelper;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.Automezzo;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.AzioneCombinata;
import it.codebase.byron.mobile.entity.AzioneObbligatoria;
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.Dipendente;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.DotazioneServizioClienteSito;
import it.codebase.byron.mobile.entity.InfestantiTarget;
import it.codebase.byron.mobile.entity.Iva;
import it.codebase.byron.mobile.entity.Magazzino;
import it.codebase.byron.mobile.entity.MisureRatProofing;
import it.codebase.byron.mobile.entity.Prodotto;
import it.codebase.byron.mobile.entity.Servizio;
import it.codebase.byron.mobile.entity.Settore;
import it.codebase.byron.mobile.entity.Sistema;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.entity.SyncHelperBean;
import it.codebase.byron.mobile.entity.TipoInfestanteClasse;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.util.ConnectionHelper;
import it.codebase.byron.mobile.util.OrdinaDotazioni;
import it.codebase.byron.mobile.util.OrdinaDotazioniPerPeso;
import it.codebase.byron.mobile.util.OrdinaDotazioniServizioClienteSitoPerOrario;
import it.codebase.byron.mobile.util.PermessiUtil;
import it.codebase.byron.mobile.util.UtilsDevice;
import it.codebase.byron.mobile.util.UtilsLastUp;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Acts as the icon menu's listener through onClick(int) and as a dialog button listener through
 * onClick(DialogInterface, int). creaVisitaAll uses the second one for its "Unisci" and "SI"
 * buttons, so pressing either opens the selected service through apriVisita.
 */
public class ElencoServizi extends Activity implements IconContextMenu.IconContextMenuOnClickListener,
		DialogInterface.OnClickListener {

	/**
	 * The id given to showDialog when a row is clicked. onCreateDialog builds the icon menu for
	 * this id, and the menu itself is constructed with the same value in onCreate.
	 */
	private static final int CONTEXT_MENU_ID = 1;
	/**
	 * Start of the listed range, initialised to the current time in onCreate. creaVisitaAll also
	 * uses its date to look for visits already made at the clicked site.
	 */
	private Calendar selezione;
	/**
	 * End of the listed range. sumCal keeps the start from moving past this value.
	 */
	private Calendar selezioneFine;

	/**
	 * Formats both date labels as day/month/year. The same pattern is used for the date text on
	 * each list row.
	 */
	DateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);

	/**
	 * prev and next shift the start date by one day. prev2 and next2 shift the end date by one
	 * day. prevM moves the start back one month, and nextM moves the end forward one month.
	 */
	Button prev = null;
	Button next = null;
	Button prev2 = null;
	Button next2 = null;
	Button prevM = null;
	Button nextM = null;
	TextView dataselezionata = null;
	TextView dataselezionataFine = null;

	/**
	 * The "MyPrefsFile" preferences. Several methods reload them before reading connection
	 * settings, the username or flags.
	 */
	private SharedPreferences pref;

	private DBClienti dbClienti;
	private DbSiti dbSiti;
	private DbVisite dbVisite;

	/**
	 * The site of the last row the user clicked. creaVisitaAll reads its id, so that method relies
	 * on a row click having happened first.
	 */
	private Sito sitoCliccato;
	/**
	 * The list container. showDate empties it and then adds one row per displayed service.
	 */
	private LinearLayout ln;
	/**
	 * The service of the last clicked row, reloaded from the database by the row's view id. The
	 * menu handlers, apriVisita, creaVisitaSopralluogo and the "Crea Nuova" button all read its
	 * site id and id, so none of them can run before a row is clicked.
	 */
	DotazioneServizioClienteSito dotazioneServizioClienteSitoSel;
	private DbDotazioneServiziClienteSito dbDotazioneServizioClienteSito;
	/**
	 * The icon menu dialog that onCreateDialog stores here. The row click handler sets its title
	 * and listeners inside a try, so the step is skipped while the dialog has not been created
	 * yet.
	 */
	Dialog dialog;
	private DbServizi servizoDB;

	/**
	 * The scheme used to build server URLs. Both download threads switch it to "https" when the
	 * configured port is "443", and nothing here sets it back to "http" afterwards.
	 */
	private String prot = "http";

	/**
	 * Queried by showDate for the services in the range. checkInterventi uses its own local helper
	 * of the same name instead.
	 */
	private DbDotazioneServiziClienteSito dbDot;
	/**
	 * The three filter tabs. Clicking one sets the matching flag among pers_bool, svolt_bool and
	 * az_bool and redraws the list.
	 */
	TextView personali;
	TextView svolti;
	TextView aziendali;

	private Button bottoneCerca;

	/**
	 * Item ids of the icon menu, handled in onClick(int). They are separate from the small codes
	 * that the worker threads post to the handler.
	 */
	private static final int NUOVO_SOPRALLUOGO = 100000;
	private static final int NUOVA_VISITA = 1;
	private static final int NAVIGA = 100001;
	private static final int ISTRUZIONI_OPERATIVE = 100002;

	/**
	 * The text filter for showDate. Null means no filter. The search dialog sets or clears it, and
	 * every date change in sumCal clears it.
	 */
	private String cercaString;

	/**
	 * Created as a field, so it runs on the main thread. The worker threads post codes to it: -1
	 * redraws the list, 1 opens a survey visit, 2 opens the selected service, and 3 starts the
	 * visit-creation dialog. Any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1)
				showDate();
			else if(msg.what == 1){
				creaVisitaSopralluogo();
			}else if(msg.what == 2){
				apriVisita();
			}else if(msg.what == 3){
				creaVisitaAll();
			}
		}
	};

	/**
	 * Built once in onCreate with four entries (new visit, survey, navigation and site
	 * instructions). Its clicks come back through onClick(int).
	 */
	IconContextMenu iconContextMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elenco_servizi);

		// The database helpers below are created before the first showDate call. Both showDate and
		// the row click handler depend on them.
		dbDot = new DbDotazioneServiziClienteSito(this);
		servizoDB = new DbServizi(this);
		dbSiti = new DbSiti(this);
		dbClienti = new DBClienti(this);
		// Both ends of the range start at the current moment, so the first list shows today's
		// services.
		selezione = Calendar.getInstance();
		selezione.setTimeInMillis(System.currentTimeMillis());

		selezioneFine = Calendar.getInstance();
		selezioneFine.setTimeInMillis(System.currentTimeMillis());

		dataselezionata = (TextView) findViewById(R.id.dataselezionata);
		dataselezionata.setText(df.format(selezione.getTime()));

		prev = (Button) findViewById(R.id.prec);
		next = (Button) findViewById(R.id.next);
		prevM = (Button) findViewById(R.id.prevM);
		nextM = (Button) findViewById(R.id.nextM);
		prev2 = (Button) findViewById(R.id.prec2);
		next2 = (Button) findViewById(R.id.next2);

		// Opens the search dialog. Its buttons set or clear cercaString and then redraw.
		bottoneCerca = findViewById(R.id.bottoneCerca);
		bottoneCerca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				apriDialogRicerca();
			}
		});

		dataselezionataFine = (TextView) findViewById(R.id.dataselezionataFine);
		dataselezionataFine.setText(df.format(selezioneFine.getTime()));

		personali = (TextView) findViewById(R.id.personali);
		svolti = (TextView) findViewById(R.id.svolti);
		aziendali = (TextView) findViewById(R.id.aziendali);
		// Highlights the "all" tab at start. All three filter flags start false, and in showDate
		// that case lists the same rows as az_bool set to true.
		aziendali.setBackgroundColor(Color.parseColor("#ebebeb"));

		personali.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				personali();
			}
		});
		svolti.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				svolti();
			}
		});
		aziendali.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aziendali();
			}
		});

		// Each day button passes its own label and calendar to sumCal. The start buttons update
		// dataselezionata and selezione; the end buttons update dataselezionataFine and
		// selezioneFine.
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sumCal(-1, dataselezionata, selezione);
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sumCal(1, dataselezionata, selezione);
			}
		});

		prev2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sumCal(-1, dataselezionataFine, selezioneFine);
			}
		});

		next2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sumCal(1, dataselezionataFine, selezioneFine);
			}
		});

		// Moves the start date one month back, using the overload of sumCal that takes
		// Calendar.MONTH.
		prevM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sumCal(-1, dataselezionata, selezione, Calendar.MONTH);
			}
		});

		// Moves the end date, not the start date, one month forward.
		nextM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sumCal(1, dataselezionataFine, selezioneFine, Calendar.MONTH);
			}
		});

		// The container that showDate fills with the service rows.
		ln = (LinearLayout) findViewById(R.id.scrollViewCiciriddu);

		Resources res = getResources();
		// The menu is created with the same id that showDialog later uses, so onCreateDialog can
		// return it.
		iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);

		iconContextMenu.addItem(res,
				getResources().getString(R.string.nuova_visita),
				R.drawable.occhio64, NUOVA_VISITA);
		iconContextMenu.addItem(res, "Sopralluogo",
				R.drawable.editvisita, NUOVO_SOPRALLUOGO);
		iconContextMenu.addItem(res, "Naviga",
				R.drawable.car, NAVIGA);
		iconContextMenu.addItem(res, "Istruzioni Operative Sito",
				R.drawable.occhio_new_verde, ISTRUZIONI_OPERATIVE);
		// Routes menu item clicks to onClick(int) on this activity.
		iconContextMenu.setOnClickListener(this);
		// Loaded here because checkInterventi reads the auto-update flag from pref before
		// reloading the preferences itself.
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		// May start the background refresh. If it does not, the list is still drawn by onResume.
		checkInterventi();

	}

	/**
	 * Uses reflection to replace null String properties with "". For each public method whose name
	 * starts with "get", getProperty calls it. A null result makes setProperty call the matching
	 * setter with "". For example, getNote() returning null leads to setNote(""). getClass() also
	 * matches the prefix: its result fails the String cast, so getProperty yields null. The lookup
	 * of a setClass(String) method then fails, and the exception is swallowed.
	 */
	private void checkNullValues(Object o) {
		for (Method m : o.getClass().getMethods()) {
			if (m.getName().startsWith("get")) {
				String r = getProperty(m, o);
				if (r == null)
					setProperty(m, o, "");
			}
		}
	}

	/**
	 * Returns the getter's result cast to String. It yields null when m is null, when the call
	 * throws, or when the result is not a String. Callers cannot tell these cases from a property
	 * that is really null.
	 */
	public String getProperty(Method m, Object o) {
		try {
			if (m != null)
				return (String) m.invoke(o);
			else
				return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Builds the setter name by replacing the leading "g" with "s", so getNome becomes setNome. It
	 * looks for that setter with a single String parameter. Any failure, such as no such setter or
	 * a property of another type, ends the call silently.
	 */
	public void setProperty(Method m, Object o, Object prop) {
		try {
			if (m != null)
				o.getClass().getMethod("s" + m.getName().substring(1), String.class).invoke(o, prop);
			else
				return;
		} catch (Exception e) {
			return;
		}
	}

    /**
     * Runs the light download only when a network is active and the auto-update preference is
     * true. Otherwise it returns at once and the list is drawn by onResume alone.
     */
    private void checkInterventi() {
        final boolean autoAggiornamento = pref.getBoolean(ConfiguraActivity.autoAggiornaSp, false);
        if (!isOnline() || !autoAggiornamento)
            return;
        // A modal spinner that the back key cannot close. The worker thread dismisses it at the
        // end, whether the download succeeded or failed.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Aggiornamento...");
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.show();
        // The worker deletes any update.txt left in this folder before it downloads.
        File cacheDir = getApplicationContext().getFilesDir();
        final File byronDirectory = new File(cacheDir, "ByronTMP");
        byronDirectory.mkdirs();
        final File update = new File(byronDirectory, "update.txt");
        final DefaultHttpClient client = new DefaultHttpClient();
        pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // Connection settings from preferences. The password falls back to the "pwdSync" value,
        // and to null when both are missing.
        final String ip = pref.getString("ip", "accesso.portale.example");
        final String porta = pref.getString("porta", "443");
        final String user = pref.getString("username", "");
        final String pw = pref.getString("password", pref.getString("pwdSync", null));
        // The light update time takes precedence. When it is -1, the full-update time is used
        // instead. -1 in both means the device has never synced. That value goes into the URL and
        // also skips the resync POST further down.
        Long lastUp  = pref.getLong("lastUpdateLight", -1l);
        if (lastUp.longValue() == -1) {
            lastUp = pref.getLong("lastUpdate", -1l);
        }
        final Long lastUpdate = lastUp;
        final TelephonyManager tm = (TelephonyManager) getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The device id used both by ConnectionHelper and as a path segment of the download URL.
        final String imei = UtilsDevice.getDeviceId(this);
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try{
                        // Taken before any request, so the stored "lastUpdateLight" marks the
                        // start of this sync rather than its end.
                        long now = System.currentTimeMillis();
                        // The app version suffix sent with the device id, with its dots removed.
                        // For example, versionName "2.5.1" gives "versione251". If the package
                        // lookup fails, the suffix stays empty.
                        String version = "";
                        try {
                            version = "versione"+getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
                            version = version.replace(".","");
                        }catch (Exception e){

                        }
                        Gson gson = new GsonBuilder().create();
                        // The login call returns text. When that text does not contain
                        // "Password-Errata", it is parsed as a JSON list of employees that
                        // replaces the local employee table. Otherwise the table is left
                        // untouched.
                        String i = new ConnectionHelper(ip, porta, user, pw, imei+version, ConnectionHelper.LOGGA_CONNECTION).connect();
                        if (!i.contains("Password-Errata")) {
                            Type listType = new TypeToken<List<Dipendente>>(){}.getType();
                            List<Dipendente> result = (List<Dipendente>) gson.fromJson(i, listType);
                            DBDipendenti dbDip = new DBDipendenti(getApplicationContext());
                            // The old rows are deleted outside the transaction. The inserts that
                            // follow are committed together at
                            // setTransactionSuccessful/endTransaction.
                            dbDip.deleteAll();
                            dbDip.getDb().beginTransaction();
                            for(Dipendente d : result){
                                Log.e("DIP ID ",d.getId()+" "+d.getLogin()+" "+d.getAbilita_estendi_a_tutte_postazioni());
                                // Stored as an integer flag: 1 only when the boolean is true, and
                                // 0 when it is false or null.
                                Integer estendi = (Integer) 0;
                                if (d.getAbilita_estendi_a_tutte_postazioni() != null && d.getAbilita_estendi_a_tutte_postazioni() == true)
                                    estendi = 1;
                                dbDip.insert(d.getId(), d.getNome(), d.getCognome(), d.getPasswordMobile(), d.getIdr(), estendi, "", d.getVisualizza_prezzi(),
                                        d.getBloccaVisualizzazioneRubricaMobile(), d.getBloccaVisualizzazionePresenzeMobile(),
                                        d.getBloccaVisualizzazioneAutomezziMobile(), d.getBloccaVisualizzazioneMessaggiMobile(),
                                        d.getBloccaVisualizzazioneSchedeTecSicMobile(), d.getBloccaVisualizzazioneUtilitaMobile(),
                                        d.getGpsAppObbligatorio(), d.getAttivaTimerConteggioInterventi());
                            }
                            dbDip.getDb().setTransactionSuccessful();
                            dbDip.getDb().endTransaction();
                        }

                        gson = new GsonBuilder().create();
                        if(update.exists())
                            update.delete();
                        // Switches this sync, and later ones in the same activity, to HTTPS when
                        // the port is "443".
                        if(porta.trim().equals("443"))
                            prot = "https";
                        // The request path carries the user, the password, the device id, the last
                        // update time in milliseconds and a trailing 1. A device that has never
                        // synced sends -1 in place of the time.
                        URI url = new URI(prot + "://" + ip + ":" + porta + "/ByronWeb/seam/resource/rest/android/clientiLight2/" + user + "/" + pw + "/" + imei  + "/" + String.valueOf(lastUpdate) + "/1");
                        HttpGet httpGet = new HttpGet(url);
                        // Reads the whole response body into memory and decodes it with the
                        // platform default charset.
                        InputStream content = client.execute(httpGet).getEntity().getContent();
                        String data = new String(IOUtils.toByteArray(content));
                        content.close();
                        Log.e("DEBUG",data);
                        // The response is one Azienda object. It carries the clients with their
                        // sites and services, plus services, vehicles, warehouses and pest
                        // targets, which the steps below store.
                        Azienda a = gson.fromJson(data, Azienda.class);
                        DBClienti dbClienti = new DBClienti(ElencoServizi.this);
                        DbSiti dbSiti = new DbSiti(ElencoServizi.this);
                        DbDotazioneBeneClienteSito dotDb = new DbDotazioneBeneClienteSito(ElencoServizi.this);
                        DbDotazioneServiziClienteSito dbDot = new DbDotazioneServiziClienteSito(ElencoServizi.this);
                        DbSettori dbSettori = new DbSettori(ElencoServizi.this);
                        DbAutomezzo dbAutomezzi = new DbAutomezzo(ElencoServizi.this);
                        DbMagazzino dbMagazzini = new DbMagazzino(ElencoServizi.this);
                        dbVisite = new DbVisite(ElencoServizi.this);

                        DBAzienda dbAz = new DBAzienda(getApplicationContext());
                        DbInfestantiTarget infTdb = new DbInfestantiTarget(ElencoServizi.this);
                        // The previous company row is read before deleteAll, so its vehicle id,
                        // attendance and kilometre values can be copied onto the downloaded row.
                        Azienda old = dbAz.selectAzienda();
                        dbAz.deleteAll();
                        if(old != null)
                            a.setAutomezzoId(old.getAutomezzoId());
                        dbAz.insert(a);
                        // Attendance fields are copied from the old row after the insert and
                        // written with updatePresene. When no old row existed, the resulting
                        // exception is caught and the downloaded values stay.
                        try {
                            a.setPresenza_inizio(old.getPresenza_inizio());
                            a.setPresenza_fine(old.getPresenza_fine());
                            a.setPause(old.getPause());
                            a.setLat_inizio(old.getLat_inizio());
                            a.setLat_fine(old.getLat_fine());
                            a.setLng_inizio(old.getLng_inizio());
                            a.setLng_fine(old.getLng_fine());
                            a.setNotePresenza(old.getNotePresenza());
                            a.setSquadra(old.getSquadra());
                            a.setDesc_lavori(old.getDesc_lavori());
                            dbAz.updatePresene(a);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Keeps the locally entered start and end kilometres. A missing old row
                        // makes this step fail on its own without stopping the sync.
                        try {
                            dbAz.updateKilometriAutomezzo(a.getId(), old.getKilometriiniziali() + "", old.getKilometrifinali() + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Services created on the device whose visit has not been transmitted yet must not be deleted
                        Set<Long> idList = new HashSet<Long>();
                        // Keeps only services created on the device. Each one's visit is looked up
                        // by the visit's id, or by the service id when no visit is attached. A
                        // service is kept only when that visit exists and has no transmission
                        // mark.
                        for (DotazioneServizioClienteSito dot : dbDot.selectAll()) {
                            if (dot.getCreateMobile() == null
                                    || !dot.getCreateMobile())
                                continue;
                            Visita v = null;
                            if (dot.getVisita() != null)
                                v = dbVisite.selectById(dot.getVisita().getId());
                            else
                                v = dbVisite.selectByIdServizio(dot.getId());
                            if (v != null && v.getTrasmesso() == null)
                                idList.add(dot.getId());
                        }
                        // Builds the kept ids into a parenthesised list. For ids 7 and 12 the
                        // string grows to "(7,12," and the last comma is then dropped, giving
                        // "(7,12)". With no ids it stays "". The order of the ids follows the
                        // HashSet.
                        String service = "";
                        if (!idList.isEmpty()) {
                            service += "(";
                            for (Long l : idList)
                                service += l + ",";
                            service = service.substring(0, service.length() - 1)
                                    + ")";
                        }

                        // Collects the site ids that appear in the pest targets. The set means
                        // each site is cleared once, even when it has several targets.
                        Set<Long> idListSito = new HashSet<Long>();
                        for (InfestantiTarget infTarget : a.getInfestantiTarget()) {
                            idListSito.add(infTarget.getSitoId());
                        }
                        // All old targets of those sites are deleted in one transaction. The
                        // downloaded targets are inserted in a second transaction.
                        infTdb.getDb().beginTransaction();
                        for (Long idSito : idListSito) {
                            infTdb.deleteBySitoId(idSito);
                        }
                        infTdb.getDb().setTransactionSuccessful();
                        infTdb.getDb().endTransaction();
                        infTdb.getDb().beginTransaction();
                        for (InfestantiTarget infTarget : a.getInfestantiTarget()) {
                            Log.e("DEBUG",
                                    "INSERISCO " + infTarget.getProblemaChiamata() + " "
                                            + infTarget.getSitoId());
                            infTdb.insert(infTarget.getProblemaChiamata(),
                                    infTarget.getSitoId());
                        }
                        infTdb.getDb().setTransactionSuccessful();
                        infTdb.getDb().endTransaction();
                        // First pass over the downloaded clients: it removes local copies of
                        // clients already present. The second pass below inserts them again from
                        // the download.
                        dbClienti.getDb().beginTransaction();
                        for (ClienteFornitore c : a.getClienti()) {
                            Log.e("DEBUG", "CICLO CLIENTE 0 " + c.getRagione_sociale());

                            // A local client counts as present when the returned object has a
                            // non-null id.
                            ClienteFornitore c2 = dbClienti.selectById(c
                                    .getId());
                            if (c2.getId() != null) {
                                c2.setSiti(dbSiti.selectByClienteId(c.getId()));
                                dbSiti.getDb().beginTransaction();
                                for (Sito s : c2.getSiti()) {
                                    // Only local sites found in the downloaded list (matched with
                                    // Sito.equals) are cleared and deleted. Local sites that the
                                    // download does not mention stay in place.
                                    if (c.getSiti().contains(s)) {
                                        dbDot.getDb().beginTransaction();
                                        // The sectors are read before the site's rows are deleted,
                                        // so their ids are still available for deleteBySettoreId.
                                        LinkedList<Settore> settori = dbSettori
                                                .selectBySitoId(s.getId());
                                        Log.e("DEBUG", "NON CANCELLO "
                                                + service);
                                        // Deletes the site's services and passes the id list built
                                        // above. That list holds services created on the device
                                        // whose visit has not been transmitted.
                                        dbDot.deleteBySitoId(s.getId(), service);
                                        dbDot.getDb()
                                                .setTransactionSuccessful();
                                        dbDot.getDb().endTransaction();
                                        dbSettori.getDb().beginTransaction();
                                        // Each sector is removed by id, then any remaining sectors
                                        // are removed by site id, and finally the site row itself
                                        // is deleted.
                                        for (Settore settore : settori) {
                                            dbSettori.deleteBySettoreId(settore
                                                    .getId());
                                        }
                                        dbSettori.deleteBySitoId(s.getId());
                                        dbSettori.getDb()
                                                .setTransactionSuccessful();
                                        dbSettori.getDb().endTransaction();
                                        dbSiti.deleteById(s.getId());
                                    }
                                }
                                dbSiti.getDb().setTransactionSuccessful();
                                dbSiti.getDb().endTransaction();
                                // The client row is deleted after its sites.
                                dbClienti.deleteById(c.getId());
                            }
                        }
                        dbClienti.getDb().setTransactionSuccessful();
                        dbClienti.getDb().endTransaction();
                        // Second pass: inserts each downloaded client together with its sites,
                        // their services and their sectors.
                        dbClienti.getDb().beginTransaction();
                        for (ClienteFornitore c : a.getClienti()) {
                            // Null String fields become "" so the inserts below receive empty
                            // text.
                            checkNullValues(c);
                            // Deleting before inserting makes a repeated download replace the
                            // client instead of adding a second row.
                            if (dbClienti.selectById(c.getId()) != null)
                                dbClienti.deleteById(c.getId());
                            dbClienti.insert(c.getId(), c.getPiva(),
                                    c.getRagione_sociale(), c.getIndirizzo(),
                                    c.getCitta(), c.getCap(), c.getProvincia(),
                                    c.getTelefono(), c.getCellulare(),
                                    c.getRichiestaAutorizzazioneServiziStraordinari(),
                                    c.getBloccoEstensioneOverride());
                            // Clients without sites only get their own row.
                            if (c != null && c.getSiti().size() > 0) {
                                dbSiti.getDb().beginTransaction();
                                for (Sito s : c.getSiti()) {
                                    checkNullValues(s);
                                    // Each threshold defaults to "" and takes the site's value
                                    // when it is not null, so the insert never receives a null
                                    // threshold.
                                    String sogliaConsumo1 = "";
                                    String sogliaConsumo2 = "";
                                    String sogliaConsumo3 = "";
                                    String sogliaConsumo4 = "";
                                    String sogliaConsumo5 = "";
                                    String sogliaCattura1 = "";
                                    String sogliaCattura2 = "";
                                    String sogliaCattura3 = "";
                                    String sogliaCattura4 = "";
                                    String sogliaCattura5 = "";
                                    String sogliaCopertura1 = "";
                                    String sogliaCopertura2 = "";
                                    String sogliaCopertura3 = "";
                                    String sogliaCopertura4 = "";
                                    String sogliaCopertura5 = "";
                                    if (s.getSogliaConsumo1() != null)
                                        sogliaConsumo1 = s.getSogliaConsumo1();
                                    if (s.getSogliaConsumo2() != null)
                                        sogliaConsumo2 = s.getSogliaConsumo2();
                                    if (s.getSogliaConsumo3() != null)
                                        sogliaConsumo3 = s.getSogliaConsumo3();
                                    if (s.getSogliaConsumo4() != null)
                                        sogliaConsumo4 = s.getSogliaConsumo4();
                                    if (s.getSogliaConsumo5() != null)
                                        sogliaConsumo5 = s.getSogliaConsumo5();
                                    if (s.getSogliaCattura1() != null)
                                        sogliaCattura1 = s.getSogliaCattura1();
                                    if (s.getSogliaCattura2() != null)
                                        sogliaCattura2 = s.getSogliaCattura2();
                                    if (s.getSogliaCattura3() != null)
                                        sogliaCattura3 = s.getSogliaCattura3();
                                    if (s.getSogliaCattura4() != null)
                                        sogliaCattura4 = s.getSogliaCattura4();
                                    if (s.getSogliaCattura5() != null)
                                        sogliaCattura5 = s.getSogliaCattura5();
                                    if (s.getSogliaCopertura1() != null)
                                        sogliaCopertura1 = s
                                                .getSogliaCopertura1();
                                    if (s.getSogliaCopertura2() != null)
                                        sogliaCopertura2 = s
                                                .getSogliaCopertura2();
                                    if (s.getSogliaCopertura3() != null)
                                        sogliaCopertura3 = s
                                                .getSogliaCopertura3();
                                    if (s.getSogliaCopertura4() != null)
                                        sogliaCopertura4 = s
                                                .getSogliaCopertura4();
                                    if (s.getSogliaCopertura5() != null)
                                        sogliaCopertura5 = s
                                                .getSogliaCopertura5();
                                    // Replaces an existing site with the same id.
                                    Sito sitoInDB = dbSiti.selectById(s.getId());
                                    if (sitoInDB != null)
                                        dbSiti.deleteById(sitoInDB.getId());
                                    dbSiti.insert(s.getId(), s.getDescrizione(),
                                            s.getIndirizzo(), s.getCap(),
                                            s.getCitta(), s.getProvincia(),
                                            s.getTelefono(), c.getId(),
                                            s.getLat() != null ? s.getLat() : null,
                                            s.getLng() != null ? s.getLng() : null,
                                            sogliaConsumo1, sogliaConsumo2,
                                            sogliaConsumo3, sogliaConsumo4,
                                            sogliaConsumo5, sogliaCattura1,
                                            sogliaCattura2, sogliaCattura3,
                                            sogliaCattura4, sogliaCattura5,
                                            sogliaCopertura1, sogliaCopertura2,
                                            sogliaCopertura3, sogliaCopertura4,
                                            sogliaCopertura5,
                                            s.getPlanimetria(), s.getNote(),
                                            s.getNoteInterventoPrecedente(),
                                            s.getSitoTerritorialeStr(),
                                            s.getSogliaVolatili1(),
                                            s.getSogliaVolatili2(),
                                            s.getSogliaVolatili3(),
                                            s.getSogliaVolatili4(),
                                            s.getSogliaVolatili5(),
                                            s.getSistemaControlloQualitaAttivo(),
                                            s.getForzaZeroInfestantiTargetSuMobile(),
                                            s.getIstruzioniOperativeSito(),s.getQrCode());
                                    // The site's services are written in one transaction. Any
                                    // stored service with the same id is deleted first.
                                    dbDot.getDb().beginTransaction();
                                    for (DotazioneServizioClienteSito dot : s
                                            .getDotazioneServiziClienteSito()) {
                                        checkNullValues(dot);
                                        DotazioneServizioClienteSito dotInDB = dbDot
                                                .selectById(dot.getId());
                                        if (dotInDB != null
                                                && dotInDB.getId() != null)
                                            dbDot.deleteById(dotInDB.getId());
                                        Long settId = null;
                                        if (dot.getSettore() != null)
                                            settId = dot.getSettore().getId();
                                        Long syst = null;
                                        if (dot.getSistema() != null)
                                            syst = dot.getSistema().getId();
                                        // Services without an appointment date are not stored. The
                                        // boolean argument says whether a visit is attached, and
                                        // the visit id follows further on in the call.
                                        if (dot.getDataAppuntamento() != null) {
                                            dbDot.insert(
                                                    dot.getId(),
                                                    dot.getServizioId(),
                                                    dot.getDataAppuntamento(),
                                                    s.getId(),
                                                    dot.getVisita() != null,
                                                    null, dot.getDip_id(),
                                                    dot.getPeso(),
                                                    dot.getOrario(),
                                                    dot.getNota(),
                                                    dot.getStato(),
                                                    settId,
                                                    syst,
                                                    dot.getDip_id2(),
                                                    dot.getDip_id3(),
                                                    dot.getVisita() == null ? null
                                                            : dot.getVisita()
                                                            .getId(),
                                                    null,
                                                    dot.getOperatoriSquadraTemporanea(),
                                                    dot.getDataAppuntamentoFine(),
                                                    dot.getIstruzioni(),
                                                    dot.getVenditaExt(),
                                                    dot.getCodiceSbloccoStraordinario(),
                                                    dot.getNoteIncasso(),
                                                    dot.getCadenzaForMobile(),
                                                    dot.getMinuti(),
                                                    dot.getStraordinarioForMobile());
                                        }

                                    }
                                    dbDot.getDb().setTransactionSuccessful();
                                    dbDot.getDb().endTransaction();
                                    // Sectors without an id are skipped. The others replace any
                                    // stored sector with the same id and are linked to the current
                                    // site.
                                    dbSettori.getDb().beginTransaction();
                                    for (Settore sett : s.getSettori()) {
                                        checkNullValues(sett);
                                        if (sett.getId() != null) {
                                            Settore settInDB = dbSettori
                                                    .selectById(sett.getId());
                                            if (settInDB != null)
                                                dbSettori
                                                        .deleteBySettoreId(settInDB
                                                                .getId());
                                            dbSettori.insert(sett.getId(),
                                                    sett.getDescrizione(),
                                                    sett.getNumero(), s.getId(),
                                                    sett.getPlanimetria(),
                                                    sett.getAlertAttivi(),sett.getQrCode());
                                        }
                                    }
                                    dbSettori.getDb()
                                            .setTransactionSuccessful();
                                    dbSettori.getDb().endTransaction();
                                }
                                dbSiti.getDb().setTransactionSuccessful();
                                dbSiti.getDb().endTransaction();
                                // Drops the site list from the downloaded client once its data has
                                // been written.
                                c.getSiti().clear();
                                c.setSiti(null);
                            }

                        }
                        dbClienti.getDb().setTransactionSuccessful();
                        dbClienti.getDb().endTransaction();

                        // The systems and services tables are wiped and rebuilt. Each service is
                        // inserted along with its systems, and systems without an id are skipped.
                        DbServizi dbServizi = new DbServizi(
                                getApplicationContext());
                        DbSistema dbSistema = new DbSistema(
                                getApplicationContext());
                        dbSistema.deleteAll();
                        dbServizi.deleteAll();
                        dbServizi.getDb().beginTransaction();
                        Log.e("DEBUG", a.getServizi().size() + " AAAAAAAAAAAAAAAAA");
                        for (Servizio servizio : a.getServizi()) {
                            checkNullValues(servizio);
                            dbServizi.insert(servizio.getId(),
                                    servizio.getMinuti_stimati(),
                                    servizio.getOre_stimate(),
                                    servizio.getDescrizione(),
                                    servizio.getCodice(),
                                    servizio.getVendibile(),
                                    servizio.getPrezzo());
                            dbSistema.getDb().beginTransaction();
                            for (Sistema sistema : servizio.getSistema()) {
                                if (sistema.getId() == null)
                                    continue;
                                dbSistema.insert(sistema.getId(),
                                        servizio.getId(), sistema.getSigla(),
                                        sistema.getDescrizione_estesa());
                            }
                            dbSistema.getDb().setTransactionSuccessful();
                            dbSistema.getDb().endTransaction();
                        }
                        dbServizi.getDb().setTransactionSuccessful();
                        dbServizi.getDb().endTransaction();

                        // Vehicles and warehouses are replaced wholesale with the downloaded
                        // lists.
                        dbAutomezzi.deleteAll();
                        dbAutomezzi.getDb().beginTransaction();
                        for (Automezzo automezzo : a.getAutomezziList()) {
                            dbAutomezzi.insert(automezzo);
                        }
                        dbAutomezzi.getDb().setTransactionSuccessful();
                        dbAutomezzi.getDb().endTransaction();
                        dbMagazzini.deleteAll();
                        dbMagazzini.getDb().beginTransaction();
                        for (Magazzino magazzino : a.getMagazziniList()) {
                            dbMagazzini.insert(magazzino);
                        }
                        dbMagazzini.getDb().setTransactionSuccessful();
                        dbMagazzini.getDb().endTransaction();

                        // On incremental updates, ask the server to resynchronize the locally stored services
                        if (lastUpdate != -1) {
                            Log.e("DEBUG","PRE SEL ALL ID");
                            // Sends every service id stored locally. It is serialised as a JSON
                            // array, for example [5,9], in the "idApp" form field next to the
                            // username.
                            LinkedList<Long> list = dbDot.selectAllId();
                            Log.e("DEBUG","POST SEL ALL ID "+dbDot.toString());
                            if(!list.isEmpty()){
                                String json = gson.toJson(list);
                                String url2 = prot +"://" + ip + ":" + porta+ "/ByronWeb/seam/resource/rest/syncHelper/sync";
                                HttpParams httpParameters = new BasicHttpParams();

                                // Set the timeout in milliseconds until a connection is established.
                                // The default value is zero, that means the timeout is not used.
                                int timeoutConnection = 10000;
                                // Only the connect timeout is set: 10000 ms. The other limits of
                                // the client are left at their defaults.
                                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                                DefaultHttpClient httpClient = new DefaultHttpClient(
                                        httpParameters);
                                HttpPost httpPost = new HttpPost(url2);
                                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                                nameValuePairs.add(new BasicNameValuePair("username", user));
                                nameValuePairs.add(new BasicNameValuePair("idApp", json));
                                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                                HttpResponse response = null;
                                Log.e("DEBUG","PRE online");
                                response = httpClient.execute(httpPost);
                                Log.e("DEBUG","PRE online " + response.getStatusLine().getStatusCode());
                                String message = "";
                                HttpEntity entity = response.getEntity();
                                // A body is parsed as a SyncHelperBean. Its clients are written
                                // only when getErrore() is null.
                                if (entity != null) {
                                    InputStream instream = entity.getContent();
                                    byte[] b = IOUtils.toByteArray(instream);
                                    instream.close();

                                    message = new String(b);
                                    Log.e("DEBUG", "messaggio");
                                    Log.e("DEBUG", message);

                                    SyncHelperBean a2 = new Gson().fromJson(message,
                                            SyncHelperBean.class);
                                    if(a2.getErrore() == null){

                                        dbClienti.getDb().beginTransaction();
                                        int length = a2.getClienti().size();
                                        for (ClienteFornitore c : a2.getClienti()) {
                                            Log.e("DEBUG", "CICLO CLIENTE " + c.getRagione_sociale() + " " + c.getId());
                                            checkNullValues(c);
                                            // Each client, site, sector and service in the reply
                                            // is deleted by id and inserted again. This overwrites
                                            // the local copy with the server's version.
                                            dbClienti.deleteById(c.getId());
                                            dbClienti.insert(c.getId(), c.getPiva(),
                                                    c.getRagione_sociale(), c.getIndirizzo(),
                                                    c.getCitta(), c.getCap(), c.getProvincia(),
                                                    c.getTelefono(), c.getCellulare(),
                                                    c.getRichiestaAutorizzazioneServiziStraordinari(),
                                                    c.getBloccoEstensioneOverride());
                                            dbSiti.getDb().beginTransaction();
                                            for (Sito s : c.getSiti()) {
                                                Log.e("DEBUG", "CICLO sito " + s.getDescrizione() + " " + s.getId());
                                                dbSiti.deleteById(s.getId());
                                                checkNullValues(s);
                                                String sogliaConsumo1 = "";
                                                String sogliaConsumo2 = "";
                                                String sogliaConsumo3 = "";
                                                String sogliaConsumo4 = "";
                                                String sogliaConsumo5 = "";
                                                String sogliaCattura1 = "";
                                                String sogliaCattura2 = "";
                                                String sogliaCattura3 = "";
                                                String sogliaCattura4 = "";
                                                String sogliaCattura5 = "";
                                                String sogliaCopertura1 = "";
                                                String sogliaCopertura2 = "";
                                                String sogliaCopertura3 = "";
                                                String sogliaCopertura4 = "";
                                                String sogliaCopertura5 = "";
                                                if (s.getSogliaConsumo1() != null)
                                                    sogliaConsumo1 = s.getSogliaConsumo1();
                                                if (s.getSogliaConsumo2() != null)
                                                    sogliaConsumo2 = s.getSogliaConsumo2();
                                                if (s.getSogliaConsumo3() != null)
                                                    sogliaConsumo3 = s.getSogliaConsumo3();
                                                if (s.getSogliaConsumo4() != null)
                                                    sogliaConsumo4 = s.getSogliaConsumo4();
                                                if (s.getSogliaConsumo5() != null)
                                                    sogliaConsumo5 = s.getSogliaConsumo5();
                                                if (s.getSogliaCattura1() != null)
                                                    sogliaCattura1 = s.getSogliaCattura1();
                                                if (s.getSogliaCattura2() != null)
                                                    sogliaCattura2 = s.getSogliaCattura2();
                                                if (s.getSogliaCattura3() != null)
                                                    sogliaCattura3 = s.getSogliaCattura3();
                                                if (s.getSogliaCattura4() != null)
                                                    sogliaCattura4 = s.getSogliaCattura4();
                                                if (s.getSogliaCattura5() != null)
                                                    sogliaCattura5 = s.getSogliaCattura5();
                                                if (s.getSogliaCopertura1() != null)
                                                    sogliaCopertura1 = s
                                                            .getSogliaCopertura1();
                                                if (s.getSogliaCopertura2() != null)
                                                    sogliaCopertura2 = s
                                                            .getSogliaCopertura2();
                                                if (s.getSogliaCopertura3() != null)
                                                    sogliaCopertura3 = s
                                                            .getSogliaCopertura3();
                                                if (s.getSogliaCopertura4() != null)
                                                    sogliaCopertura4 = s
                                                            .getSogliaCopertura4();
                                                if (s.getSogliaCopertura5() != null)
                                                    sogliaCopertura5 = s
                                                            .getSogliaCopertura5();
                                                dbSiti.insert(s.getId(), s.getDescrizione(),
                                                        s.getIndirizzo(), s.getCap(),
                                                        s.getCitta(), s.getProvincia(),
                                                        s.getTelefono(), c.getId(),
                                                        s.getLat() != null ? s.getLat() : null,
                                                        s.getLng() != null ? s.getLng() : null,
                                                        sogliaConsumo1, sogliaConsumo2,
                                                        sogliaConsumo3, sogliaConsumo4,
                                                        sogliaConsumo5, sogliaCattura1,
                                                        sogliaCattura2, sogliaCattura3,
                                                        sogliaCattura4, sogliaCattura5,
                                                        sogliaCopertura1, sogliaCopertura2,
                                                        sogliaCopertura3, sogliaCopertura4,
                                                        sogliaCopertura5, s.getPlanimetria(),
                                                        s.getNote(),
                                                        s.getNoteInterventoPrecedente(),
                                                        s.getSitoTerritorialeStr(),
                                                        s.getSogliaVolatili1(),
                                                        s.getSogliaVolatili2(),
                                                        s.getSogliaVolatili3(),
                                                        s.getSogliaVolatili4(),
                                                        s.getSogliaVolatili5(),
                                                        s.getSistemaControlloQualitaAttivo(),
                                                        s.getForzaZeroInfestantiTargetSuMobile(),
                                                        s.getIstruzioniOperativeSito(),s.getQrCode());
                                                dbSettori.getDb().beginTransaction();
                                                for (Settore sett : s.getSettori()) {
                                                    // Here each sector is deleted by id before the
                                                    // null-id check. Only sectors with an id are
                                                    // inserted again.
                                                    dbSettori.deleteBySettoreId(sett.getId());
                                                    checkNullValues(sett);
                                                    if (sett.getId() != null) {
                                                        dbSettori.insert(sett.getId(),
                                                                sett.getDescrizione(),
                                                                sett.getNumero(), s.getId(),
                                                                sett.getPlanimetria(),
                                                                sett.getAlertAttivi(),sett.getQrCode());
                                                    }
                                                }
                                                dbSettori.getDb().setTransactionSuccessful();
                                                dbSettori.getDb().endTransaction();
                                                dbDot.getDb().beginTransaction();
                                                for (DotazioneServizioClienteSito dot : s.getDotazioneServiziClienteSito()) {
                                                    dbDot.deleteById(dot.getId());
                                                    checkNullValues(dot);
                                                    Long settId = null;
                                                    if (dot.getSettore() != null)
                                                        settId = dot.getSettore().getId();
                                                    Long syst = null;
                                                    if (dot.getSistema() != null)
                                                        syst = dot.getSistema().getId();
                                                    if (dot.getDataAppuntamento() != null) {
                                                        dbDot.insert(
                                                                dot.getId(),
                                                                dot.getServizioId(),
                                                                dot.getDataAppuntamento(),
                                                                s.getId(),
                                                                dot.getVisita() != null,
                                                                null, dot.getDip_id(),
                                                                dot.getPeso(),
                                                                dot.getOrario(),
                                                                dot.getNota(),
                                                                dot.getStato(),
                                                                settId,
                                                                syst,
                                                                dot.getDip_id2(),
                                                                dot.getDip_id3(),
                                                                dot.getVisita() == null ? null
                                                                        : dot.getVisita()
                                                                        .getId(),
                                                                null,
                                                                dot.getOperatoriSquadraTemporanea(),
                                                                dot.getDataAppuntamentoFine(),
                                                                dot.getIstruzioni(),
                                                                dot.getVenditaExt(),
                                                                dot.getCodiceSbloccoStraordinario(),
                                                                dot.getNoteIncasso(),
                                                                dot.getCadenzaForMobile(),
                                                                dot.getMinuti(),
                                                                dot.getStraordinarioForMobile());
                                                        // Unlike the first pass, each rewritten service with
                                                        // a date also loses its stored visit-service links
                                                        // through
                                                        // deleteVisiteServiziByDotazioneServizioClienteSitoId.
                                                        dbVisite.getDb().beginTransaction();
                                                        dbVisite.deleteVisiteServiziByDotazioneServizioClienteSitoId(dot.getId());
                                                        dbVisite.getDb().setTransactionSuccessful();
                                                        dbVisite.getDb().endTransaction();
                                                    }
                                                }
                                                dbDot.getDb().setTransactionSuccessful();
                                                dbDot.getDb().endTransaction();
                                            }
                                            dbSiti.getDb().setTransactionSuccessful();
                                            dbSiti.getDb().endTransaction();
                                        }
                                        dbClienti.getDb().setTransactionSuccessful();
                                        dbClienti.getDb().endTransaction();
                                    }

                                }
                                Log.e("DEBUG", "POST online");
                            }
                        }

                        // Saves the start time of this sync only after every step has succeeded.
                        // After a failure the old time stays, so the next sync asks for the same
                        // range again.
                        SharedPreferences.Editor editor;
                        editor = pref.edit();
                        editor.putLong("lastUpdateLight", now);
                        editor.commit();
                        editor.apply();
                        // Runs after the new timestamp has been committed.
                        UtilsLastUp.salvaMultiAccount(getApplicationContext());

                    }catch (Exception e){
                        e.printStackTrace();
                        // A failed step leaves its transactions open: end them all.
                        OpenHelper.chiudiTransazioniAperte(getApplicationContext());
                    }

                    // Runs after success or failure. The spinner closes and code -1 makes the main
                    // thread redraw the list from whatever data is now stored.
                    if (dialog.isShowing())
                        dialog.dismiss();
                    handler.sendEmptyMessage(-1);
                }

            }).start();
        } catch (Exception e) {
            // This catch only covers creating and starting the thread. Errors inside run() are
            // handled by the inner catch.
            e.printStackTrace();
        }
    }

	/**
	 * Opens VistaActivity for the selected service with request code 1. It does nothing when
	 * PermessiUtil reports that location permission is not granted. It is reached from handler
	 * code 2 and from the "Unisci" and "SI" dialog buttons.
	 */
	private void apriVisita() {
		if(!PermessiUtil.permessiPosizioneConcessi(ElencoServizi.this)){
			return;
		}
		Intent intent = new Intent(this, VistaActivity.class);
		// The client id comes from the site of the selected service, so a service whose site is
		// not stored cannot be opened.
		Sito s = dbSiti.selectById(dotazioneServizioClienteSitoSel
				.getSitoId());
		intent.putExtra("selezionato", s.getClienteId());
		intent.putExtra("sitoId", dotazioneServizioClienteSitoSel
				.getSitoId());
		intent.putExtra("dotId", dotazioneServizioClienteSitoSel
				.getId());
		startActivityForResult(intent, 1);
	}

	/**
	 * "Cerca" stores the typed text and redraws. "Reset" clears the filter and redraws. "Chiudi"
	 * only closes the dialog.
	 */
	private void apriDialogRicerca() {
		AlertDialog.Builder alert = new AlertDialog.Builder(ElencoServizi.this);
		alert.setTitle(getResources().getString(R.string.ricerca));

		final EditText input = new EditText(ElencoServizi.this);
		alert.setView(input);

		alert.setPositiveButton(R.string.cerca,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int whichButton) {
						// An empty field gives "", not null, so the name query still runs with an
						// empty string.
						cercaString = input.getText().toString();
						showDate();
					}
				});

		alert.setNeutralButton(R.string.reset,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int whichButton) {
						cercaString = null;
						showDate();
					}
				});

		alert.setNegativeButton(R.string.chiudi,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int whichButton) {
						dialog.dismiss();
					}
				});

		alert.show();
	}

	/**
	 * The one-day step used by the day buttons.
	 */
	public void sumCal(int n, TextView dataselezionata, Calendar selezione) {
		sumCal(n, dataselezionata, selezione, Calendar.DAY_OF_MONTH);
	}

	/**
	 * Adds n units of the given field to the given calendar and shows the new date. It then clears
	 * the search, keeps the start from passing the end, and redraws the list.
	 */
	public void sumCal(int n, TextView dataselezionata, Calendar selezione,
					   int type) {
		selezione.add(type, n);
		dataselezionata.setText(df.format(selezione.getTime()));
		cercaString = null;
		// the start date may not be after the end date
		if (selezioneFine.getTime().before(this.selezione.getTime())) {
			// The start takes the end's full time value. Example: start and end are on the same
			// day. Pressing next on the start moves it one day past the end, so it is reset to the
			// end's date. Pressing prev2 instead moves the end one day back, and the start follows
			// it.
			this.selezione.setTime(selezioneFine.getTime());
			this.dataselezionata.setText(df.format(this.selezione.getTime()));
		}
		showDate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws each time the activity comes back, for example after VistaActivity returns.
		showDate();
	}

	/**
	 * Rebuilds the list. It builds the day range, queries the services (with the name filter when
	 * one is set) and sorts them. It then drops rows according to the tab flags and adds one
	 * clickable row per remaining service. At the end it puts the row count into the "all" tab's
	 * label.
	 */
	public void showDate() {
		if (ln != null)
			ln.removeAllViews();
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		int giornoInizio = selezione.get(Calendar.DAY_OF_MONTH);
		int meseInizio = selezione.get(Calendar.MONTH);
		int annoInizio = selezione.get(Calendar.YEAR);

		int giornoFine = selezioneFine.get(Calendar.DAY_OF_MONTH);
		int meseFine = selezioneFine.get(Calendar.MONTH);
		int annoFine = selezioneFine.get(Calendar.YEAR);

		// The range runs from the start day at 00:00:00 to the end day at 23:59:59. The
		// constructor leaves milliseconds at zero. With start and end on the same day, the query
		// covers that whole day up to its last second.
		Calendar calendarInizio = new GregorianCalendar(annoInizio, meseInizio,
				giornoInizio);
		calendarInizio.set(Calendar.HOUR_OF_DAY, 0);
		calendarInizio.set(Calendar.MINUTE, 0);
		calendarInizio.set(Calendar.SECOND, 0);
		Calendar calendarFine = new GregorianCalendar(annoFine, meseFine,
				giornoFine);
		calendarFine.set(Calendar.HOUR_OF_DAY, 23);
		calendarFine.set(Calendar.MINUTE, 59);
		calendarFine.set(Calendar.SECOND, 59);
		Date dataInizio = calendarInizio.getTime();
		Date dataFine = calendarFine.getTime();
		List<DotazioneServizioClienteSito> servizi = new LinkedList<DotazioneServizioClienteSito>();

		// The name query takes only the time range and the text. The standard query gets null as
		// its first argument.
		if (cercaString != null) {
			servizi = dbDot.selectBySitoIdNewWithName(
					dataInizio.getTime(),
					dataFine
					.getTime(),
					cercaString);
		} else {
			servizi = dbDot.selectBySitoIdNew(null,
					dataInizio.getTime(),
					dataFine
					.getTime());
		}

		OrdinaDotazioni orac = new OrdinaDotazioni();
		String operatore = pref.getString("username", "");
		orac.setUser(operatore);
		// Sorted first by weight and then by time. Collections.sort is stable, so services with
		// the same time keep their weight order. A failure in the time sort leaves the weight
		// order in place.
		Collections.sort(servizi, new OrdinaDotazioniPerPeso());
		try {
			Collections.sort(servizi,
					new OrdinaDotazioniServizioClienteSitoPerOrario());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// localitaDaVisualizzare counts the rows actually added, for the tab label. i sets the
		// alternating background of the visible rows.
		int localitaDaVisualizzare = 0;
		int pixelDieci = (int) getResources().getDimension(R.dimen.dieci);
		int pixelCinque = (int) getResources().getDimension(R.dimen.cinque);
		int i = 0;
		for (DotazioneServizioClienteSito ser : servizi) {
			Log.e("DEBUG","OOOOOOOOOOOOOOOOOOOOOO"+ser.getId());

			TextView dotazioneText = new TextView(this);
			TextView localitaText = new TextView(this);
			// The service, site and client are looked up for each row. The row text uses the site
			// and the client without a null check.
			Servizio so = servizoDB.selectById(ser.getServizioId());
			Sito s = dbSiti.selectById(ser.getSitoId());
			ClienteFornitore jc = dbClienti
					.selectById(s.getClienteId());

			dotazioneText.setTextColor(Color.parseColor("#5f5f5f"));
			dotazioneText.setTextSize(pixelDieci);
			dotazioneText.setTypeface(null, Typeface.ITALIC);

			localitaText.setTextColor(Color.parseColor("#5f5f5f"));
			localitaText.setTextSize(pixelDieci);
			localitaText.setTypeface(null, Typeface.BOLD);

			ImageView dotazione = new ImageView(this);
			// findServizioIsInVisita decides three things: whether the row is shown outside the
			// "svolti" tab, which icon it gets, and whether it can be clicked.
			dbVisite = new DbVisite(this);
			// services created on the device are never listed; done ones only in the "svolti" view
			if (ser.getCreateMobile() || !svolt_bool
					&& dbVisite.findServizioIsInVisita(ser.getId()))
				continue;
			// Outside the "all" tab, the "svolti" tab keeps only services already in a visit. The
			// personal tab keeps only services tied to the current user.
			if (!az_bool) {
				if (svolt_bool && !dbVisite.findServizioIsInVisita(ser.getId()))
					continue;

				if (pers_bool) {
					Log.e("DEBUG",ser.getDip_id()+" "+operatore);
					// The row is skipped when no operator slot (primary, second or third) holds a
					// non-zero id that is either found in the username as a substring of its
					// decimal text or known to DBDipendenti.selectByIdr, and there is also no
					// temporary team. A temporary team that is not empty keeps the row whatever it
					// contains.
					if ( (ser.getDip_id() == null
							|| ser.getDip_id().longValue() == 0 || !operatore
							.contains(ser.getDip_id().toString()))
							&&
							(ser.getDip_id() == null
									|| ser.getDip_id().longValue() == 0
									|| (new DBDipendenti(this)).selectByIdr(ser.getDip_id()) == null)
							&&
							(ser.getDip_id2() == null
									|| ser.getDip_id2().longValue() == 0 || !operatore
									.contains(ser.getDip_id2().toString()))
							&&
							(ser.getDip_id2() == null
									|| ser.getDip_id2().longValue() == 0
									|| (new DBDipendenti(this)).selectByIdr(ser.getDip_id2()) == null)
							&&
							(ser.getDip_id3() == null
									|| ser.getDip_id3().longValue() == 0 || !operatore
									.contains(ser.getDip_id3().toString()))
                            &&
							(ser.getDip_id3() == null
									|| ser.getDip_id3().longValue() == 0
									|| (new DBDipendenti(this)).selectByIdr(ser.getDip_id3()) == null)
							&&
							(ser.getOperatoriSquadraTemporanea() == null || ser.getOperatoriSquadraTemporanea().isEmpty())
							)
						continue;
				}
			}
			Log.e("DEBUG","CI ARRIVO");
			// Icons are checked in order. Being the second or third operator gives the support
			// icon. Being the primary operator by username, or having a primary known by idr,
			// gives the own-service icon, and so does a temporary team containing the username.
			// Any other row gets the company icon.
			if((ser.getDip_id2() != null
					&& ser.getDip_id2().longValue() != 0 && operatore
					.contains(ser.getDip_id2().toString())) || (ser.getDip_id3() != null
					&& ser.getDip_id3().longValue() != 0 && operatore
					.contains(ser.getDip_id3().toString()))) {
				dotazione.setImageResource(R.drawable.servizio_operatore_supporto);
			}else if(ser.getDip_id() != null
					&& ser.getDip_id().longValue() != 0 && operatore
					.contains(ser.getDip_id().toString())) {
				dotazione.setImageResource(R.drawable.serviziomio);
			}else if(ser.getDip_id() != null
					&& ser.getDip_id().longValue() != 0 && (new DBDipendenti(this)).selectByIdr(ser.getDip_id()) != null) {
				dotazione.setImageResource(R.drawable.serviziomio);
			}else if(ser.getOperatoriSquadraTemporanea() != null && ser.getOperatoriSquadraTemporanea().contains(operatore)){
				dotazione.setImageResource(R.drawable.serviziomio);
			}
			else {
				dotazione.setImageResource(R.drawable.servizioaz);
			}
			// A service already in a visit gets the done icon, whatever was chosen above.
			if (dbVisite.findServizioIsInVisita(ser.getId()))
				dotazione.setImageResource(R.drawable.serviziosvolto);

			LinearLayout listElem = new LinearLayout(this);
			LinearLayout listElem2 = new LinearLayout(this);
			listElem.setOrientation(LinearLayout.HORIZONTAL);
			listElem2.setOrientation(LinearLayout.VERTICAL);
			// The service id becomes the row's view id. The click handler parses it back to a long
			// to reload the service.
			listElem.setId(ser.getId().intValue());
			listElem.setPadding(0, pixelCinque, 0, pixelCinque);

			// Stripes alternate by i, which counts only displayed rows, so skipped services do not
			// break the pattern.
			if (i % 2 == 0) {
				dotazioneText.setBackgroundColor(Color.parseColor("#ebebeb"));
				localitaText.setBackgroundColor(Color.parseColor("#ebebeb"));
				dotazione.setBackgroundColor(Color.parseColor("#ebebeb"));

				listElem.setBackgroundColor(Color.parseColor("#ebebeb"));
				listElem2.setBackgroundColor(Color.parseColor("#ebebeb"));
			} else {
				dotazioneText.setBackgroundColor(Color.parseColor("#ffffff"));
				localitaText.setBackgroundColor(Color.parseColor("#ffffff"));
				dotazione.setBackgroundColor(Color.parseColor("#ffffff"));
				listElem.setBackgroundColor(Color.parseColor("#ffffff"));
				listElem2.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			String localitaNuovaRiga = "";
			String peso = "";
			// A positive weight becomes a prefix, so weight 3 gives "3) ". A null or non-positive
			// weight adds nothing.
			if (ser.getPeso() != null)
				if (!ser.getPeso().equals("0") && !ser.getPeso().equals("") && ser.getPeso() > 0)
					peso = ser.getPeso() + ") ";
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

			// Both dates are cut to midnight so that only days are compared. A missing end date
			// takes the start's value. An appointment over several days shows "start-end", and a
			// one-day appointment shows just its day. Any failure, such as a null start, leaves
			// the date text empty.
			try {
				Date dataInizioS = ser.getDataAppuntamento();
				Date dataFineS = ser.getDataAppuntamentoFine();
				Calendar dataApp = Calendar.getInstance();

				dataApp.setTime(dataInizioS);
				dataApp.set(Calendar.AM_PM, Calendar.AM);
				dataApp.set(Calendar.HOUR, 0);
				dataApp.set(Calendar.MINUTE, 0);
				dataApp.set(Calendar.SECOND, 0);
				dataApp.set(Calendar.MILLISECOND, 0);
				dataInizioS = dataApp.getTime();
				if (dataFineS == null)
					dataFineS = dataInizioS;
				dataApp.setTime(dataFineS);
				dataApp.set(Calendar.AM_PM, Calendar.AM);
				dataApp.set(Calendar.HOUR, 0);
				dataApp.set(Calendar.MINUTE, 0);
				dataApp.set(Calendar.SECOND, 0);
				dataApp.set(Calendar.MILLISECOND, 0);
				dataFineS = dataApp.getTime();
				localitaNuovaRiga += sdf.format(dataInizioS);
				if (dataInizioS.compareTo(dataFineS) != 0)
					localitaNuovaRiga += "-" + sdf.format(dataFineS);
			} catch (Exception e) {
			}
			// The first line holds the weight and dates. The second holds the client name and the
			// site, followed by city, address and postcode when each one is not blank.
			localitaNuovaRiga = peso + localitaNuovaRiga + "\n" + jc.getRagione_sociale() + ", " + s.getDescrizione();
			if (s.getCitta() != null && !s.getCitta().equals(""))
				localitaNuovaRiga += " - " + s.getCitta();
			try {
				if (s.getIndirizzo() != null && !s.getIndirizzo().equals(""))
					localitaNuovaRiga += " - " + s.getIndirizzo();
				if (s.getCap() != null && !s.getCap().trim().equals(""))
					localitaNuovaRiga += " (" + s.getCap() + ")";
			} catch (Exception e) {
				e.printStackTrace();
			}

			localitaText.setText(localitaNuovaRiga);
			localitaText.setTextSize(16);

			String dotazioneNuovaRiga = "";
			// Starts with a line break, so any team text appears on its own line under the service
			// description.
			String istruzioniServizio = "\n";

			if (so.getDescrizione() == null)
				dotazioneNuovaRiga = "";
			else
				dotazioneNuovaRiga = so.getDescrizione();
			if(ser.getCadenzaForMobile() != null && !ser.getCadenzaForMobile().trim().isEmpty())
				dotazioneNuovaRiga += " "+ser.getCadenzaForMobile();
			// A state equal to "true" adds "!" and turns the service text red. Any other state
			// uses the normal grey.
			if (ser.getStato() != null && !ser.getStato().equals("")
					&& ser.getStato().equals("true")) {
				dotazioneNuovaRiga += "!";
				dotazioneText.setTextColor(Color.RED);
			}else{
				dotazioneText.setTextColor(Color.parseColor("#5f5f5f"));
			}
			if (ser.getOrario() != null && !ser.getOrario().equals("")) {

				dotazioneNuovaRiga += " (" + ser.getOrario() + ") ";
			}
			// The note is shown unless, lower-cased and trimmed, it equals the text built from the
			// "visita" and "per" strings plus the service description.
			if (ser.getNota() != null
					&& !ser.getNota().equals("")
					&& !ser.getNota()
					.toLowerCase()
					.trim()
					.equals(
							(getResources().getText(R.string.visita)
									+ " "
									+ getResources().getText(
									R.string.per) + " " + so
									.getDescrizione()).toLowerCase()
									.trim()))
				dotazioneNuovaRiga += "\n** " + ser.getNota();
			dotazioneText.setTextSize(16);
			DBDipendenti dbDip = new DBDipendenti(this);
			// The header is added once, by whichever operator is the first one that is not the
			// user. Later operators are appended after a space. Example: primary A and second B,
			// neither being the user, give "\nIn Squadra con A B".
			if (ser.getDip_id() != null
					&& ser.getDip_id().longValue() != 0
					&& !operatore.contains(ser.getDip_id().toString()))
				istruzioniServizio = "\nIn Squadra con "
						+ dbDip.selectById(ser.getDip_id())
						.getCognomeNome();

			if (ser.getDip_id2() != null &&
					ser.getDip_id2().longValue() != 0
					&& !operatore.contains(ser.getDip_id2().toString())) {
				if (!istruzioniServizio.contains("In Squadra")) {
					istruzioniServizio += "In Squadra con ";
				}
				istruzioniServizio = istruzioniServizio + " "
						+ dbDip.selectById(ser.getDip_id2()).getCognomeNome();
			}

			if (ser.getDip_id3() != null &&
					ser.getDip_id3().longValue() != 0
					&& !operatore.contains(ser.getDip_id3().toString())) {
				if (!istruzioniServizio.contains("In Squadra")) {
					istruzioniServizio += "In Squadra con ";
				}
				istruzioniServizio = istruzioniServizio + " "
						+ dbDip.selectById(ser.getDip_id3()).getCognomeNome();
			}

			if (ser.getOperatoriSquadraTemporanea() != null
					&& !ser.getOperatoriSquadraTemporanea().equals("")) {
				// The temporary team is a "#"-separated list of employee ids. A part that cannot
				// be parsed, or that has no matching employee, is skipped by the catch and adds no
				// name.
				String tmp[] = ser.getOperatoriSquadraTemporanea().split("#");
				for(String sss:tmp){
					if (!istruzioniServizio.contains("In Squadra")) {
						istruzioniServizio += "In Squadra con ";
					}
					Log.e("DEBUG",sss+" "+ser.getOperatoriSquadraTemporanea());
					try{
						istruzioniServizio = istruzioniServizio + " "
								+ dbDip.selectById(Long.parseLong(sss)).getCognomeNome();
					}catch (Exception e){

					}
				}
			}

			dotazioneNuovaRiga += istruzioniServizio;

			if (ser.getIstruzioni() != null
					&& !ser.getIstruzioni().trim().equals("")) {
				dotazioneNuovaRiga += "\nIstruzioni Operative: "
						+ ser.getIstruzioni();
			}

			dotazioneText.setText(dotazioneNuovaRiga);

			listElem2.addView(localitaText);
			listElem2.addView(dotazioneText);

			listElem.addView(dotazione);
			listElem.addView(listElem2);
			// Only services not yet in a visit get a click listener, so rows marked as done cannot
			// open the menu.
			if (!dbVisite.findServizioIsInVisita(ser.getId()))
				listElem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The service is reloaded from the database through the row's id, so the
						// menu works on the stored copy rather than the list object.
						dbDotazioneServizioClienteSito = new DbDotazioneServiziClienteSito(
								v.getContext());
						dotazioneServizioClienteSitoSel = dbDotazioneServizioClienteSito
								.selectById(Long.parseLong(v.getId() + ""));
						try {
							dialog.setTitle(
									getResources().getText(
											R.string.crea_visita));
							dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog2) {
								}
							});
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog2) {
								}
							});
						} catch (Exception e) {

						}
						// Stores the clicked row's site for creaVisitaAll. showDialog then opens
						// the icon menu, which the activity creates once through onCreateDialog
						// and reuses on later clicks.
						sitoCliccato = dbSiti.selectById(ser.getSitoId());
						showDialog(CONTEXT_MENU_ID);
					}
				});
			ln.addView(listElem);
			localitaDaVisualizzare++;
			i++;
		}

		// The "all" tab label shows how many rows the current filter drew, not the total returned
		// by the query.
		aziendali.setText(getResources().getText(R.string.tutti) + " "
				+ localitaDaVisualizzare);
		Log.d("database", "servizi: " + servizi.size());
	}

	public String getCercaString() {
		return cercaString;
	}

	public void setCercaString(String cercaString) {
		this.cercaString = cercaString;
	}

	/**
	 * The "Unisci" and "SI" buttons of creaVisitaAll land here and open the selected service.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		apriVisita();
	}

	/**
	 * Starts turn-by-turn navigation to the site's coordinates through an intent aimed at the maps
	 * app package. A null or zero latitude shows the "no coordinates" alert instead. The longitude
	 * is not checked. If no app can handle the intent, the exception is ignored and nothing
	 * happens.
	 */
	private void go(Sito s) {
		try {
			Double lat = s.getLat();
			Double lng = s.getLng();

			AlertDialog.Builder builder;
			AlertDialog alert;
			builder = new AlertDialog.Builder(this);
			builder.setMessage(
					getResources().getString(R.string.nessunacoordinata))
					.setCancelable(false)
					.setIcon(R.drawable.android)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
								}
							});
			alert = builder.create();

			if ("".equals(lat) || lat == null || lat.doubleValue() == 0) {
				alert.show();
			} else {
				String url = "google.navigation:q=" + lat + "," + lng;
				Uri m = Uri.parse(url);
				Intent it = new Intent(android.content.Intent.ACTION_VIEW, m);
				it.setPackage("com.google.android.apps.maps");
				startActivity(it);
			}
		} catch (ActivityNotFoundException anfe) {
		}
	}

	/**
	 * Refreshes one site on a worker thread, then posts returnV to the handler. The site's
	 * equipment and proofing measures are rewritten, and the products, equipment types, actions,
	 * pest classes, combined actions, vehicles, warehouses, VAT rates and mandatory actions are
	 * rebuilt. Only after that does the handler continue the visit flow.
	 */
	private void checkDotazioni(final Sito s, final int returnV) {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Aggiornamento...");
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		dialog.show();
		File cacheDir = getApplicationContext().getFilesDir();
		final File byronDirectory = new File(cacheDir, "ByronTMP");
		byronDirectory.mkdirs();
		final File update = new File(byronDirectory, "update.txt");
		final DefaultHttpClient client = new DefaultHttpClient();
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		final String ip = pref.getString("ip", "accesso.portale.example");
		final String porta = pref.getString("porta", "443");
		final String user = pref.getString("username", "");
		final String pw = pref.getString("password", pref.getString("pwdSync", null));
		// The "since" time is the site's own lastUpdate. When that is null or -1, the "lastUpdate"
		// preference is used, and when that is -1 too, the time one week ago.
		Long dd = s.getLastUpdate();
		if (dd == null  || dd.longValue() == -1) {
			long lastUp = pref.getLong("lastUpdate", -1);
			if (lastUp == -1) {
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.WEEK_OF_YEAR, -1); // subtract 1 week
				lastUp = calendar.getTimeInMillis();
			}
			dd = lastUp;
		}
		final Long lastUpdate = dd;
		final TelephonyManager tm = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {

					try{
						// The moment recorded as the site's new lastUpdate when the refresh
						// succeeds.
						Date now = new Date();

						final String imei = UtilsDevice.getDeviceId(getApplicationContext());
						Gson gson = new GsonBuilder().create();
						if (update.exists())
							update.delete();
						if (porta.trim().equals("443"))
							prot = "https";
						// Same credential layout as the light client download, with the site id as
						// the last path segment.
						URI url = new URI(prot + "://" + ip + ":" + porta
								+ "/ByronWeb/seam/resource/rest/android/dotazioniLight/"
								+ user + "/" + pw + "/" + imei+"/"
								+ String.valueOf(lastUpdate) + "/" + s.getId());
						HttpGet httpGet = new HttpGet(url);
						HttpResponse response = client.execute(httpGet);
						HttpEntity entity = response.getEntity();
						InputStream content = entity.getContent();
						String data = new String(IOUtils.toByteArray(content));
						content.close();

						Log.e("DEBUG",data);

						Azienda a = gson.fromJson(data, Azienda.class);

						DbDotazioneBeneClienteSito dotDb = new DbDotazioneBeneClienteSito(
								getApplicationContext());
						DBClienti dbClienti = new DBClienti(getApplicationContext());
						DbSettori dbSettori = new DbSettori(getApplicationContext());

						DbProofing dbProofing = new DbProofing(getApplicationContext());
						DbProdotti dbProdotti = new DbProdotti(getApplicationContext());
						DbAttrezzature dbAttrezzature = new DbAttrezzature(getApplicationContext());
						DBAzioniCombinate dbAzCombinate = new DBAzioniCombinate(getApplicationContext());
						DbAutomezzo dbAutomezzi = new DbAutomezzo(getApplicationContext());
						DbMagazzino dbMagazzini = new DbMagazzino(getApplicationContext());
						DBAzioni dbAzioni = new DBAzioni(getApplicationContext());

						DbTipoInfestanteClasse dbTipoInf = new DbTipoInfestanteClasse(getApplicationContext());
						DBAttProdotto dbAttProd = new DBAttProdotto(getApplicationContext());

						dbVisite = new DbVisite(ElencoServizi.this);
						// Walks the clients and sites in the response. Inside the loop, s is the
						// downloaded site and hides the method's parameter.
						for (ClienteFornitore c : a.getClienti()) {
							ClienteFornitore c2 = dbClienti
									.selectById(c.getId());
							c2.setSiti(dbSiti
									.selectByClienteId(c.getId()));
							Log.e("DEBUG","CICLO CLIENTE "+c.getId());
							for (Sito s : c.getSiti()) {
								Log.e("DEBUG","CICLO SITO "+s.getId());
								// keep bar codes assigned locally to equipment the server sends without one
								Map<Long, String> barcode = new HashMap<Long, String>();
								// Collects the non-empty bar codes of the site's stored equipment,
								// keyed by equipment id.
								for (DotazioneBeneClienteSito dot : dotDb.selectBySitoId(s.getId())){
									if(dot.getBar_code() != null && !dot.getBar_code().isEmpty()){
										barcode.put(dot.getId(), dot.getBar_code());
									}
								}

								// deleteBySitoIdSoloDaServer runs after the bar codes have been
								// read and before the downloaded equipment is inserted.
								dotDb.deleteBySitoIdSoloDaServer(s.getId());
								dotDb.getDb().beginTransaction();
								for (DotazioneBeneClienteSito dot : s
										.getDotazioneBeniClienteSito()) {
									Log.e("DEBUG","DOT ID ARRIVATA "+dot.getId());
									checkNullValues(dot);
									String etichetta_numero_in_pianta = "";
									if (dot.getEtichetta_numero_in_pianta() != null)
										etichetta_numero_in_pianta = dot
												.getEtichetta_numero_in_pianta();
									String nfc = "";
									if(dot.getNfc() != null)
										nfc = dot.getNfc();
									// The server's bar code is used when it is not blank.
									// Otherwise the locally stored one is kept and the row is
									// flagged with modificatoDaBancale. Example: equipment 40
									// arrives without a code while the map holds a code for 40, so
									// that code is inserted with the flag set to true.
									String barCodeFinal = null;
									barCodeFinal = dot.getBar_code();
									boolean modificatoDaBancale = false;
									if((barCodeFinal == null || barCodeFinal.trim().isEmpty()) && barcode.get(dot.getId()) != null){
										barCodeFinal = barcode.get(dot.getId());
										modificatoDaBancale = true;
									}
									dotDb.insert(dot.getId(),
											dot.getNumero_seriale(),
											dot.getRischio(),
											dot.getPosizione(),
											dot.getProgressivo(),
											dot.getAttrezzaturaId(), s.getId(),
											dot.getSettore() == null ? null
													: dot.getSettore().getId(),
											dot.getNumero_in_pianta(),
											barCodeFinal,
											dot.getData_rimozione() != null ? dot
													.getData_rimozione()
													.getTime() : 0,

											dot.getLat(),
											dot.getLng(),
											dot.getStorico(),
											dot.getVendita(),
											dot.getProprietaCliente(),
											dot.getComodato(),
											etichetta_numero_in_pianta,nfc, false,null,null,null,modificatoDaBancale);
								}
								dotDb.getDb().setTransactionSuccessful();
								dotDb.getDb().endTransaction();

								LinkedList<MisureRatProofing> oldM = dbProofing
										.selectBySitoId(s.getId());

								// measures with visita_id -10 are kept and inserted again after the refresh
								List<MisureRatProofing> tobeins = new ArrayList<MisureRatProofing>();
								// The -10 check compares the stored visit id by value with a boxed
								// Long.
								for (MisureRatProofing active : oldM) {
									if (active.getVisita_id().equals(new Long(-10))) {
										tobeins.add(active);
									}
								}

								dbProofing.getDb().beginTransaction();
								// All of the site's measures are deleted, and each downloaded
								// measure is also deleted by its own id before being inserted.
								// Concatenating "" turns a null description or note into the text
								// "null".
								dbProofing.deleteBySitoId(s.getId());

								for (MisureRatProofing proof : s
										.getMisureRatProofing()) {
									dbProofing.deleteById(proof.getId());
									dbProofing.insert(proof.getId(),
											proof.getData(),
											proof.getDataRisoluzione(),
											s.getId(),
											proof.getDescrizioneEff() + "",
											proof.getNote() + "",
											proof.getVisita_id(),
											proof.getLivello(),
											proof.getInterna(),
											proof.getTipoPestNonConf(),
											null,
											null,
											null,
											proof.getProblemaChiamata(),
											proof.getCausa());
								}
								dbProofing.getDb().setTransactionSuccessful();
								dbProofing.getDb().endTransaction();
								dbProofing.getDb().beginTransaction();
								// The kept measures go back in with a null id rather than their
								// old one, after their old row has been deleted by id.
								for (MisureRatProofing proof : tobeins) {
									dbProofing.deleteById(proof.getId());
									dbProofing.insert(null,
											proof.getData(),
											proof.getDataRisoluzione(),
											s.getId(),
											proof.getDescrizioneEff() + "",
											proof.getNote() + "",
											proof.getVisita_id(),
											proof.getLivello(),
											proof.getInterna(),
											proof.getTipoPestNonConf(),
											null,
											null,
											null,
											proof.getProblemaChiamata(),
											proof.getCausa());
								}
								dbProofing.getDb().setTransactionSuccessful();
								dbProofing.getDb().endTransaction();

							}
						}

						// Products are wiped and rebuilt from the download. The safety and
						// technical sheet values are passed twice, at two positions in the insert.
						dbProdotti.deleteAll();
						dbProdotti.getDb().beginTransaction();
						for (Prodotto prodotto : a.getProdotti()) {
							checkNullValues(prodotto);

							dbProdotti.insert(prodotto.getId(),
									prodotto.getTipoProdotto(),
									prodotto.getPrincipioAttivo(),
									prodotto.getAntidoto(),
									prodotto.getDescrizione(),
									prodotto.getUnita_di_misura_scarico_visita(),
									prodotto.getSchedaTecnicaFile(),
									prodotto.getSchedaDiSicurezzaFile(),
									prodotto.getStsVisibiliAlTecnicoMobile(),
									prodotto.getUnita_di_misura(),
									prodotto.getPrezzo_di_vendita(),
									prodotto.getIvaIdMobile(),
									prodotto.getNonvendibiledaMobile(),
									prodotto.getUnita_conversione(),
									prodotto.getPeso(),
									prodotto.getSchedaDiSicurezzaFile(),
									prodotto.getSchedaTecnicaFile(),
									prodotto.getCategoria(),
									prodotto.getEan());
						}
						dbProdotti.getDb().setTransactionSuccessful();
						dbProdotti.getDb().endTransaction();

						// Actions, pest classes, equipment-product links and equipment are cleared
						// before the loop. They are then rebuilt entry by entry from each
						// equipment record and its nested lists.
						dbAzioni.deleteAll();
						dbTipoInf.deleteAll();
						dbAttProd.deleteAll();
						dbAttrezzature.deleteAll();
						dbAttrezzature.getDb().beginTransaction();
						for (Attrezzatura attrezzatura : a.getAttrezzature()) {
							checkNullValues(attrezzatura);
							dbAttrezzature.insert(attrezzatura.getId(),
									attrezzatura.getMonouso(),
									attrezzatura.getNumero_di_matricola(),
									attrezzatura.getTipo_attrezzatura(),
									attrezzatura.getDescrizione(),
									attrezzatura.getParametroControllo(),
									attrezzatura.getParametroControllo_secondo(),
									attrezzatura.getPrezzo_di_vendita(),
									attrezzatura.getUnita_di_misura(),
									attrezzatura.getIvaIdMobile(),
									attrezzatura.getPeso(),
									attrezzatura.getSchedaDiSicurezzaFile(),
									attrezzatura.getSchedaTecnicaFile(),
									attrezzatura.getEan());

							dbAttProd.getDb().beginTransaction();
							for (Prodotto prodotto : attrezzatura.getProdotto()) {
								checkNullValues(attrezzatura);
								dbAttProd.insert(attrezzatura.getId(), prodotto.getId());
							}
							dbAttProd.getDb().setTransactionSuccessful();
							dbAttProd.getDb().endTransaction();

							dbAzioni.getDb().beginTransaction();
							for (Azione azione : attrezzatura.getAzione()) {
								checkNullValues(attrezzatura);
								dbAzioni.insert(azione.getId(),
										azione.getTipo_azione(),
										attrezzatura.getId());
							}
							dbAzioni.getDb().setTransactionSuccessful();
							dbAzioni.getDb().endTransaction();

							dbTipoInf.getDb().beginTransaction();
							for (TipoInfestanteClasse classe : attrezzatura.getInfestanti()) {
								checkNullValues(attrezzatura);
								// Links each pest class to its equipment before it is inserted.
								classe.setAttrezzatura(attrezzatura);
								dbTipoInf.insert(classe);
							}
							dbTipoInf.getDb().setTransactionSuccessful();
							dbTipoInf.getDb().endTransaction();

						}
						dbAttrezzature.getDb().setTransactionSuccessful();
						dbAttrezzature.getDb().endTransaction();

						// Combined actions, vehicles and warehouses are replaced wholesale.
						dbAzCombinate.deleteAll();

						dbAzCombinate.getDb().beginTransaction();
						for (AzioneCombinata comb : a.getAzioniCombinate()) {
							dbAzCombinate.insert(comb);
						}
						dbAzCombinate.getDb().setTransactionSuccessful();
						dbAzCombinate.getDb().endTransaction();

						dbAutomezzi.deleteAll();
						dbAutomezzi.getDb().beginTransaction();
						for (Automezzo automezzo : a.getAutomezziList()) {
							dbAutomezzi.insert(automezzo);
						}
						dbAutomezzi.getDb().setTransactionSuccessful();
						dbAutomezzi.getDb().endTransaction();

						dbMagazzini.deleteAll();
						dbMagazzini.getDb().beginTransaction();
						for (Magazzino magazzino : a.getMagazziniList()) {
							dbMagazzini.insert(magazzino);
						}
						dbMagazzini.getDb().setTransactionSuccessful();
						dbMagazzini.getDb().endTransaction();

						DbIva dbIva = new DbIva(getApplicationContext());
						dbIva.deleteAll();
						dbIva.getDb().beginTransaction();
						// VAT rates and mandatory actions without an id are skipped.
						for (Iva iva : a.getIve()) {
							if (iva.getId() == null)
								continue;
							dbIva.insert(iva);
						}
						dbIva.getDb().setTransactionSuccessful();
						dbIva.getDb().endTransaction();


						DbAzioniObbligatorie dbAzObb = new DbAzioniObbligatorie(ElencoServizi.this);
						dbAzObb.deleteAll();
						dbAzObb.getDb().beginTransaction();
						for (AzioneObbligatoria iva : a.getAzioniObbligatorie()) {
							if (iva.getId() == null)
								continue;
							dbAzObb.insert(iva);
						}
						dbAzObb.getDb().setTransactionSuccessful();
						dbAzObb.getDb().endTransaction();

						// Here s is the method's parameter, so the refreshed site's lastUpdate
						// becomes the start time of this refresh. The next call then asks only for
						// changes after it.
						dbSiti.updateLastUpdate(s.getId(), now.getTime());

					}catch (Exception e){
						e.printStackTrace();
						// A failed step leaves its transactions open: end them all.
						OpenHelper.chiudiTransazioniAperte(getApplicationContext());
					}

					if (dialog.isShowing())
						dialog.dismiss();
					// Posted after success or failure, so the visit flow continues with the data
					// already stored.
					handler.sendEmptyMessage(returnV);
				}

			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(int menuId) {
		switch (menuId) {
			// A survey needs a network, and offline only a toast is shown. Online with
			// auto-update, the site is refreshed first and code 1 opens the survey. Otherwise the
			// survey opens directly.
			case NUOVO_SOPRALLUOGO:
				if (isOnline())
				{
					boolean autoAggiornamento = pref.getBoolean(
							ConfiguraActivity.autoAggiornaSp, false);
					if (isOnline() && autoAggiornamento)
						checkDotazioni(dbSiti.selectById(dotazioneServizioClienteSitoSel.getSitoId()), 1);
					else
						creaVisitaSopralluogo();
				}
				else{
					Toast.makeText(ElencoServizi.this,"Connessione a internet richiesta",Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			// With a network and auto-update on, the site is refreshed and code 3 then starts
			// creaVisitaAll. Otherwise creaVisitaAll runs immediately.
			case NUOVA_VISITA:
				boolean autoAggiornamento = pref.getBoolean(
						ConfiguraActivity.autoAggiornaSp, false);
				if (isOnline() && autoAggiornamento)
					checkDotazioni(dbSiti.selectById(dotazioneServizioClienteSitoSel.getSitoId()), 3);
				else
					creaVisitaAll();
				break;
			case NAVIGA:
				go(dbSiti.selectById(dotazioneServizioClienteSitoSel
						.getSitoId()));
				break;
			// Shows the clicked site's operating instructions, or a fixed message when none are
			// stored.
			case ISTRUZIONI_OPERATIVE:
				AlertDialog dialog2 = new AlertDialog.Builder(
						ElencoServizi.this).create();
				String header = getResources().getString(R.string.crea_visita);
				dialog2.setTitle(getResources().getString(R.string.istruzioni));
				Sito sito = dbSiti.selectById(dotazioneServizioClienteSitoSel
						.getSitoId());
				String body = (sito.getIstruzioniOperativeSito() != null && !sito
						.getIstruzioniOperativeSito().isEmpty()) ? sito
						.getIstruzioniOperativeSito() : "Nessuna istruzione trovata";
				dialog2.setMessage(body);
				dialog2.show();
				break;
			default:
				break;
		}

	}


	/**
	 * After the first background-location request, a still-missing background permission is
	 * requested again under PERMESSO_BACKGROUND_2 and the method stops. When either code returns
	 * with no denied result, creaVisitaAll runs. An empty result array counts as granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PermessiUtil.PERMESSO_BACKGROUND) {
			List<String> permissionsList = new ArrayList<String>();

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionsList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

				ActivityCompat.requestPermissions(this, permissionsList.toArray
								(new String[permissionsList.size()]),
						PermessiUtil.PERMESSO_BACKGROUND_2);
				return;
			}
		}
		if (requestCode == PermessiUtil.PERMESSO_BACKGROUND || requestCode == PermessiUtil.PERMESSO_BACKGROUND_2) {
			boolean permissoNegato = false;
		    for (int result: grantResults) {
		        if (result != PackageManager.PERMISSION_GRANTED) {
		            permissoNegato = true;
		        }
		    }
		    if(permissoNegato){
		    	return;
			}else{
				creaVisitaAll();
			}
		}
	}

	/**
	 * Looks up the visits at the clicked site on the start date. If there are any and the
	 * "disattivaAvvisi" preference is false, it offers to merge, open the previous visits, create
	 * a new one or cancel. Otherwise it asks whether to create the visit.
	 */
	private void creaVisitaAll() {
		final AlertDialog dialog = new AlertDialog.Builder(ElencoServizi.this)
				.create();
		dialog.setTitle(getResources().getString(R.string.crea_visita));
		List<Visita> visites = dbVisite.selectByDataSitoList(
				sitoCliccato.getId(), selezione.getTime());
		if (!pref.getBoolean("disattivaAvvisi", false) && visites.size() > 0) {
			String header = " Vuoi unire questa visita alla precedente?\n";

			String body = header + getResources().getString(R.string.cliente)
					+ " "
					+ visites.get(0).getClienteFornitore()
					.getRagione_sociale()
					+ " "
					+ getResources().getString(R.string.sito)
					+ " "
					+ visites.get(0).getSito().getDescrizione()
					+ "\n"
					+ getResources().getString(
					R.string.alert_visita_nn_chiusa2);
			dialog.setMessage(body);
			// With exactly one earlier visit, "Unisci" opens the selected service. With several,
			// the positive button finishes this activity and opens the global visit list.
			if (visites.size() == 1)
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Unisci",
						this);
			else
				dialog.setButton(DialogInterface.BUTTON_POSITIVE,
						"Modifica Precedenti",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								Intent intent = new Intent(
										ElencoServizi.this,
										ListaVisiteGlobaleActivity.class);
								finish();
								startActivity(intent);
							}
						});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Crea Nuova",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							if(!PermessiUtil.permessiPosizioneConcessi(ElencoServizi.this)){
								return;
							}
							// "Crea Nuova" passes a new visit marked with setNonaccodare(true),
							// the value 1 and a random UUID. This happens after the same
							// location-permission check as apriVisita.
							Visita v = new Visita();
							v.setNonaccodare(true);
							v.setNonAccodareIntValue(1);
							v.setUUIDMobile(UUID.randomUUID().toString());
							Intent intent = new Intent(ElencoServizi.this,
									VistaActivity.class);
							Sito s = dbSiti.selectById(dotazioneServizioClienteSitoSel
									.getSitoId());
							intent.putExtra("selezionato", s.getClienteId());
							intent.putExtra("sitoId",
									dotazioneServizioClienteSitoSel.getSitoId());
							intent.putExtra("dotId",
									dotazioneServizioClienteSitoSel.getId());
							intent.putExtra("visita", v);
							startActivityForResult(intent, 1);
						}
					});
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Annulla",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			dialog.show();
		} else {
			String header, body;
			// The message shown is the crea_nuova_visita text. "SI" opens the selected service
			// through this activity's onClick, and "NO" only closes the dialog.
			LinkedList<Visita> visite = dbVisite.selectNonChiuse();

			if (visite.size() == 1) {
				header = getResources().getString(
						R.string.alert_visita_nn_chiusa);
			} else {
				header = getResources().getString(
						R.string.alert_visita_nn_chiusa1, visite.size());

			}
			body = getResources().getString(R.string.crea_nuova_visita);
			dialog.setMessage(body);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "SI", this);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}
		dialog.show();
	}

	/**
	 * Opens VistaActivity with an empty Visita and the "apriSopralluogo" flag. Like apriVisita, it
	 * does nothing without location permission.
	 */
	private void creaVisitaSopralluogo() {
		Visita v = new Visita();
		if(!PermessiUtil.permessiPosizioneConcessi(ElencoServizi.this)){
			return;
		}
		Intent intent = new Intent(this, VistaActivity.class);
		Sito s = dbSiti.selectById(dotazioneServizioClienteSitoSel
				.getSitoId());
		intent.putExtra("selezionato", s.getClienteId());
		intent.putExtra("sitoId", dotazioneServizioClienteSitoSel.getSitoId());
		intent.putExtra("dotId", dotazioneServizioClienteSitoSel.getId());
		intent.putExtra("visita", v);
		intent.putExtra("apriSopralluogo", true);
		startActivityForResult(intent, 1);
	}

	/**
	 * True when an active network exists and is connected or connecting.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * For the menu id, builds the icon menu titled with crea_nuova_visita, falling back to the
	 * client label if that throws. It stores the result in this.dialog so row clicks can set its
	 * title. Other ids go to the default handling.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case CONTEXT_MENU_ID:
				String menuHeaderTitle = getResources().getString(
						R.string.cliente)
						+ " ";
				try {
					dialog = iconContextMenu.createMenu(getResources().getString(
							R.string.crea_nuova_visita));
				} catch (Exception e) {
					e.printStackTrace();
					dialog = iconContextMenu.createMenu(menuHeaderTitle);
				}
				this.dialog = dialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Personal tab: it sets only pers_bool, highlights its own label and redraws.
	 */
	public void personali() {
		personali.setBackgroundColor(Color.parseColor("#80d6f6"));
		aziendali.setBackgroundColor(Color.WHITE);
		svolti.setBackgroundColor(Color.WHITE);
		svolti.setTextColor(Color.BLACK);
		pers_bool = true;
		az_bool = false;
		svolt_bool = false;
		showDate();
	}

	/**
	 * "Done" tab: it sets only svolt_bool, so showDate lists only services already in a visit.
	 */
	public void svolti() {
		personali.setBackgroundColor(Color.WHITE);
		aziendali.setBackgroundColor(Color.WHITE);
		svolti.setBackgroundColor(Color.parseColor("#2f7e49"));

		svolti.setTextColor(Color.MAGENTA);
		pers_bool = false;
		az_bool = false;
		svolt_bool = true;
		showDate();
	}

	/**
	 * After any tab click exactly one of these is true. At start all three are false.
	 */
	boolean pers_bool = false;
	boolean az_bool = false;
	boolean svolt_bool = false;

	/**
	 * "All" tab: it sets only az_bool, so showDate skips the personal and done checks.
	 */
	public void aziendali() {
		personali.setBackgroundColor(Color.WHITE);
		svolti.setBackgroundColor(Color.WHITE);
		svolti.setTextColor(Color.BLACK);

		aziendali.setBackgroundColor(Color.parseColor("#ebebeb"));
		pers_bool = false;
		az_bool = true;
		svolt_bool = false;
		showDate();
	}

	/**
	 * Redraws the list whenever a DatePicker date changes. The new date from the picker is not
	 * copied into selezione or selezioneFine.
	 */
	private class MyOnDateChangedListener implements
			DatePicker.OnDateChangedListener {
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
			showDate();
		}
	}

}
