/*
 * Runs one service visit at a customer site. It finds or creates the Visita record, saves it with
 * entry coordinates, and hosts four tabs (equipment, services, proofing, notes) whose child
 * activities work on that shared visit. A custom options dialog sends the user to other screens,
 * and onActivityResult reloads the visit from the local database when they return. On resume it
 * may fetch alert results from the server on a background thread, which a Handler passes to the
 * equipment tab, and it may rebuild waste movements from the visit's maintenance records. Closing
 * checks mandatory actions, waste-form acceptance and unlock codes, stamps duration and exit
 * coordinates, then offers to transmit.
 */
package it.codebase.byron.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import it.codebase.byron.mobile.attrezzature.AttrezzaturaList;
import it.codebase.byron.mobile.attrezzature.AttrezzatureHomeActivity;
import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DBAzioni;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DBDipendenti;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbAzioniObbligatorie;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbDotazioneServiziClienteSito;
import it.codebase.byron.mobile.database.DbMovimentazione;
import it.codebase.byron.mobile.database.DbProofing;
import it.codebase.byron.mobile.database.DbRifiuti;
import it.codebase.byron.mobile.database.DbServizi;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.database.DbVendita;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.AzioneObbligatoria;
import it.codebase.byron.mobile.entity.Bene;
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.CustomMenuEntry;
import it.codebase.byron.mobile.entity.Dipendente;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.DotazioneServizioClienteSito;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.MisureRatProofing;
import it.codebase.byron.mobile.entity.Movimentazione;
import it.codebase.byron.mobile.entity.NewRifiuto;
import it.codebase.byron.mobile.entity.Prodotto;
import it.codebase.byron.mobile.entity.Settore;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.entity.Vendita;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.entity.enumer.TipoAzione;
import it.codebase.byron.mobile.entity.enumer.TipoRifiuto;
import it.codebase.byron.mobile.entity.enumer.UnitaDiMisura;
import it.codebase.byron.mobile.mappe.MapActivity;
import it.codebase.byron.mobile.util.Barcode;
import it.codebase.byron.mobile.util.BarcodeUtils;
import it.codebase.byron.mobile.util.CustomMenuAdapter;
import it.codebase.byron.mobile.util.TabActivityMtt;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Several menu actions and the alert refresh cast getLocalActivityManager().getCurrentActivity()
 * to AttrezzaturaList, so they only work while the equipment tab (index 0) is the current tab.
 */
public class VistaActivity extends TabActivityMtt {

	/**
	 * Looked up lazily in mostraTimer the first time a countdown is needed; it stays hidden until
	 * then.
	 */
	private TextView timer;
	/**
	 * Request code for UpdateActivity, which trasmettiVisita starts. onActivityResult has no
	 * branch for it.
	 */
	private static final int ACTIVITY_AGGIORNA = 123456;
	/**
	 * Barcode received from the launching intent; it is passed to the equipment tab so that tab
	 * can jump straight to the scanned item.
	 */
	private String barcode = "";
	ByronMobile application;
	/**
	 * Scheme for the alert request. It switches to https the first time the port preference is 443
	 * and is never switched back for this instance.
	 */
	private String prot="http";
	/**
	 * Tri-state flag. null means not yet computed, and onResume computes it only once per activity
	 * instance from the site's quality-control flag and its sectors.
	 */
	Boolean alertAttivi = null;
	/**
	 * Ensures the offline alert dialog in preAlert is shown at most once per activity instance,
	 * however many times onResume runs.
	 */
	Boolean dialogMostratoAlert = false;
	/**
	 * Makes the first online preAlert call always contact the server, even when the loadAlert
	 * preference is false.
	 */
	private boolean primaVoltaControlloAlert = true;
	/**
	 * Materials used in this visit, keyed by product id; each value holds the summed quantity for
	 * that product. The MATERIALI menu action rebuilds it.
	 */
	private HashMap<Long, Manutenzione> mappa = new HashMap<Long, Manutenzione>();
	/**
	 * Set by the equipment tab before it opens the menu. onCreateOptionsMenu then shows the
	 * equipment-filter entries once and resets the flag.
	 */
	private Boolean isMenuFromDot = false;

	/**
	 * Equal to ACTIVITY_BARCODE (1). As a menu id it reaches the ACTIVITY_BARCODE case, and as a
	 * request code it selects the scan-result branch in onActivityResult.
	 */
	public static final int BARCODE = 1;
	public static final int PRINT = 4;

	/**
	 * Same value as the result code 100 of CambiaDataChiusura, tested later in onActivityResult.
	 */
	public static final int BARCODE_RETURN = 100;

	private ClienteFornitore cliente;
	private DBClienti dbClienti;
	private DBManutenzioni dbManutenzioni;
	private Visita visita;
	private TextView rag_soc;
	private TextView sito;

	private SharedPreferences pref;
	/**
	 * Read from the launching intent. It is used again later to reload the site, its sectors and
	 * the survey client, so it must match the visit's site.
	 */
	private long sitoId;
	/**
	 * Sector to preselect. It comes from the scanned equipment or from saved state, and is written
	 * back in onSaveInstanceState when not null.
	 */
	private Long settoreIdSel;
	/**
	 * Second DbVisite instance alongside dbVisite. Both read and write the same visits and are
	 * used interchangeably throughout the class.
	 */
	private DbVisite dbvisite;
	private DbSiti dbSiti;
	private DbVisite dbVisite;
	/**
	 * Time at which the last transmission was started from trasmettiVisita.
	 */
	private Long lastUpdateTimeStamp;

	/**
	 * Reused while building the tabs, so after onCreate it holds the notes-tab intent. Menu cases
	 * declare their own local intents instead.
	 */
	private Intent intent;
	/**
	 * Service appointment id from the launching intent. getLong yields 0 when the extra is absent,
	 * and only positive ids are attached to the visit.
	 */
	private Long dotId;
	/**
	 * Countdown of the remaining planned service time. It is cancelled before a new one starts and
	 * when the visit is closed.
	 */
	CountDownTimer countDownTimer;

	// ACTIVITY
	public static final int ACQUISISCI_POSIZIONE = 21;
	public static final int ACTIVITY_BARCODE = 1;
	public static final int ACTIVITY_PRINT = 3;
	/**
	 * Shares the value 3 with ACTIVITY_PRINT. FILTRA is only a menu id and ACTIVITY_PRINT only a
	 * request code, so the two never meet in the same switch.
	 */
	public static final int FILTRA = 3;
	public static final int HOME = 17;

	// MENU
	public static final int NUOVA_MANU = 6;
	public static final int NUOVO_SCARICO = 5;
	public static final int CHIUDIVISITA = 12;
	public static final int MODIFICAVISITA = 11;
	public static final int EXIT = 8;
	public static final int DOTAZIONI_NON_REGOLARI = 7;
	public static final int DOTAZIONI_NON_MONITORATE = 29;
	public static final int DOTAZIONI_NON_SCANNATE = 31;
	public static final int DOTAZIONI_SENZA_AZIONI_OBBLIGATORIE = 32;
	public static final int MANUTENZIONE_MASSIVA = 22;
	public static final int PERCORSO_GPS = 23;
	public static final int ISTRUZIONI_OPERATIVE = 24;
	public static final int SOPRALLUOGO = 26;
	public static final int SCEGLI_AUTOMEZZO = 27;
	public static final int VENDITA = 28;

	public static final int ALL_DOTAZIONI = 30;
	public static final int CERCA_NUMERO = 9;
	public static final int FIRMAVISITA = 13;
	public static final int MATERIALI = 14;
	public static final int STAMPAPDF = 15;
	public static final int GPS = 16;

	public static final int PLANIMETRIE = 18;
	public static final int MAPPA_SATELLITARE = 19;
	public static final int KM_IMPUTABILI = 20;
	public static final int RITRASMETTI_VISITA = 25;
	/**
	 * Shares the value 32 with DOTAZIONI_SENZA_AZIONI_OBBLIGATORIE. Here it serves only as the
	 * request code for CreaDotazioneActivity, while the other is a menu id.
	 */
	public static final int CREA_DOTAZIONE = 32;
	public static final int QUESTIONARIO = 33;
	public static final int ALLEGATO_RAPPORTO = 34;
	/**
	 * Request code for MovimentazioniActivity. Both the RESIDUI menu entry and chiudi use it, and
	 * its result reloads the visit from the database.
	 */
	public static final int REQUEST_CODE_MOVIMENTAZIONI = 112233;
	public static final int RESIDUI = 35;
	public static final int INCASSO = 36;

	/**
	 * Aggregated materials list built from mappa's values. The MATERIALI dialog's adapter reads it
	 * by position.
	 */
	private LinkedList<Manutenzione> lista;
	
	/**
	 * Checkboxes created by the materials dialog's adapter. The delete button scans them to find
	 * which product ids were checked.
	 */
	List<CheckBox> materiali;
	
	/**
	 * Questionnaires are only allowed on a closed visit, meaning one whose duration has been set.
	 * An open visit gets a toast instead.
	 */
	public void creaQuestionario() {
		if(getVisita().getDurata_in_minuti()==null){
			Toast.makeText(this, "Visita non trasmessa",Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, CreaQuestionario.class);
		System.out.println(" cazzzu "+visita.getId());
		intent.putExtra("visitaId", visita.getId());
		intent.putExtra("pagina", "mobile/QuestionariMobile.seam");
		startActivity(intent);
	}

	/**
	 * Non-cancelable dialog whose only button finishes the activity. onCreate returns right after
	 * showing it, so the tabs are never built when GPS is required but off.
	 */
	private void showGPSDisabledAlertToUser(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("Attenzione, l'ufficio richiede l'abilitazione del gps durante il lavoro. Abilita il GPS e riprova.")
		.setCancelable(false)
		.setPositiveButton("ok",
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				VistaActivity.this.finish();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}


	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbVisite = new DbVisite(this);
		// Registers the tab host for a context menu before the early returns below, so this
		// happens even when no extras arrive.
		this.registerForContextMenu(getTabHost());
		Log.d("pos2","oncreate called"+savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Without extras the activity sets nothing up: no layout, no visit, no preferences.
		if (extras ==null)
			return;
		// Saved state restores the visit and sector after recreation. Later steps can still
		// replace the visit: the "visita" extra, a positive visitaId, or the date-and-site lookup
		// when it is null.
		if(savedInstanceState!=null){
			this.visita = (Visita) savedInstanceState.getSerializable("visita");
			settoreIdSel = savedInstanceState.getLong("settoreId");
		}

		// An explicit Visita passed in the intent takes priority over the saved copy.
		if(extras.getSerializable("visita")!=null){
			this.visita = (Visita) extras.getSerializable("visita");
		}

		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		dbvisite = new DbVisite(this);
		// getLong returns 0 when "selezionato" is missing, and that 0 is then used as the client
		// id for the lookup below.
		long clienteId = extras.getLong("selezionato");
		dbSiti = new DbSiti(this);
		sitoId = extras.getLong("sitoId");
		boolean nuovaVisita = false;
		application = (ByronMobile) getApplication();
		// Loads the visit by id whenever a positive id is supplied, overriding any visit restored
		// or passed above.
		Long idVisita = extras.getLong("visitaId");
		if(idVisita>0)
			this.visita = dbVisite.selectById(idVisita);
		Log.e("DEBUG", idVisita+" id visita");
		// With no visit yet, the code reuses the one recorded for this site today, so reopening
		// the same site on the same day continues that visit.
		if(this.visita==null)
			this.visita = dbVisite.selectByDataSito(sitoId, new Date());
		// Only a visit neither passed in nor found in the database counts as new. That flag later
		// decides whether the previous-notes dialog appears.
		if(this.visita==null){
			this.visita = new Visita();
			nuovaVisita = true;
		}
		Log.e("DEBUG", "ENTRO CON NUOVA VISITA "+nuovaVisita );
		// The site is always reloaded from the database by sitoId. A Sito passed as an extra then
		// replaces it, for example when a barcode scan relaunches this activity.
		Sito sito = dbSiti.selectById(sitoId);
		getVisita().setSito(sito);
		if(extras.getSerializable("sito") != null)
			this.visita.setSito((Sito)extras.getSerializable("sito"));
		// Equipment passed after a scan supplies the sector to preselect. It is also forwarded to
		// the equipment tab.
		DotazioneBeneClienteSito attrezzatura = (DotazioneBeneClienteSito) extras.getSerializable("attrezzatura");
		barcode = extras.getString("barcode");
		if(attrezzatura != null)
			settoreIdSel = attrezzatura.getSettoreId();
		dbClienti = new DBClienti(this);
		ClienteFornitore cliente = dbClienti.selectById(clienteId);
		setCliente(cliente);
		this.visita.setClienteFornitore(cliente);

		setContentView(R.layout.visita_host);
		SharedPreferences pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		// A username of the form "something-N" carries the employee id N after the dash. A
		// username without a dash leaves dip null and skips the employee-specific checks.
		String username = pref.getString("username", "");

		Dipendente dip = null;
		if(username.contains("-")){
			String[] vals = username.split("-");
			Long dipId = Long.parseLong(vals[1]);
			dip = new DBDipendenti(this).selectById(dipId);
		}
		//CONTROLLO ATTIVAZIONE GPS
		if(dip!=null && dip.getGpsAppObbligatorioInt()!=null && dip.getGpsAppObbligatorioInt()==1) {
			LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				showGPSDisabledAlertToUser();
				return;
			}
		}

		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost();  // The activity TabHost
		TabHost.TabSpec spec;  // Resusable TabSpec for each tab

		Azienda az = new DBAzienda(this).selectAzienda();
		// A vehicle configured on the company record is copied onto the visit before it is first
		// saved.
		if(az.getAutomezzoId() != null) { // se è stato montato un automezzo
			visita.setAutomezzoId(az.getAutomezzoId());
		}

		// salvo la visita
		Long id = dbVisite.insert(visita);
		this.visita.setId(id);
		Log.e("DEBUG", "OOOOO");
		// Entry coordinates are recorded only once, when the latitude is null or 0, and only if
		// the GPS provider is enabled. Reopening a visit therefore keeps its original entry point,
		// and any exception is printed and ignored.
		try {
			Log.e("DEBUG", "PRE");
			Location loc = application.getBest();
			if(loc!=null){
				Log.e("DEBUG", "PRE 1");
				if(this.visita.getLat_entrata()==null || this.visita.getLat_entrata()==0){
					Log.e("DEBUG", "PRE 2");
					LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER))	{
						Double latEntrata = loc.getLatitude();
						Double lngEntrata = loc.getLongitude();
						this.visita.setLat_entrata(latEntrata);
						this.visita.setLng_entrata(lngEntrata);
						dbVisite.insert(this.visita);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A positive dotId attaches that service appointment to the visit and saves it again. The
		// notes dialog and the countdown read these attached services.
		dotId = extras.getLong("dotId");
		//aggiungo la dotazione alla visita
		if(dotId!=null && dotId > 0){
			DbDotazioneServiziClienteSito dbdotserv = new DbDotazioneServiziClienteSito(this);
			DotazioneServizioClienteSito dotS = dbdotserv.selectById(dotId);
			this.visita.getDotazioneServizioClienteSito().add(dotS);
			dbVisite.insert(this.visita);
		}
		// The notes reminder is shown only when the visit was created here, not when resuming an
		// existing one.
		if(nuovaVisita){
			inviaNotificaNotePrecedenti(this.visita.getSito());
		}
		// The equipment tab receives the scanned equipment, the barcode and any "nfc" string so it
		// can open that item directly.
		intent = new Intent().setClass(this, AttrezzaturaList.class);
		intent.putExtra("dotazione", attrezzatura);
		intent.putExtra("barcode", barcode);
		intent.putExtra("nfc", extras.getString("nfc"));

		// Initialize a TabSpec for each tab and add it to the TabHost
		String postazioni = getResources().getString(R.string.dispositivi);
		spec = tabHost.newTabSpec(getResources().getString(R.string.postazioni)).setIndicator(postazioni,	 res.getDrawable(R.drawable.rettangoloverde)).setContent(intent);
		tabHost.addTab(spec);

		String servizi = getResources().getString(R.string.servizi);
		intent = new Intent().setClass(this, SelezionaDotazioneServizio.class);
		spec = tabHost.newTabSpec(getResources().getString(R.string.servizi)).setIndicator(servizi, res.getDrawable(R.drawable.rettangoloceleste)).setContent(intent);
		tabHost.addTab(spec);

		// The proofing tab is registered with its own tag, distinct from the previous tab.
		intent = new Intent().setClass(this, ProofingList.class);
		spec = tabHost.newTabSpec("proofing").setIndicator("Proofing/N-Conformita",res.getDrawable(R.drawable.rettangoloarancione)).setContent(intent);
		tabHost.addTab(spec);

		String note = getResources().getString(R.string.note);
		intent = new Intent().setClass(this, NoteVisita.class);
		spec = tabHost.newTabSpec(note).setIndicator(getResources().getString(R.string.note),res.getDrawable(R.drawable.rettangologiallo)).setContent(intent);
		tabHost.addTab(spec);

		// Sets tab widths: index 3 (notes) gets 5 and the others 20. The height assignment writes
		// back the value it reads.
		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) {
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = tabHost.getTabWidget().getChildAt(i).getLayoutParams().height; //altezza
			if(i==3){
				tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = 5; //larghezza
			}else{
				tabHost.getTabWidget().getChildAt(i).getLayoutParams().width = 20; //larghezza
			}
		}

		tabHost.setCurrentTab(0);
		//setto sfondo
		for(int i = 0; i<tabHost.getTabWidget().getChildCount();i++){
			tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#ebebeb")); // unselected
		}
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#808080"));


		tabHost.setOnTabChangedListener( new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String arg0) {
				for(int i = 0; i<tabHost.getTabWidget().getChildCount();i++){
					tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#ebebeb")); // unselected
				}
				tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#808080"));
			}
		});

		this.sito = (TextView)findViewById(R.id.sito);
		rag_soc  = (TextView)findViewById(R.id.rag_soc);

		TextView intestazione  = (TextView)findViewById(R.id.intestazione);
		// A closed visit shows date, duration and time span. Example: start 09:15 with "45"
		// minutes shows "(09:15-10:00)". An open visit, or one with an empty duration, shows the
		// plain visit label.
		if(getVisita().getDurata_in_minuti()!=null && !"".equals(getVisita().getDurata_in_minuti())){
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yy");
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(getVisita().getData());
			cal.add(GregorianCalendar.MINUTE,Integer.parseInt(getVisita().getDurata_in_minuti()));
			Date dd = cal.getTime();
			intestazione.setText(sdf2.format(getVisita().getData())+" - "+getVisita().getDurata_in_minuti()+" min. ("+sdf.format(getVisita().getData())+"-"+sdf.format(dd)+")");
		}else{
			String visita = getResources().getString(R.string.visita);
			intestazione.setText(visita);
		}

		ImageButton menuButton = (ImageButton)findViewById(R.id.imageMenuRosko);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});		

		intestazione.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});	

		// Rewrites the same header, but a duration that fails to parse counts as 0 minutes instead
		// of throwing.
		if(getVisita().getDurata_in_minuti()!=null && !"".equals(getVisita().getDurata_in_minuti())){
			Integer durata = 0;
			try{
				durata = Integer.parseInt(getVisita().getDurata_in_minuti());
			}catch (Exception e) {
			}
			Date dataO = getVisita().getData();

			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(dataO);
			cal.add(GregorianCalendar.MINUTE,durata);
			Date data = cal.getTime();

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yy");
			String newTesto = ""+ sdf2.format(dataO)+" - "+getVisita().getDurata_in_minuti()+" min. ("+sdf.format(dataO)+"-"+sdf.format(data)+")";
			((TextView)findViewById(R.id.intestazione)).setText(newTesto);
		}



		// Underlines the site name and makes it open a dialog with the composed address; any
		// failure is only printed.
		this.sito.setPaintFlags(this.sito.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		this.sito.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					String labelIndirizzo = "";
					if(getVisita().getSito()!=null){
						Sito s = getVisita().getSito();
						if(s.getIndirizzo()!=null&& !s.getIndirizzo().isEmpty()){
							labelIndirizzo = "";
							// Adds "Via " in front of the address unless its lowercase form
							// already contains "via" or "piazza". CAP, city and province are then
							// appended, each only when present.
							if(!s.getIndirizzo().toLowerCase().contains("via") && !s.getIndirizzo().toLowerCase().contains("piazza")){
								labelIndirizzo = "Via ";
							}
							labelIndirizzo+= s.getIndirizzo();
						}
						if(s.getCap()!=null && !s.getCap().isEmpty()){
							labelIndirizzo+= " - "+s.getCap();
						}
						if(s.getCitta()!=null && !s.getCitta().isEmpty())
							labelIndirizzo+= " - "+s.getCitta();
						if(s.getProvincia()!=null && !s.getProvincia().isEmpty())
							labelIndirizzo+= " ("+s.getProvincia()+")";
					}
					AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(VistaActivity.this);
					builder.setMessage(labelIndirizzo).setTitle("Info").
					setPositiveButton("Chiudi", null);
					builder.create().show();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Without a site or client, localized placeholders replace the name labels.
		if(getVisita().getSito()!=null)
			this.sito.setText(getVisita().getSito().getDescrizione());
		else{
			String no_sito = getResources().getString(R.string.no_sito);
			this.sito.setText(no_sito);
		}

		if(getCliente()!=null)
			rag_soc.setText(getCliente().getRagione_sociale());
		else{
			String no_cliente = getResources().getString(R.string.no_cliente);
			rag_soc.setText(no_cliente);
		}

		// Builds the materials summary. Each record is copied into a fresh Manutenzione so that
		// adding up quantities never changes the loaded records.
		lista = new LinkedList<Manutenzione>();

		this.dbManutenzioni = new DBManutenzioni(this);
		Collection<Manutenzione> manutenzioniSelect = dbManutenzioni.selectByVisitaIdProdotto(getVisita().getId(), true); 
		// Records without a product are skipped. Records with the same product id are summed:
		// quantities 2 and 3 for one product become a single entry with 5.
		for (Manutenzione m : manutenzioniSelect) {
			Manutenzione manu = new Manutenzione();
			manu.setId(m.getId());
			manu.setProdottoUsato(m.getProdottoUsato());
			manu.setQuantita_scaricata(m.getQuantita_scaricata());
			if(manu.getProdottoUsato()==null)
				continue;
			else if(mappa.get(manu.getProdottoUsato().getId())==null){
				mappa.put(manu.getProdottoUsato().getId(), manu);
			}else{
				Manutenzione manutenzione = mappa.get(manu.getProdottoUsato().getId());
				manutenzione.setQuantita_scaricata(manutenzione.getQuantita_scaricata()+manu.getQuantita_scaricata());
			}

		}
		Collection<Manutenzione> values = mappa.values();
		lista.addAll(values);

		setTitle(R.string.visita);

		// The "apriSopralluogo" extra opens the site survey straight away, with the client id
		// taken from the site.
		if (extras.getBoolean("apriSopralluogo")) {
			Intent intentSopraluogo = new Intent(this, CreaSopraLuogo.class);
			intentSopraluogo.putExtra("sitoId", sitoId);
			Long clienteId2 = new DbSiti(this).selectById(sitoId).getClienteId();
			intentSopraluogo.putExtra("clienteId", clienteId2);
			startActivity(intentSopraluogo);
		}

		// The arrival notification runs on every creation, whether the visit is new or resumed.
		inviaEmailOpArrivato();

	}

	/**
	 * Gathers the best known location, the first attached service id and the employee id, then
	 * hands them to InvioEmailAsync. A failure to get the location leaves it null.
	 */
	private void inviaEmailOpArrivato(){
		Location loc = null;
		try {
			loc = application.getBest();
		} catch (Exception e) {
		}
		Long dotId= null;
		if(!this.visita.getDotazioneServizioClienteSito().isEmpty()){
			dotId = this.visita.getDotazioneServizioClienteSito().iterator().next().getId();
		}

		Long idDip = null;
		SharedPreferences pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String username = pref.getString("username", "");
		// Without a dash in the username, the employee id is the idr of the first local employee
		// whose idr is set and non-zero. With a dash, it is the number after the dash.
		if(!username.contains("-")){
			for (Dipendente d : new DBDipendenti(VistaActivity.this).selectAll()) {
				if(d.getIdr()!=null && d.getIdr()!=0){
					idDip = d.getIdr();
					break;
				}
			}
		}else{
			String[] vals = username.split("-");
			idDip = Long.parseLong(vals[1]);	
		}
		new InvioEmailAsync(this, sitoId, idDip,  loc, dotId).execute();
	}

	/**
	 * Builds a one-line notice for each kind of pending information: proofing records,
	 * previous-intervention notes, site instructions, and per-service payment or instructions. A
	 * dialog appears only when at least one line was added.
	 */
	private void inviaNotificaNotePrecedenti(Sito sito) {
		DbProofing dbp = new DbProofing(this);
		LinkedList<MisureRatProofing> pp = dbp.selectBySitoId(sito.getId());
		String msg ="";
		if(!pp.isEmpty()){
			if(!pp.isEmpty()){
				msg += this.getResources().getString(R.string.presentiPP)+"\n";
			}
		}
		if(sito.getNoteInterventoPrecedente()!=null && !sito.getNoteInterventoPrecedente().trim().equals("")){
			msg += this.getResources().getString(R.string.presentiNote)+"\n";
		}
		if (sito.getIstruzioniOperativeSito()!=null && !sito.getIstruzioniOperativeSito().isEmpty()) {
			msg += this.getResources().getString(R.string.presentiIstruzioniSito)+" \n";
		}
		// For each attached service, a non-null payment note adds "Richiesto incasso" and non-null
		// instructions add the instructions notice, so two services can add two lines each.
		for (DotazioneServizioClienteSito ds :this.visita.getDotazioneServizioClienteSito()) {
			if(ds.getNoteIncasso()!=null)
				msg += "Richiesto incasso\n";
			if(ds.getIstruzioni()!=null){
				msg += this.getResources().getString(R.string.presentiIstruzioni);
			}
		}
		try {
			if(msg!=null && !msg.trim().equals("")){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("OK", null);
				AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	} 

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reloads the visit so changes saved by child activities or dialogs are reflected. It then
	 * refreshes the header, decides on server alerts, regenerates the waste form if requested and
	 * restarts the countdown.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (visita==null) {
			return;
		}else{
			// A null result from the database keeps the in-memory visit rather than clearing it.
			Visita visita = dbvisite.selectById(getVisita().getId());
			if (visita != null) {
				this.visita = visita;
			}
			setIntestazione();
		}
		// Alerts are active when the site's quality-control flag equals 1, or otherwise when at
		// least one sector of the site has its alert flag set to 1. The loop stops at the first
		// such sector.
		if(alertAttivi==null){
			alertAttivi = false;
			Sito sitoVisita = new DbSiti(this).selectById(sitoId);
			if(sitoVisita.getSistemaControlloQualitaAttivo()==null || sitoVisita.getSistemaControlloQualitaAttivo()!=1){
				DbSettori dbs = new DbSettori(this);
				LinkedList<Settore> selectBySitoId = dbs.selectBySitoId(sitoId);
				for (Settore settore : selectBySitoId) {
					if(alertAttivi!=null && alertAttivi)
						break;
					if(settore.getAlertAttivi()!=null && settore.getAlertAttivi()==1)
						alertAttivi = true;
				}
			}else{
				alertAttivi = true;
			}
		}
		if(alertAttivi!=null && alertAttivi)
			preAlert();

		// Another screen sets this preference to request a waste-form rebuild. It is cleared
		// before the rebuild starts, so one request triggers one rebuild.
		boolean rigeneraFormulario = pref.getBoolean("rigeneraFormulario", false);
		Log.e("DEBUG", "CI OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO");
		Log.e("DEBUG", "CI ENTRO ? "+rigeneraFormulario);
		if (rigeneraFormulario) {			
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("rigeneraFormulario", false);
			editor.commit();
			editor.apply();
			// Runs generaFormularioRifiuti on a new thread, so the database work stays off the UI
			// thread.
			rigeneraFormulario();
		}
		setTitle(R.string.visita);
		mostraTimer();
	}

	/**
	 * Does nothing for a closed visit. Otherwise, for employees with the timer enabled, it counts
	 * down from the visit start plus the summed minutes of the attached services.
	 */
	public void mostraTimer(){
		Log.e("DEBUG", "IN MOSTRA TIMER");

		if(this.visita.getDurata_in_minuti()!=null && !this.visita.getDurata_in_minuti().trim().isEmpty())
			return;
		// Cancels the previous timer so repeated onResume calls never leave two countdowns writing
		// to the same view.
		if(countDownTimer !=null){
			countDownTimer.cancel();
		}
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String username = pref.getString("username", "");

		Dipendente dip = null;
		if(username.contains("-")){
			String[] vals = username.split("-");
			Long dipId = Long.parseLong(vals[1]);
			dip = new DBDipendenti(this).selectById(dipId);
			if(dip.getAttivaTimerConteggioInterventi()!=null && dip.getAttivaTimerConteggioInterventi()){
				Long time = 0L;
				// Sums planned minutes in milliseconds, ignoring null or non-positive values.
				// Example: services of 30 and 15 minutes give 2,700,000 ms, so a visit started at
				// 10:00 counts down to 10:45.
				for (DotazioneServizioClienteSito d : this.visita.getDotazioneServizioClienteSito()) {
					try {
						if(d.getMinuti()!=null && d.getMinuti()>0){
							time = time+ d.getMinuti()*60l*1000l;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if(timer ==null)
					timer = (TextView)findViewById(R.id.timer);
				timer.setVisibility(View.VISIBLE);
				// The remaining time is recomputed from the clock on every tick instead of
				// trusting millisUntilFinished, so the display tracks the real end time. Hours
				// wrap at 24.
				final Long millisFine = this.visita.getData().getTime()+time;
				Long reTrime = millisFine-(new Date().getTime());
				countDownTimer = new CountDownTimer(reTrime, 1000) {
					public void onTick(long millisUntilFinished) {
						Long re = millisFine-(new Date().getTime());
						int seconds = (int) (re / 1000) % 60 ;
						int minutes = (int) ((re / (1000*60)) % 60);
						int hours   = (int) ((re / (1000*60*60)) % 24);
						String until = checkDigit(hours)+":"+checkDigit(minutes)+":"+checkDigit(seconds);
						timer.setText(until);
					}
					public void onFinish() {
						timer.setText("00:00:00");
					}
				}.start();
			}
		}
	}

	/**
	 * Pads single digits for the HH:mm:ss display: 5 gives "05" and 12 gives "12".
	 */
	public String checkDigit(long number) {
		return number <= 9 ? "0" + number : String.valueOf(number);
	}

	public void refresh() {
		if (visita!=null) {
			Visita visita = dbVisite.selectById(getVisita().getId());
			if (visita != null) {
				this.visita = visita;
			}
		}
	}

	/**
	 * Saves the whole visit and the selected sector, which onCreate restores before applying
	 * intent extras.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("visita", this.visita);
		if (settoreIdSel!=null)
			outState.putLong("settoreId", settoreIdSel);
	}

	public void setVisita(Visita visita) {
		this.visita = visita;
	}

	public Visita getVisita() {
		return this.visita;
	}

	public void setCliente(ClienteFornitore cliente) {
		this.cliente = cliente;
	}

	public ClienteFornitore getCliente() {
		return cliente;
	}

	public void setSettoreIdSel(Long settore) {
		this.settoreIdSel = settore;
	}

	public Long getSettoreIdSel() {
		return settoreIdSel;
	}

	/**
	 * Rebuilds the menu each time it is requested. Entries depend on the company settings, on
	 * whether the visit is closed, on the employee's permissions and on the current tab.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		View customMenuView = creaDialog(R.layout.menu_custom_mtt);
		final List<CustomMenuEntry> listaMenu = new ArrayList<CustomMenuEntry>();

		Integer idVoce = BARCODE;
		String nomeVoce = getResources().getString(R.string.barcode);
		Integer iconaVoce = R.drawable.barcode2;
		listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

		idVoce = NUOVO_SCARICO;
		nomeVoce = getResources().getString(R.string.nuovo_scarico);
		iconaVoce = R.drawable.colour_picker;
		listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

		idVoce = MATERIALI;
		nomeVoce = getResources().getString(R.string.materiali);
		iconaVoce = R.drawable.smalltiles;
		listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

		Azienda azienda = new DBAzienda(this).selectAzienda();
		Log.e("DEBUG", azienda.getForzaChiusuraPerFirmaLong()+" AAAAAAAa");
		// When the company forces closure before signature, the signature entry appears only if
		// the visit stored in the database already has a duration. Otherwise it always appears.
		if(azienda.getForzaChiusuraPerFirmaLong()!=null && azienda.getForzaChiusuraPerFirmaLong()==1){
			DbVisite dbv = new DbVisite(this);
			Visita v = dbv.selectById(visita.getId());
			if(v.getDurata_in_minuti()!=null && !v.getDurata_in_minuti().isEmpty()){
				idVoce = FIRMAVISITA;
				nomeVoce = getResources().getString(R.string.firma);
				iconaVoce = R.drawable.firmavisita;
				listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));
			}

		}else{
			idVoce = FIRMAVISITA;
			nomeVoce = getResources().getString(R.string.firma);
			iconaVoce = R.drawable.firmavisita;
			listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));
		}

		idVoce = PRINT;
		nomeVoce = getResources().getString(R.string.print);
		iconaVoce = R.drawable.print;
		listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

		idVoce = QUESTIONARIO;
		nomeVoce = "Questionario";
		iconaVoce = R.drawable.dialog;
		listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

		// An open visit offers closing. A closed one offers editing the closing time and
		// retransmitting instead.
		if(getVisita().getDurata_in_minuti()==null){
			idVoce = CHIUDIVISITA;
			nomeVoce = getResources().getString(R.string.chiudi_visita);
			iconaVoce = R.drawable.exit;
			listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));	
		}else{
			idVoce = MODIFICAVISITA;
			nomeVoce = getResources().getString(R.string.modifica);
			iconaVoce = R.drawable.editvisita;
			listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));	

			idVoce = RITRASMETTI_VISITA;
			nomeVoce = getResources().getString(R.string.ritresmetti);
			iconaVoce = R.drawable.trasmetti;
			listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));	
		}

		idVoce = PLANIMETRIE;
		nomeVoce = "Planimetrie";
		iconaVoce = R.drawable.planimetria;
		listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			idVoce = MAPPA_SATELLITARE;
			nomeVoce = "Mappa Satellitare";
			iconaVoce = R.drawable.terra;
			listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));
		}

		idVoce = KM_IMPUTABILI;
		nomeVoce = "Km Imputabili";
		iconaVoce = R.drawable.carpres;
		listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

		idVoce = ACQUISISCI_POSIZIONE;
		nomeVoce = "Tag Gps";
		iconaVoce = R.drawable.gps;
		listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

		idVoce = PERCORSO_GPS;
		nomeVoce = "Percorso Gps";
		iconaVoce = R.drawable.marker;
		listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

		idVoce = ISTRUZIONI_OPERATIVE;
		nomeVoce = "Istruzioni Operative";
		iconaVoce = R.drawable.matita;
		listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

		idVoce = SOPRALLUOGO;
		nomeVoce = "Sopralluogo";
		iconaVoce = R.drawable.editvisita;
		listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

		idVoce = SCEGLI_AUTOMEZZO;
		nomeVoce = "Automezzo";
		iconaVoce = R.drawable.car;
		listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));	

		idVoce = VENDITA;
		nomeVoce = "Vendita";
		iconaVoce = R.drawable.euro;
		listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));	


		idVoce = ALLEGATO_RAPPORTO;
		nomeVoce = "Allegato Rapporto";
		iconaVoce = R.drawable.upload_new_mtt;
		listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

		// The residues entry appears only when the company generates waste forms with flag value
		// 1.
		if(azienda.getGeneraFormularioRifiuti() !=null && azienda.getGeneraFormularioRifiuti() == 1) {
			idVoce = RESIDUI;
			nomeVoce = "Residui";
			iconaVoce = R.drawable.trash_icon;
			listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));
		}

		idVoce = INCASSO;
		nomeVoce = "Incasso";
		iconaVoce = R.drawable.euro;
		listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

		// RECUPERO PREFERENCES PER STABILIRE SE MOSTRARE MANU MASSIVA
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String username = pref.getString("username", "");
		boolean mostraMenu = true;
		// MANUTENZIONE_MASSIVA is shown to users without an employee suffix. For a dashed username
		// it depends on the employee's flag.
		if(username.contains("-")){
			String[] vals = username.split("-");
			Long dipId = Long.parseLong(vals[1]);
			Dipendente dip = new DBDipendenti(this).selectById(dipId);
			if(dip.getAbilita_estendi_a_tutte_postazioni()!=null && dip.getAbilita_estendi_a_tutte_postazioni()){
				mostraMenu = true;
			}else{
				mostraMenu = false;
			}
		}
		if(mostraMenu){
			idVoce = MANUTENZIONE_MASSIVA;
			nomeVoce= "Manutenzione Massiva";
			listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, null, null ,null));
		}

		// When the equipment tab opened the menu, the general entries are discarded and replaced
		// by equipment-list filters. Resetting the flag means the next menu build shows the
		// general list again.
		if(getTabHost().getCurrentTab()==0 && getIsMenuFromDot()){
			listaMenu.clear();

			idVoce = FILTRA;
			nomeVoce = getResources().getString(R.string.filtra);
			iconaVoce = R.drawable.filter;
			listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

			idVoce = NUOVA_MANU;
			nomeVoce = getResources().getString(R.string.nuova_manutenzione);
			iconaVoce = R.drawable.add_dispositivo;
			listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

			idVoce = DOTAZIONI_NON_REGOLARI;
			nomeVoce = getResources().getString(R.string.dot_non_regolare);
			iconaVoce = R.drawable.nonregolari;
			listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

			idVoce = DOTAZIONI_NON_MONITORATE;
			nomeVoce = getResources().getString(R.string.dot_non_monitorate);
			iconaVoce = R.drawable.update;
			listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

			idVoce = DOTAZIONI_NON_SCANNATE;
			nomeVoce = getResources().getString(R.string.dotazioni_non_scannate);
			iconaVoce = R.drawable.barcode2;
			listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

			idVoce = DOTAZIONI_SENZA_AZIONI_OBBLIGATORIE;
			nomeVoce = getResources().getString(R.string.dotazioni_non_lavorate);
			iconaVoce = R.drawable.segnalerosso;
			listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

			idVoce = ALL_DOTAZIONI;
			nomeVoce = getResources().getString(R.string.tutti);
			iconaVoce = R.drawable.terra;
			listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));	

			idVoce = CERCA_NUMERO;
			nomeVoce = getResources().getString(R.string.cerca_numero);
			iconaVoce = R.drawable.cercanumero;
			listaMenu.add(new CustomMenuEntry(idVoce, nomeVoce, iconaVoce, null ,null));

			setIsMenuFromDot(false);
		}

		CustomMenuAdapter mSchedule = new CustomMenuAdapter(this, R.layout.menu_custom_mtt, listaMenu);
		getLayoutInflater();
		ListView optionsList = (ListView) customMenuView.findViewById(R.id.menu_custom_list_view);
		optionsList.setAdapter(mSchedule);

		// Listener intelligente, riceve l'oggetto CustomMenuEntry corrispondente all'elemento premuto in caso di selezione
		optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				onMenuItemSelected(listaMenu.get(position));
				getAlertDialogMenu().dismiss();
			}
		});

		// The dialog is built from the base class builder and stored with setAlertDialogMenu,
		// which the item click above reads back through getAlertDialogMenu.
		setAlertDialogMenu(getMenuDialogBuilder().create());
		return true;
	}

	/**
	 * Colours the whole menu title white with a span that covers the title from start to end.
	 */
	private void aggiustaMenuItem(MenuItem item) {
		SpannableString s = new SpannableString(item.getTitle());
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
		item.setTitle(s);
	}

	/**
	 * Cases that return true report the item as handled. Cases that only break fall through to
	 * return false, even when they started an activity.
	 */
	public boolean onMenuItemSelected(CustomMenuEntry menuentry) {
		Integer menuId = menuentry.getIdVoce().intValue();

		switch (menuId) {
		case NUOVO_SCARICO:
			final Intent intent = new Intent(this, ScaricaProdottoActivity.class);
			intent.putExtra("visitaId", getVisita().getId());
			startActivityForResult(intent, ACTIVITY_BARCODE);
			return true;

		case MODIFICAVISITA:
			modificaData();
			return true;

		case DOTAZIONI_NON_REGOLARI: 
			final Intent myIntent1 = new Intent(this, DotazioniNonRegolari.class);
			myIntent1.putExtra("visitaId", getVisita().getId());
			myIntent1.putExtra("sitoId", getVisita().getSito().getId());
			startActivityForResult(myIntent1, ACTIVITY_BARCODE);
			return true; 

		case ALL_DOTAZIONI: 
			// The filter entries appear only in the equipment-tab menu, which is why the cast to
			// AttrezzaturaList is expected to hold here.
			AttrezzaturaList currentActivity3 = (AttrezzaturaList)getLocalActivityManager().getCurrentActivity();
			currentActivity3.ripristinaTutte();
			break;

		case DOTAZIONI_NON_MONITORATE:
			AttrezzaturaList currentActivity4 = (AttrezzaturaList)getLocalActivityManager().getCurrentActivity();
			currentActivity4.filtraNonMonitorate();
			break; 

		case DOTAZIONI_NON_SCANNATE:
			AttrezzaturaList currentActivity5 = (AttrezzaturaList)getLocalActivityManager().getCurrentActivity();
			currentActivity5.dotazioniNonScannate();
			break;

		case DOTAZIONI_SENZA_AZIONI_OBBLIGATORIE:
			AttrezzaturaList currentActivity6 = (AttrezzaturaList)getLocalActivityManager().getCurrentActivity();
			currentActivity6.dotazioniNonLavorateObbligatoria();
			break;

		case CHIUDIVISITA:
			chiudi();
			return true; 

		// Request code 11111 is not handled in onActivityResult, so returning from bulk
		// maintenance only goes through onResume.
		case MANUTENZIONE_MASSIVA:
			Intent enter = new Intent(this, EstendiMonitoraggioGlobale.class);
			enter.putExtra("idVisita", visita.getId());
			enter.putExtra("idSito", sitoId);
			startActivityForResult(enter, 11111);
			break;

		case NUOVA_MANU:
			Log.e("SONO NUOVA MANUT", "PASSO ID "+getVisita().getSito().getId());
			final Intent creaD = new Intent(this, CreaDotazioneActivity.class);
			creaD.putExtra("visitaId", getVisita().getId());
			creaD.putExtra("sitoId", getVisita().getSito().getId());
			startActivityForResult(creaD, CREA_DOTAZIONE);
			return true;

		case EXIT:
			// Clearing only the stored password logs the user out but keeps the username for the
			// login screen.
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("password", null);
			edit.commit();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return true;

		case CERCA_NUMERO:		
			final AttrezzaturaList currentActivity9 = (AttrezzaturaList)getLocalActivityManager().getCurrentActivity();
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.cerca_numero);
			alert.setMessage(R.string.inserisco_numero);
			// Set an EditText view to get user input 
			final EditText input = new EditText(this);
			alert.setView(input);
			// Sets the plate number on the equipment tab and calls its onResume directly so the
			// list filters again at once.
			alert.setPositiveButton(R.string.filtra, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Editable value = input.getText();
					currentActivity9.setNumero( value.toString() );
					currentActivity9.onResume();
				}
			});
			alert.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alert.show();
			return true;

		case FIRMAVISITA: 
			final Intent firmaV = new Intent(this, FirmaActivity.class);
			firmaV.putExtra("nomeFile", getVisita().getNameFirma());
			firmaV.putExtra("idVisita", getVisita().getId());
			// Request code 1111 reloads the visit on return, picking up the signature file name
			// written by FirmaActivity.
			startActivityForResult(firmaV, 1111);
			break;

		// Rebuilds mappa and lista from the database, so materials recorded since onCreate or
		// deleted earlier are reflected.
		case MATERIALI: /* elenco prodotti utilizzati in questa visita */
			lista = new LinkedList<Manutenzione>();

			mappa = new HashMap<Long, Manutenzione>();
			dbManutenzioni = new DBManutenzioni(this);
			Collection<Manutenzione> manutenzioniSelect = dbManutenzioni.selectByVisitaIdProdotto(getVisita().getId(), true); 
			for (Manutenzione m : manutenzioniSelect) {
				Manutenzione manu = new Manutenzione();
				manu.setId(m.getId());
				manu.setProdottoUsato(m.getProdottoUsato());
				manu.setQuantita_scaricata(m.getQuantita_scaricata());
				if(manu.getProdottoUsato()==null)
					continue;
				else if(mappa.get(manu.getProdottoUsato().getId())==null){
					mappa.put(manu.getProdottoUsato().getId(), manu);
				}else{
					Manutenzione manutenzione = mappa.get(manu.getProdottoUsato().getId());
					manutenzione.setQuantita_scaricata(manutenzione.getQuantita_scaricata()+manu.getQuantita_scaricata());
				}

			}
			Collection<Manutenzione> values = mappa.values();
			lista.addAll(values);

			final String title = getResources().getString(R.string.materiali_consumati);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			materiali = new ArrayList<CheckBox>();
			if (lista != null && lista.size() > 0) {
				// Each row is a checkbox whose view id is the product id as an int. Rows are
				// disabled as list items, so only the checkbox toggles.
				builder.setAdapter(new ListAdapter() {
					public void unregisterDataSetObserver(DataSetObserver observer) {
					}

					public void registerDataSetObserver(DataSetObserver observer) {}

					public boolean isEmpty() {
						return lista.size() == 0;
					}

					public int getViewTypeCount() {
						return lista.size();
					}

					public View getView(int position, View convertView, ViewGroup parent) {
						CheckBox c = new CheckBox(parent.getContext());
						c.setBackgroundColor(Color.BLACK);
						c.setTextColor(Color.MAGENTA);
						c.setText(lista.get(position).getProdottoUsato().getDescrizione() +" "+lista.get(position).getQuantita_scaricata());
						c.setId(lista.get(position).getProdottoUsato().getId().intValue());
						int alignPadding =(int) getResources().getDimension(R.dimen.cinque);
						int alignVal =(int) getResources().getDimension(R.dimen.dieci);
						c.setTextSize(alignVal);  
						c.setPadding(alignPadding, 0, 0, alignVal);

						if(!materiali.contains(c))
							materiali.add(c);

						return c;
					}

					public long getItemId(int position) {
						return lista.get(position).getId();
					}

					public Object getItem(int position) {
						return lista.get(position);
					}

					public int getCount() {
						return lista.size();
					}

					public boolean areAllItemsEnabled() {
						return false;
					}

					public int getItemViewType(int position) {
						return 0;
					}

					public boolean hasStableIds() {
						return false;
					}

					public boolean isEnabled(int position) {
						return false;
					}
				}, null);
			} else {
				builder.setMessage(getResources().getString(R.string.nessunmaterialeconsumato));
			}
			builder.setIcon(R.drawable.smalltiles);
			// The delete button removes every maintenance record of this visit for each checked
			// product, not just one record per product.
			builder.setNegativeButton(getResources().getString(R.string.elimina), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	for (CheckBox ch:materiali) {
						if(ch.isChecked()){
							Collection<Manutenzione> manu = dbManutenzioni.selectByVisitaIdAndProdottoId(getVisita().getId(),Long.parseLong(""+ch.getId()));
							Iterator<Manutenzione> iterator = manu.iterator();
							while (iterator.hasNext()) {
								Manutenzione manutenzione = iterator.next();
								dbManutenzioni.deleteByManutenzioneId(manutenzione.getId());
							}
						}
					}
	            }
	        });
			builder.setPositiveButton(getResources().getString(R.string.chiudi), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});

			builder.show();
			// onResume runs right after the dialog is shown, before the user chooses anything.
			onResume();
			break;

		case FILTRA:
			AttrezzaturaList a = (AttrezzaturaList)getLocalActivityManager().getCurrentActivity();
			// Toggles the equipment tab's filter and refreshes it through its own onResume.
			a.setFiltra(!a.isFiltra());
			a.onResume();
			return true;

		// Also reached by the BARCODE menu entry, since both constants are 1. A failure to start
		// the scanner is printed and ignored.
		case ACTIVITY_BARCODE:
			Intent iQr = null;
			try {

				iQr = new Intent(this,QrScanner.class);
				startActivityForResult(iQr, BARCODE);

			}catch (Exception e) {e.printStackTrace();}
			break;

		case PRINT:
			final Intent printActivity = new Intent(this, PrintBluetooth.class);
			printActivity.putExtra("idVisita",getVisita().getId());
			startActivityForResult(printActivity, ACTIVITY_PRINT);
			return true;

		case HOME:
			startActivity(new Intent(this, Home.class));
			finish();
			break;

		case PLANIMETRIE:
			Intent planIntent = new Intent(this, PlanimetrieSitoSettore.class);
			planIntent.putExtra("sitoId", getVisita().getSito().getId());
			startActivity(planIntent);
			break;

		case MAPPA_SATELLITARE:
			// The satellite map needs a connection, so offline it only shows a toast.
			if (isOnline()) {
				Intent mapIntent = new Intent(this, MapActivity.class);
				mapIntent.putExtra("sitoId", getVisita().getSito().getId());
				startActivity(mapIntent);
			}
			else {
				Toast.makeText(this, "Nessuna Connessione a Internet", Toast.LENGTH_LONG).show();
			}
			break;

		case KM_IMPUTABILI:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(R.string.km_imputabili);
			builder2.setMessage("Inserisci Km Imputabili");
			// The dialog is prefilled with the stored km value. Saving reloads the visit, parses
			// the text as a double and updates only that field.
			Visita v = dbVisite.selectById(visita.getId());

			final EditText input2 = new EditText(this);
			input2.setInputType(2);
			builder2.setView(input2);

			if(v.getKm_imputabili()!=null){
				input2.setText(""+v.getKm_imputabili());
			}
			builder2.setPositiveButton("Salva", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (input2.getText().toString().trim().isEmpty())
						return;
					Visita vc = dbVisite.selectById(visita.getId());
					vc.setKm_imputabili(Double.parseDouble(input2.getText().toString()));
					dbVisite.updateKmImputabili(vc, Double.parseDouble(input2.getText().toString()));
				}
			});

			builder2.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});

			builder2.show();
			break;

		case ACQUISISCI_POSIZIONE:
			Log.e("DEBUG", "ID VISITA CORRENTE "+ visita.getId());
			Intent acquisisciPos = new Intent(this, AcquisisciPosizioneVisita.class);
			acquisisciPos.putExtra("idVisita", visita.getId());
			startActivity(acquisisciPos);
			break;

		case PERCORSO_GPS:
			Log.e("DEBUG", "ID VISITA CORRENTE "+ visita.getId());
			Intent percorsoGps = new Intent(this, TrackGpsActivity.class);
			percorsoGps.putExtra("idVisita", visita.getId());
			startActivity(percorsoGps);
			break;

		case ISTRUZIONI_OPERATIVE: 
			final AlertDialog alertIstruzioni = new AlertDialog.Builder(this).create();
			alertIstruzioni.setTitle(getResources().getString(R.string.istruzioni));

			// Shows the site instructions first. A services header follows when services are
			// attached, then one line per service that has both a service id and non-empty
			// instructions.
			Sito sito = dbSiti.selectById(sitoId);
			String istruzioni_operative = "";
			if(sito.getIstruzioniOperativeSito()!=null && !sito.getIstruzioniOperativeSito().trim().isEmpty()){
				istruzioni_operative += "*** ISTRUZIONI SITO ***\n"+sito.getIstruzioniOperativeSito()+"\n";
			}
			DbServizi dbServizi = new DbServizi(this);
			if(visita.getDotazioneServizioClienteSito()!=null && !visita.getDotazioneServizioClienteSito().isEmpty()){
				istruzioni_operative += "***ISTRUZIONI SERVIZI***\n";
			}
			for (DotazioneServizioClienteSito dCliente : visita.getDotazioneServizioClienteSito()) {
				try {
					Long servizioId = dCliente.getServizioId();
					if(servizioId!=null && dCliente.getIstruzioni()!=null && !dCliente.getIstruzioni().equals("")){
						istruzioni_operative += "- "+dbServizi.selectById(servizioId).getDescrizione()+": "+dCliente.getIstruzioni()+"\n";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			alertIstruzioni.setMessage(istruzioni_operative);
			alertIstruzioni.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.chiudi), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {						
					alertIstruzioni.dismiss();
				}
			});
			alertIstruzioni.show();
			break;

		// Closing the maintenance records and clearing the transmitted flag marks the visit for
		// sending again before the transmit prompt appears.
		case RITRASMETTI_VISITA: 
			getVisita().chiudiVisitaManutenzione();
			getVisita().setTrasmesso(null);
			dbVisite.insert(getVisita());
			trasmettiVisita();
			return true;

		case SOPRALLUOGO: 
			Intent sopralluogo = new Intent(this, CreaSopraLuogo.class);
			sopralluogo.putExtra("sitoId", sitoId);
			Long clienteId2 = new DbSiti(this).selectById(sitoId).getClienteId();
			sopralluogo.putExtra("clienteId", clienteId2);
			startActivity(sopralluogo);
			break;

		case SCEGLI_AUTOMEZZO:
			Intent i = new Intent(this, ConfiguraAutomezzoActivity.class);
			i.putExtra("return", true);
			i.putExtra("mostraKm", false);
			startActivityForResult(i, SCEGLI_AUTOMEZZO);
			break;

		// Reuses the sale already linked to this visit when one with an id exists. Otherwise it
		// inserts a new one built from the visit, client and site, and opens the sale screen with
		// its id.
		case VENDITA:
			Vendita vendita = new Vendita();
			vendita.setVisitaId(visita.getId());
			vendita.setClienteId(visita.getClienteFornitore().getId());
			vendita.setSitoId(visita.getSito().getId());
			DbVendita dbV = new DbVendita(this);
			Vendita vendita2 = dbV.selectByVisitaId(visita.getId());
			if (vendita2 != null && vendita2.getId() != null) {
				vendita = vendita2;
			}else{
				vendita2 = dbV.selectByVisitaId(visita.getId());
				dbV.insert(vendita);
			}
			Intent in = new Intent(this, VenditaHome.class);
			in.putExtra("venditaId", vendita.getId());
			startActivity(in);
			break;

		case ALLEGATO_RAPPORTO:
			Intent intent1 = new Intent(this, AllegatoVisitaActivity.class);
			intent1.putExtra("idVisita", visita.getId());
			startActivity(intent1);
			break;

		case QUESTIONARIO:
			creaQuestionario();
			break;

		case RESIDUI:
			Intent movim = new Intent(this, MovimentazioniActivity.class);
			movim.putExtra("visitaid", visita.getId());
			startActivityForResult(movim, REQUEST_CODE_MOVIMENTAZIONI);
			break;

		case INCASSO:
			Intent incasso = new Intent(this, IncassoActivity.class);
			incasso.putExtra("visitaId", visita.getId());
			startActivity(incasso);
			break;
		}

		return false;
	}

	/**
	 * Offline, it may show a one-time warning and stops. Online, it either asks the server for
	 * fresh alert results or reuses the cached ones, depending on loadAlert and whether this is
	 * the first check.
	 */
	public void preAlert() {
		boolean isOnline = isOnline();

		if(!isOnline){
			if(!dialogMostratoAlert){
				dialogMostratoAlert = true;
				if(alertAttivi){
					final AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setView(	getLayoutInflater().inflate(R.layout.dialog_alert_visita, null));
					alert.setPositiveButton("OK",null);
					AlertDialog dialog = alert.create();
					dialog.getWindow().setLayout(600, 400);
					dialog.show();
				}
			}
			return;
		}
		boolean loadAlert = pref.getBoolean("loadAlert", false);
		if(primaVoltaControlloAlert){
			loadAlert = true;
			primaVoltaControlloAlert = false;
		}
		if(loadAlert){
			Log.e("DEBUG", "PASSO TUTTI I CONTROLLI");
			final String PATH = "/ByronWeb/seam/resource/rest/bene/controlloAlert";
			final Thread temp2 = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Visita v = new Visita();
						v.setData(null);
						Manutenzione m; 
						DBManutenzioni dbM = new DBManutenzioni(VistaActivity.this);

						// Only monitoring, pest-removal and pest-count records of this visit are
						// sent, with their dates cleared. Any record that throws while being
						// checked is skipped.
						Collection<Manutenzione> listaM = dbM.selectByVisitaId(visita.getId());
						Iterator<Manutenzione> it = listaM.iterator();
						List<Manutenzione> listaManutenzioni=new ArrayList<Manutenzione>();
						while (it.hasNext()) {
							try {
								m = it.next();
								if(m.getAzione()!=null && m.getAzione().getTipo_azione().equals(TipoAzione.monitoraggio) 
										|| (m.getAzione()!=null && m.getAzione().getTipo_azione().equals(TipoAzione.rimozione_infestanti))
										|| (m.getAzione()!=null && m.getAzione().getTipo_azione().equals(TipoAzione.Conta_Infestanti))){
									m.setData(null);
									listaManutenzioni.add(m);
								}
							} catch (Exception e) {
							}
						}
						// The records travel inside an otherwise empty Visita serialised by Gson,
						// sent as the "listaManutenzioni" form field in a UTF-8 encoded POST.
						v.setManutenzioni(listaManutenzioni);
						Gson gson = new Gson();
						String jsonToserver = gson.toJson(v);
						SharedPreferences pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
						String ip = pref.getString("ip", "server.example");
						String porta = pref.getString("porta", "443");
						if(porta.trim().equals("443"))
							prot = "https";
						final String url = prot+"://" + ip + ":" + porta + PATH;

						// Only the connection timeout is set, 10000 ms.
						HttpParams httpParameters = new BasicHttpParams();
						int timeoutConnection = 10000;
						HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);	
						HttpClient httpclient = new DefaultHttpClient(httpParameters);	
						try {
						HttpPost request = new HttpPost(url);
						List<NameValuePair> params = new ArrayList<NameValuePair>(2);
						params.add(new BasicNameValuePair("listaManutenzioni",jsonToserver));
						request.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
						HttpResponse response = httpclient.execute(request);
						HttpEntity httpEntity = response.getEntity();
						if (httpEntity != null) {
							InputStream content = httpEntity.getContent();
							byte[] resultBytes;
							try {
								resultBytes = IOUtils.toByteArray(content);
							} finally {
								content.close();
							}
							String result = new String(resultBytes);
							// The response body is handed to the main thread through handler,
							// because refreshAlert touches the equipment tab's views.
							Message msg = new Message();
							msg.obj=result;
							handler.sendMessage(msg);
						}					
						} finally {
							httpclient.getConnectionManager().shutdown();
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			temp2.start();
		}else{
			try {
				AttrezzaturaList currentActivity = (AttrezzaturaList)getLocalActivityManager().getCurrentActivity(); 
				currentActivity.refreshAlert(risultatoAlert );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Last server alert response, reused by preAlert when no reload is needed. It stays null until
	 * the first response arrives.
	 */
	private String risultatoAlert = null;
	// riceve dal thread il risultato del controllo alert e aggiorna la lista delle dotazioni
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				risultatoAlert = ""+msg.obj;
				AttrezzaturaList currentActivity = (AttrezzaturaList)getLocalActivityManager().getCurrentActivity();
				currentActivity.refreshAlert(risultatoAlert);

				SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// Clears loadAlert only after a response has been delivered. A failed request
				// leaves it set, so the next resume tries again.
				editor.putBoolean("loadAlert", false);
				editor.commit();
				editor.apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	private void rigeneraFormulario() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				generaFormularioRifiuti();
			}
		}).start();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.e("MSG", "ENTRO RESULT VISTAACTIVITY "+resultCode+" "+requestCode );
		// Request code 1 is shared with the scrap-product and irregular-equipment screens. Their
		// results enter this branch too, and a null result intent ends the method here.
		if (requestCode == BARCODE) {
			// handle scan result
			if (intent==null) return;
			String contents=intent.getStringExtra("SCAN_RESULT");
			contents = BarcodeUtils.parserizzaBarcode(contents);
			String format=intent.getStringExtra("SCAN_RESULT_FORMAT");
			// Handle successful scan
			DbDotazioneBeneClienteSito db = new DbDotazioneBeneClienteSito(this);
			DotazioneBeneClienteSito bene = null;
			Log.e("DEBUG", "LEGGO "+contents);
			bene = db.selectByBarCode(contents);
			// A scan is accepted only when the parsed code matches stored equipment and
			// Barcode.verificaBarCode accepts it. The equipment must then belong to this client
			// and to this visit's site.
			if (bene != null && Barcode.verificaBarCode(contents)) {
				DbSiti dbSiti = new DbSiti(this);
				Sito sito = dbSiti.selectById(bene.getSitoId());
				Long clienteId = sito.getClienteId();
				if (dbClienti.selectById(clienteId).getId().longValue() != cliente.getId().longValue()) {
					Toast.makeText(this, "Attrezzatura non registrata su questo cliente!", Toast.LENGTH_SHORT).show();
					return;
				}else if (bene.getSitoId().longValue() != getVisita().getSito().getId().longValue()) {
					Toast.makeText(this, "Attrezzatura non registrata su questo sito!", Toast.LENGTH_SHORT).show();
					return;
				}else{
					getTabHost().setCurrentTab(2);
				}
				// A valid scan relaunches this activity with the equipment and barcode, so the
				// equipment tab opens on that item, then finishes the current instance. The visit
				// id is passed to keep the same visit.
				final Intent myIntent = new Intent(this, VistaActivity.class);
				myIntent.putExtra("selezionato", cliente.getId()); // mi ritrovo l'id del cliente
				myIntent.putExtra("sito", sito); 
				myIntent.putExtra("sitoId", sito.getId());
				myIntent.putExtra("attrezzatura", bene); // per andare direttamente sulla dotazione
				myIntent.putExtra("barcode", contents); // per andare direttamente sulla dotazione		
				if (getVisita() != null)
					myIntent.putExtra("visitaId", getVisita().getId());
				startActivity(myIntent);
				finish();
			}else{
				Toast.makeText(this, "Barcode non riconosciuto", Toast.LENGTH_SHORT).show();
			}
			Log.d("barcode", contents +"\n" +  format);
		}else if(requestCode==CREA_DOTAZIONE && intent !=null){
			// -100 is the default when the creation screen returned no id. Only a real id opens
			// the new equipment's page.
			Long idDotazioneNuova = intent.getLongExtra("idDotazione", -100);
			if(idDotazioneNuova!=null && idDotazioneNuova != -100){
				final Intent myIntent = new Intent(this, AttrezzatureHomeActivity.class);
				myIntent.putExtra("idDotazione", idDotazioneNuova);
				myIntent.putExtra("visitaId",getVisita().getId());
				startActivityForResult(myIntent, 30);
			}
		}
		if(requestCode==BARCODE_RETURN){
			this.refresh();		
			TabHost tabhost = getTabHost();
			tabhost.refreshDrawableState();
			View view = tabhost.getChildAt(2);
			view.refreshDrawableState();
		}
		// Copies the vehicle just configured on the company record into the visit, saves it and
		// refreshes the header.
		if(requestCode==SCEGLI_AUTOMEZZO){
			Azienda a = new DBAzienda(this).selectAzienda();
			Log.e("DEBUG", "ENTRO SCEGLI AUTOMEZZO "+a.getAutomezzoId());
			visita.setAutomezzoId(a.getAutomezzoId());
			new DbVisite(this).insert(visita);
			setIntestazione();
		}else if(requestCode==REQUEST_CODE_MOVIMENTAZIONI){
			this.visita = dbVisite.selectById(visita.getId());
		}
		// Returning from the close-time screen opened by the close dialog's neutral button
		// re-enters chiudi, whatever the result code.
		if(requestCode==12345){
			chiudi();
		}
		if(resultCode==100){
			this.setVisita(dbvisite.selectById(getVisita().getId()));
			this.setIntestazione();
		}
		if(requestCode==1111){
			Log.e("MSG", "ENTRO RESULT VISTAACTIVITY 1111");
			this.setVisita(dbvisite.selectById(getVisita().getId()));
		}
	}//activity result

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void modificaData() {
		final Intent myIntent = new Intent(this, CambiaDataChiusura.class);
		myIntent.putExtra("visita", getVisita());  
		startActivityForResult(myIntent, MODIFICAVISITA);
	}
	/**
	 * Example: start 09:15 with duration "45" shows the date followed by "(Min:45 09:15-10:00)". A
	 * missing or empty duration shows only the date and " - ".
	 */
	private void setIntestazione() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yy");
		TextView intestazione = (TextView)findViewById(R.id.intestazione);

		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(getVisita().getData());

		int dur = 0;
		if (getVisita().getDurata_in_minuti()!=null && !getVisita().getDurata_in_minuti().equals(""))
			dur = Integer.parseInt(getVisita().getDurata_in_minuti());

		cal.add(GregorianCalendar.MINUTE,dur);
		Date dd = cal.getTime();
		intestazione.setText(sdf2.format(getVisita().getData()));
		if (dur == 0)
			intestazione.setText(sdf2.format(getVisita().getData())+" - ");
		else 
			intestazione.setText(sdf2.format(getVisita().getData())+" (Min:"+dur+" "+sdf.format(getVisita().getData())+"-"+ sdf.format(dd)+")");
	}

	/**
	 * True when at least one maintenance record of the given action type exists for this equipment
	 * in this visit.
	 */
	private boolean checkAzioneSvolta(TipoAzione tipo, DotazioneBeneClienteSito dot) {
		Collection<Manutenzione> selectByDotazioneId = dbManutenzioni.selectByDotazioneId(dot.getId(),visita.getId(), tipo);
		if(!selectByDotazioneId.isEmpty())
			return true;
		return false;
	}

	protected void chiudi() {
		chiudi(false);
	}

	/**
	 * Passing true skips the mandatory-action check. The non-forced path calls chiudi(true) once
	 * the user has given a reason for closing incomplete.
	 */
	protected void chiudi(Boolean forza) {
		if(!forza){
			DbDotazioneBeneClienteSito dbDotazioneClienteSito = new DbDotazioneBeneClienteSito(this);
			DbAzioniObbligatorie dbAzioniObb = new DbAzioniObbligatorie(this);
			LinkedList<DotazioneBeneClienteSito> dotazioni = dbDotazioneClienteSito.selectBySitoId(visita.getSito().getId());
			boolean azioneMancante = false;
			Set<String> set = new HashSet<String>();
			// Equipment removed in this visit, or reported broken, missing or inaccessible, is
			// exempt from mandatory actions. Every other item with a mandatory action not yet done
			// adds its plan number to the warning.
			for (DotazioneBeneClienteSito dotZ : dotazioni) {
				boolean cazzo = false;
				Collection<Manutenzione> mantRim = dbManutenzioni.selectByDotazioneId(dotZ.getId(), visita.getId(), TipoAzione.Rimozione_Attrezzatura);
				if ( ! mantRim.isEmpty())
					cazzo = true;
				
				Collection<Manutenzione> mantStato = dbManutenzioni.selectByDotazioneId(dotZ.getId(), visita.getId(), TipoAzione.Rilievo_Stato_Postazione);
				for (Manutenzione m : mantStato) {
					if (m.getStato().toLowerCase().contains("rotta") 
							|| m.getStato().toLowerCase().contains("mancante") 
							|| m.getStato().toLowerCase().contains("inaccessibile")) {
						cazzo = true;
					}
				}
				if (cazzo)
					continue;
				
				LinkedList<AzioneObbligatoria> selectByAttrezzaturaId = dbAzioniObb.selectByAttrezzaturaId(dotZ.getAttrezzaturaId());
				if (!selectByAttrezzaturaId.isEmpty()) {
					for(AzioneObbligatoria az : selectByAttrezzaturaId){
						if(!checkAzioneSvolta(az.getAzione().getTipo_azione(), dotZ)) {
							set.add(""+dotZ.getNumero_in_pianta());
							azioneMancante = true;
						}
					}
				}
			}
			if(azioneMancante){
				final AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getResources().getString(R.string.chiudi_visita));
				String msg ="";
				for(String s : set)
					msg+=" - "+s;
				alert.setMessage("Attenzione! Trovate dotazioni con azioni obbligatorie non svolte ("+msg+"). Vuoi procedere ugualmente? Dovrai fornire una motivazione al tuo ufficio");
				final EditText motivazione = new EditText(this);
				motivazione.setMinHeight(3);
				alert.setView(motivazione);
				alert.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
					});
				alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
					});
				final AlertDialog dialogSi = alert.show();
				// The positive listener is replaced after show() so a tap without a reason keeps
				// the dialog open. The reason is appended to the internal notes and saved before
				// the forced close.
				dialogSi.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if(motivazione.getText()!=null && !motivazione.getText().toString().trim().isEmpty()){
								String note_interne = visita.getNote_interne();
								if(note_interne==null)
									note_interne = "";
								visita.setNote_interne(note_interne+" *** Motivo chiusura visita incompleta: "+motivazione.getText().toString() );
								dbvisite.insert(visita);
								chiudi(true);
								dialogSi.dismiss();
							}else{
								Toast.makeText(VistaActivity.this, "Inserire motivazione chiusura visita incompleta", Toast.LENGTH_LONG).show();
							}
						}
					});
				return;
			}
		}
		// se l'azienda genera i formulari rifiuti e quello della visita non è accettato, apro le movimentazioni
		Azienda az = new DBAzienda(this).selectAzienda();
		// When the company generates waste forms and this visit's form is not yet accepted,
		// closing stops and the movements screen opens instead.
		if(az.getGeneraFormularioRifiuti()!=null && az.getGeneraFormularioRifiuti()==1){
			if (visita.getFormularioAccettato() == 0) {
				Intent intent = new Intent(this, MovimentazioniActivity.class);
				intent.putExtra("visitaid", visita.getId());
				startActivityForResult(intent, REQUEST_CODE_MOVIMENTAZIONI);
				return;
			}
		}

		DBClienti dbCli = new DBClienti(this);
		ClienteFornitore cliente = dbCli.selectById(visita.getClienteFornitore().getId());
		Log.e("DEBUG", cliente.getRichiestaAutorizzazioneServiziStraordinariInt()+"");

		boolean serviziStraordiniaio = false;
		if(cliente.getRichiestaAutorizzazioneServiziStraordinariInt() !=null &&
				cliente.getRichiestaAutorizzazioneServiziStraordinariInt() == 1) {
			// Builds an unlock-check window from the first day of the current week. Where that day
			// is Monday, the window runs from the Sunday before to the following Monday.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.clear(Calendar.MINUTE);
			c.clear(Calendar.SECOND);
			c.clear(Calendar.MILLISECOND);
			c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
			c.add(Calendar.DAY_OF_MONTH, -1);
			long firstday = c.getTimeInMillis();
			
			c.add(Calendar.WEEK_OF_YEAR, 1); 
			c.add(Calendar.DAY_OF_MONTH, 1);
			long lastday = c.getTimeInMillis();
		
			
			DbDotazioneServiziClienteSito dbDotServ = new DbDotazioneServiziClienteSito(this);
			LinkedList<DotazioneServizioClienteSito> dotSer = dbDotServ.selectBySitoId(visita.getSito().getId(), firstday, lastday);
			Collection<DotazioneServizioClienteSito> dotServVisita = visita.getDotazioneServizioClienteSito();
			// Services with an appointment after the visit date are ignored. The flag is set by a
			// service of this visit without an unlock code, or by any mobile-created service
			// without one.
			for (DotazioneServizioClienteSito dServ : dotSer) {
				Log.e("DEBUG", "asdasdasdasdasdasdas"+dServ.getId());
				if(dServ.getDataAppuntamento().after(getVisita().getData()))
					continue;
				for (DotazioneServizioClienteSito dRic : dotServVisita) {
					if(dRic.getId()!=null && dServ!=null && dRic.getId().equals(dServ.getId()) ){
						if(dServ.getCodiceSbloccoStraordinario()==null || dServ.getCodiceSbloccoStraordinario().trim().length()==0){
							serviziStraordiniaio = true;	
							break;
						}
					}
				}
				if(dServ!=null && dServ.getCreateMobile()){
					if(dServ.getCodiceSbloccoStraordinario()==null || dServ.getCodiceSbloccoStraordinario().trim().length()==0){
						serviziStraordiniaio = true;
						break;
					}
				}
			}
		}

		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.chiudi_visita));
		setIntestazione();
		DbDotazioneBeneClienteSito dbDotazioneClienteSito = new DbDotazioneBeneClienteSito(this);
		LinkedList<DotazioneBeneClienteSito> dotazioni = dbDotazioneClienteSito.selectBySitoId(getVisita().getSito().getId());
		
		boolean dataCambiataRispettoAppuntamento =false;
		final ArrayList<String> attr = new ArrayList<String>();
		final DBAzioni dbA = new DBAzioni(this);
		DBManutenzioni dbM = new DBManutenzioni(VistaActivity.this);
		boolean notMonitMessage = false;
		boolean notScannMessage = false;
		// Only equipment supporting monitoring, pest-count or pest-removal actions is checked. The
		// warning is raised if any such item has no record in this visit with a monitoring
		// percentage, or with a pest and a removed quantity.
		for (DotazioneBeneClienteSito cl : dotazioni) {
			Collection<Manutenzione> manutenzioni = dbM.selectByDotazioneId(cl.getId(), getVisita().getId());
			Boolean check = true;
			Collection<Azione> azioniAttrezzatura = dbA.selectByAttrezzatura(cl.getAttrezzaturaId());
			for (Azione a : azioniAttrezzatura) {
				if(a.getTipo_azione().equals(TipoAzione.monitoraggio) || a.getTipo_azione().equals(TipoAzione.Conta_Infestanti) || a.getTipo_azione().equals(TipoAzione.rimozione_infestanti)){
					check = false;
				}
			}
			if(check)
				continue;

			int anyMonitoraggio=0;
			for(Manutenzione m: manutenzioni){
				if(TipoAzione.monitoraggio.equals(m.getAzione().getTipo_azione())){
					if(m.getPercentuale_monit()!=null && m.getPercentuale_monit().length()>0)
						anyMonitoraggio++;
				}
				if(TipoAzione.rimozione_infestanti.equals(m.getAzione().getTipo_azione()) || TipoAzione.Conta_Infestanti.equals(m.getAzione().getTipo_azione())){
					if(m.getInfestante()!=null && m.getQuantita_infestante_rimosso()!=null)
						anyMonitoraggio++;
				}
			}
			if(anyMonitoraggio==0){
				notMonitMessage=true;
				break;
			}
		}

		// Equipment counts as unscanned when any of its records in this visit lacks the
		// barcode-read flag. Equipment with no records counts as scanned.
		for (DotazioneBeneClienteSito dotazioneBeneClienteSito : dotazioni) {
			Collection<Manutenzione> manutenzioni = dbM.selectByDotazioneId(dotazioneBeneClienteSito.getId(), visita.getId());
			boolean isScannata = true;
			for (Manutenzione m : manutenzioni) {
				if(m.getLettoBarCodeInt()==null || m.getLettoBarCodeInt()==0){
					isScannata = false;
					break;
				}
			}
			if(!isScannata){
				notScannMessage=true;
				break;
			}
		}

		// Compares calendar days only, both set to midnight. One attached appointment on a
		// different day than the visit is enough to trigger the warning.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(visita.getData());
		calendar.set(Calendar.HOUR_OF_DAY, 00);
		calendar.set(Calendar.MINUTE, 00);
		calendar.set(Calendar.SECOND, 00);
		calendar.set(Calendar.MILLISECOND, 00);
		Date dataVisita = calendar.getTime();
		for (DotazioneServizioClienteSito dotS : this.visita.getDotazioneServizioClienteSito()) {
			calendar = Calendar.getInstance();
			calendar.setTime(dotS.getDataAppuntamento());
			calendar.set(Calendar.HOUR_OF_DAY, 00);
			calendar.set(Calendar.MINUTE, 00);
			calendar.set(Calendar.SECOND, 00);
			calendar.set(Calendar.MILLISECOND, 00);
			Date dataAppu = calendar.getTime();

			if(dataVisita.getTime()!=dataAppu.getTime()){
				dataCambiataRispettoAppuntamento=true;
			}
		}

		String msg = getResources().getString(R.string.alert_chiudi_visita);
		if(notMonitMessage){
			msg+="\n"+getResources().getString(R.string.alert_dotazioni_non_monitorate);
		}
		if(notScannMessage){
			msg+="\n"+getResources().getString(R.string.alert_dotazioni_non_scannate);
		}

		if(serviziStraordiniaio){
			msg+="\n\n\nAttenzione! per questo cliente l'ufficio richiede un codice di sblocco (facoltativo)";
			msg+="\nVuoi contirnuare senza inserire il codice di sblocco?";
		}

		// The date warning replaces the message instead of appending to it, so the monitoring,
		// scan and unlock notes are not shown in that case.
		if(dataCambiataRispettoAppuntamento){
			msg=getResources().getString(R.string.alert_chiudi_visita)+"\nAttenzione la data di intervento risulta diversa dalla data di visita.";
			msg+="\nSei sicuro di voler continuare?";
		}
		alert.setMessage(msg);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { 
				final SharedPreferences pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
				String username = pref.getString("username", "");
				getVisita().setOperatore(username);
				Date today = new Date();
				Date data = getVisita().getData();
				long msec = today.getTime() - data.getTime();
				// Duration is set only on the first close. Example: 90,500 ms gives "1". A close
				// under a minute gives "0", and only an exact zero difference becomes "1".
				if(getVisita().getDurata_in_minuti()==null){
					long minutes = msec / 1000/60;
					getVisita().setDurata_in_minuti(""+minutes);
					if(msec==0){
						getVisita().setDurata_in_minuti("1");
					}
					getVisita().setTrasmesso(null);
					if(az.getAutomezzoId() != null) { // se è stato montato un automezzo
						getVisita().setAutomezzoId(az.getAutomezzoId());
					}
				}
				try {
					Location loc = application.getBest();
					if(loc!=null){
						// Exit coordinates follow the same once-only rule as entry coordinates:
						// only when unset or 0, and only with the GPS provider enabled.
						if(visita.getLat_uscita()==null || visita.getLat_uscita()==0){
							LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
							if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER))	{
								Double latUscita = loc.getLatitude();
								Double lngUscita = loc.getLongitude();
								visita.setLat_uscita(latUscita);
								visita.setLng_uscita(lngUscita);
								dbVisite.insert(visita);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Saves before transmitting so the upload prompt and UpdateActivity see the closed
				// visit. The countdown is then stopped and hidden.
				dbvisite.insert(getVisita());
				backup();
				trasmettiVisita();
				onResume();
				if(countDownTimer !=null){
					timer.setVisibility(View.GONE);
					countDownTimer.cancel();
				}
			}
		});
		alert.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		});
		// Opens the close-time screen with the "chiudi" marker. Request 12345 sends the flow back
		// into chiudi when it returns.
		alert.setNeutralButton(getResources().getString(R.string.cambia_chiusura), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final Intent myIntent = new Intent(VistaActivity.this, CambiaDataChiusura.class);
				myIntent.putExtra("visita", getVisita()); 
				myIntent.putExtra("chiudi", "chiudi");
				startActivityForResult(myIntent, 12345);
			}
		});
		final AlertDialog dialogChiudi = alert.show();
		final LinearLayout parent = (LinearLayout) dialogChiudi.getButton(
				DialogInterface.BUTTON_POSITIVE).getParent();
			// On the first layout pass each of the three buttons is set to a third of the button bar
			// width, so they share the row evenly.
			parent.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						dialogChiudi.getButton(DialogInterface.BUTTON_POSITIVE).setWidth(
								parent.getWidth() / 3);
						dialogChiudi.getButton(DialogInterface.BUTTON_NEGATIVE).setWidth(
								parent.getWidth() / 3);
						dialogChiudi.getButton(DialogInterface.BUTTON_NEUTRAL).setWidth(
								parent.getWidth() / 3);
						parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
						});
		onResume();
	}

	/**
	 * Recomputes waste quantities for the visit from scratch. Unlocked movements are zeroed first,
	 * then baits, glue boards, neon tubes, replaced equipment and rodent carcasses are added back.
	 */
	private void generaFormularioRifiuti(){
		try {
			Log.e("DEBUG", "CI ENTRO ?");
			Azienda az = new DBAzienda(this).selectAzienda();
			if(az.getGeneraFormularioRifiuti() == null || az.getGeneraFormularioRifiuti() == 0)
				return;

			DbDotazioneBeneClienteSito dbDD = new DbDotazioneBeneClienteSito(this);
			LinkedList<DotazioneBeneClienteSito> dotazioni = dbDD.selectBySitoId(visita.getSito().getId());
			Manutenzione manu = null;
			DBManutenzioni dbManutenzioni = new DBManutenzioni(this);
			
			Map<Bene, Double> totale = new HashMap<Bene, Double>();
			Map<Bene, TipoRifiuto> costruzioni = new HashMap<Bene, TipoRifiuto>();
			Map<Bene, Double> attrezzature = new HashMap<Bene, Double>();
			
			Double pesoCarogne = 0D;
			for (DotazioneBeneClienteSito db : dotazioni) {
				Collection<Manutenzione> manutenzioni = dbManutenzioni.selectByDotazioneId(db.getId(), visita.getId());
				Iterator<Manutenzione> it = manutenzioni.iterator();
				Set<Prodotto> prodotti = new HashSet<Prodotto>();
				Map<Prodotto, Double> quantita = new HashMap<Prodotto, Double>();
				boolean posizionato = false;
				
				String monitoraggio = null;
				// The last non-empty monitoring percentage among the item's records sets how much
				// bait counts as waste. Bait records are skipped when no percentage exists.
				for (Manutenzione m : manutenzioni) {
					if(m.getPercentuale_monit()!=null && !m.getPercentuale_monit().isEmpty()){
						monitoraggio = m.getPercentuale_monit();
					}
				}
				
				while (it.hasNext()) {
					manu = it.next();
					if(TipoAzione.inserimento_esca.equals(manu.getAzione().getTipo_azione()) ||  TipoAzione.Inserimento_altrattivo_alimentare.equals(manu.getAzione().getTipo_azione())){
						if(manu!=null && manu.getProdottoUsato() != null && manu.getQuantita_scaricata() !=null && monitoraggio !=null){
							if(quantita.get(manu.getProdottoUsato())==null)
								quantita.put(manu.getProdottoUsato(), 0D);
							
							// Bait waste adds the converted quantity times the amount unloaded.
							// Example: a unit conversion of 100, percentage ending in "3" and 2
							// units gives 50 × 2 = 100.
							double quantitaNuova = quantita.get(manu.getProdottoUsato()) + (qtyFromMonitoraggio(monitoraggio,manu.getProdottoUsato()) * manu.getQuantita_scaricata());
							quantita.put(manu.getProdottoUsato(), quantitaNuova);
							Log.e("DEBUG", "OK TROVO E QTY "+quantitaNuova +" "+manu.getProdottoUsato().getDescrizione());
							
							prodotti.add(manu.getProdottoUsato());
							costruzioni.put(manu.getProdottoUsato(), TipoRifiuto.ESCHE);
						}
					}
					// Each rodent removal record with quantity at least 1 adds a fixed weight for
					// its species, whatever the quantity. Example: two Rattus_Rattus records add
					// 0.5.
					if(manu.getInfestante() != null && manu.getInfestante().isRoditori() && manu.getQuantita_infestante_rimosso()!= null && manu.getQuantita_infestante_rimosso() >=1){
						switch (manu.getInfestante()) {
						case Rattus_Norvegicus:
							pesoCarogne+=0.350D;
							break;
						case Rattus_Rattus:
							pesoCarogne+=0.250D;
							break;
						case Mus_Musculus:
							pesoCarogne+=0.017D;
							break;
						case Roditori:
							pesoCarogne+=0.200D;
							break;
						}
					}
					// Glue-board insertions and neon replacements add the product's own weight,
					// when it has one, to that product's total and tag it with the matching waste
					// type.
					if((TipoAzione.inserimento_piastra_collante.equals(manu.getAzione().getTipo_azione()) 
							|| TipoAzione.sostituzione_tubo_neon.equals(manu.getAzione().getTipo_azione())) && manu.getProdottoUsato() != null){
						if(quantita.get(manu.getProdottoUsato()) == null ){
							quantita.put(manu.getProdottoUsato(), 0D);
						}
						Double peso = quantita.get(manu.getProdottoUsato());
						if((TipoAzione.inserimento_piastra_collante.equals(manu.getAzione().getTipo_azione()) 
								|| TipoAzione.rimozione_piastra_collante.equals(manu.getAzione().getTipo_azione())
							) && manu.getProdottoUsato().getPeso()!=null)
							peso = peso + manu.getProdottoUsato().getPeso();
						if(TipoAzione.sostituzione_tubo_neon.equals(manu.getAzione().getTipo_azione()) )
							if(manu.getProdottoUsato() != null && manu.getProdottoUsato().getPeso() != null)
								peso = peso + manu.getProdottoUsato().getPeso();
							
						Log.e("DEBUG", manu.getId()+" ");
						Log.e("DEBUG", "OK TROVO E QTY "+peso +" "+manu.getProdottoUsato().getDescrizione()+" "+manu.getId());
						quantita.put(manu.getProdottoUsato(), peso);
						prodotti.add(manu.getProdottoUsato());
						if(TipoAzione.sostituzione_tubo_neon.equals(manu.getAzione().getTipo_azione()))
							costruzioni.put(manu.getProdottoUsato(), TipoRifiuto.TUBI_NEON);
						else
							if( TipoAzione.rimozione_piastra_collante.equals(manu.getAzione().getTipo_azione())
							|| TipoAzione.inserimento_piastra_collante.equals(manu.getAzione().getTipo_azione())){
								costruzioni.put(manu.getProdottoUsato(), TipoRifiuto.SUPPORTI_COLLANTI);
							}
					}
					// A station reported broken, or a replacement action, adds the equipment
					// model's weight to the out-of-service appliance total.
					if (TipoAzione.Rilievo_Stato_Postazione.equals(manu.getAzione().getTipo_azione()) && manu.getStato() != null && manu.getStato().toLowerCase().contains("rotta")
							|| TipoAzione.sostituzione.equals(manu.getAzione().getTipo_azione())) {
						Attrezzatura att = new DbAttrezzature(this).selectById(db.getAttrezzaturaId());
						if(att != null) {
							if(attrezzature.get(att) == null) {
								attrezzature.put(att, 0D);
							}
							Double peso = attrezzature.get(att);
							if(att.getPeso() != null) {
								peso += att.getPeso();
							}
							Log.e("DEBUG", "QUIIIIIIIIIII "+peso);
							attrezzature.put(att, peso);
						}
					}
					if(TipoAzione.posizionamento_attrezzatura.equals(manu.getAzione().getTipo_azione())){
						posizionato = true;
					}
				}
				
				// AGGIORNO CONTO TOTALE CON i PRODOTTI DI QUESTA DOTAZIONE
				if(posizionato){
					for (Prodotto p : prodotti) {
						quantita.remove(p);
					}
				}else{
					for (Prodotto p : prodotti) {
						if(totale.get(p) == null){
							totale.put(p, 0D);
						}
						totale.put(p, totale.get(p)+quantita.get(p));
					}
				}
			}
		
			//FATTO IL CALCOLO!
			azzeraMov(visita);
			generaRifiuto(totale, costruzioni,null); 
			//GENERIAMO LE ATTREZZATURE
			generaRifiuto(attrezzature,null, TipoRifiuto.APPARECCHI_FUORI_USO);
			
			generaRifiuto(pesoCarogne);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void azzeraMov(Visita visita) {
		DbMovimentazione dbMov = new DbMovimentazione(this);
		LinkedList<Movimentazione> movimentazioni = dbMov.selectByVisitaId(visita.getId());
		for (Movimentazione m : movimentazioni) {
			if(m.getBloccato()!=null && m.getBloccato() == 1)
				continue;
			try {
				m.setQuantita(0D);
				dbMov.insert(m);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the unit conversion scaled by the last digit of the percentage code: "2" keeps 75%,
	 * "3" 50%, "4" 25%, "5" nothing, and "1" or any other ending keeps it all. Example: 80 with
	 * "4" returns 20.
	 */
	private Double qtyFromMonitoraggio(String percentuale, Prodotto pr) {
		Double qty = pr.getUnita_conversione();
		Log.e("DEBUG", percentuale+" "+pr.getUnita_conversione());
		if(!percentuale.endsWith("1")){
			//DIFFERENTE DA UNO CONSUMO QUALCHE COSA
			if(percentuale.endsWith("2")){
				qty -= (qty*25d)/100d;
			}else if(percentuale.endsWith("3")){
				qty -= (qty*50d)/100d;
			}else if(percentuale.endsWith("4")){
				qty -= (qty*75d)/100d;
			}else if(percentuale.endsWith("5")){
				qty = 0D;
			}
		}
		Log.e("DEBUG", "STO TORNANDO PESO "+qty);
		return qty;
	}
	
	/**
	 * Sets, rather than adds, the carcass weight on the visit's carcass movement. The carcass
	 * waste entry is created first if none exists, and nothing happens for zero weight or a locked
	 * movement.
	 */
	private void generaRifiuto(Double pesoCarogne) {
		try {
			DbMovimentazione dbMov = new DbMovimentazione(this);

			Log.e("DEBUG", "CI PASSO ?");
			if ( pesoCarogne > 0D ){
				Movimentazione m;
				DbRifiuti dbRifiuti = new DbRifiuti(this);
				LinkedList<NewRifiuto> lista = dbRifiuti.selectByTipoRifiuto(TipoRifiuto.CAROGNE);
				NewRifiuto b = null;
				if (lista.isEmpty()) {
					b = new NewRifiuto();
					b.setGenerico(false);
					b.setUuid(UUID.randomUUID().toString());
					b.setDescrizione("Carogne");
					b.setGenericoInt(0L);
					b.setUnita_di_misura(UnitaDiMisura.KG);
					b.setTipoRifiuto(TipoRifiuto.CAROGNE);
					dbRifiuti.insert(b);
					lista = dbRifiuti.selectByTipoRifiuto(TipoRifiuto.CAROGNE);
					b = lista.get(0);
				}else{
					b = lista.get(0);
				}
				Log.e("DEBUG", "ARRIVO QUI ^?");
				m = dbMov.selectByVisitaIdTipoRifiuto(visita.getId(), b);
				if(m == null) {
					m = new Movimentazione();
					m.setBeneId(b.getId());
					m.setVisitaId(visita.getId());
					m.setUuid(UUID.randomUUID().toString());
				} else {
					if(m.getBloccato()!= null && m.getBloccato() == 1)
						return;
				}
				m.setQuantita(pesoCarogne);
				// Rounds to three decimals with HALF_EVEN. Example: 0.36700000001 is stored as
				// 0.367.
				m.setQuantita(new BigDecimal(m.getQuantita()).setScale(3, RoundingMode.HALF_EVEN).doubleValue()); 
				try {
					dbMov.insert(m);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When tipo is given, every key uses that waste type. Otherwise each key's type comes from
	 * costruzioni, and keys with no type are skipped. Quantities are added to the visit's existing
	 * unlocked movement for that waste entry.
	 */
	private void generaRifiuto(Map<Bene, Double> quantita, Map<Bene, TipoRifiuto> costruzioni, TipoRifiuto tipo) {
		Map<Bene, Movimentazione> rifiuti = new HashMap<Bene, Movimentazione>();
		Movimentazione m;
		DbMovimentazione dbMov = new DbMovimentazione(this);
		for (Bene prodotto : quantita.keySet()) {
			if (costruzioni == null && tipo == null)
				continue;

			Log.e("DEBUG", "GENERO RIFIUTO PER "+prodotto.getDescrizione()+" ");
 
			//Se tipo rifiuto pre-impostato lo uso, altrimenti recupero
			TipoRifiuto tRifiuto = tipo != null ? tipo : costruzioni.get(prodotto);
			if (tRifiuto == null )
				continue;
			
			NewRifiuto b = cercaRifiuto(prodotto, tRifiuto);
			
			if (b == null)
				continue;
			
			Double qty = quantita.get(prodotto);
			
			Log.e("DEBUG", "GENERO RIFIUTO PER "+prodotto.getDescrizione()+" "+qty);
			m = dbMov.selectByVisitaIdTipoRifiuto(visita.getId(), b);
			if (m == null) {
				m = new Movimentazione();
				m.setBeneId(b.getId());
				m.setVisitaId(visita.getId());
				m.setUuid(UUID.randomUUID().toString());
				m.setQuantita(0D); //previene eccezione su null
			}else{
				if(m.getBloccato()!=null && m.getBloccato() == 1){
					Log.e("DEBUG", "MOV BLOCCATA");
					continue;
				}
			}
			
			// Adds to the current quantity, which is 0 for a new movement or after azzeraMov.
			// Example: 0 plus 1.23456 stores 1.235.
			m.setQuantita(new BigDecimal(m.getQuantita()+qty).setScale(3, RoundingMode.HALF_EVEN).doubleValue());
			try {
				dbMov.insert(m);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the first local waste entry of the given type. When none exists it creates one named
	 * after the type with the type's unit, then rereads it so the returned entry has its database
	 * id.
	 */
	public NewRifiuto cercaRifiuto( Bene prodotto, TipoRifiuto tRifiuto){
		NewRifiuto b = null;
		DbRifiuti dbRifiuti = new DbRifiuti(this);
		
		LinkedList<NewRifiuto> lista = dbRifiuti.selectByTipoRifiuto(tRifiuto);
		if (lista.isEmpty()) {
			try {
				b = new NewRifiuto();
				b.setGenerico(false);
				b.setUuid(UUID.randomUUID().toString());
				b.setDescrizione(tRifiuto.getValue());
				b.setUnita_di_misura(tRifiuto.getUnitaDiMisura());
				b.setTipoRifiuto(tRifiuto);
				b.setGenericoInt(0L);
				dbRifiuti.insert(b);
				lista = dbRifiuti.selectByTipoRifiuto(b.getTipoRifiuto());
				b = lista.get(0);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			b = lista.get(0);
		}
		return b;
	}

	/**
	 * Offline it does nothing. Online, a confirmation marks every still-open visit as closed and
	 * untransmitted, then starts UpdateActivity in transmit mode with the last update time.
	 */
	private void trasmettiVisita() {
		if(isOnline()){
			final AlertDialog downloadSuccess = new AlertDialog.Builder(this).create();
			downloadSuccess.setTitle(getResources().getString(R.string.trasmetti_visita));
			downloadSuccess.setMessage(getResources().getString(R.string.trasmettereora));
			downloadSuccess.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.si), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {						
					Collection<Visita> selectNonChiuse = dbVisite.selectNonChiuse();
					for (Visita visita : selectNonChiuse) {
						visita.chiudiVisitaManutenzione();
						visita.setTrasmesso(null);
						dbVisite.insert(visita);
					}
					Long lastUpdate = pref.getLong("lastUpdate", -1);

					final Intent myIntent = new Intent(VistaActivity.this, UpdateActivity.class);
					lastUpdateTimeStamp = new Date().getTime();
					myIntent.putExtra("trasmetti", true);
					myIntent.putExtra("lastUpdate", lastUpdate);
					startActivityForResult(myIntent, ACTIVITY_AGGIORNA);
				}
			});
			downloadSuccess.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.no), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {						
				}
			});
			downloadSuccess.show();
		}
	}


	/**
	 * Counts a network as available while it is still connecting, not only once it is connected.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnectedOrConnecting());
	}


	public Boolean getIsMenuFromDot() {
		return isMenuFromDot;
	}
		
	public void setIsMenuFromDot(Boolean isMenuFromDot){
		this.isMenuFromDot = isMenuFromDot;
	}	

	/**
	 * Offers to open the system location settings. "No" only cancels the dialog.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Il tuo gps non è attivo. Lo vuoi attivare?")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Great-circle distance in metres by the spherical law of cosines. Degrees of arc times 60
	 * give nautical miles, times 1.1515 statute miles, times 1.609344 km, times 1000 metres.
	 * Example: one degree of latitude is about 111,189 m.
	 */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		dist = dist * 1.609344;
		dist = dist * 1000;
		return (dist);
	}

	public Long getDotId() {
		return dotId;
	}

	public void setDotId(Long dotId) {
		this.dotId = dotId;
	}

	/**
	 * Requests the audio recording permission with request code 0 only when it is not already
	 * granted.
	 */
	public void permessiAudio() {
		List<String> permessi = new ArrayList<String>();
		if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != 0) {
			permessi.add("android.permission.RECORD_AUDIO");
		}
		if (!permessi.isEmpty()) {
			ActivityCompat.requestPermissions(this, permessi.toArray(new String[permessi.size()]), 0);
		}
	}

	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	private void backup(){
	}
}
