/*
 * Shows one equipment placement (a dotazione) during a visit and lets the user record work on it,
 * attach identifiers and open related data. onCreate loads the placement, its equipment and site
 * through the local database helpers and picks one of two layouts. onResume redraws the header and
 * the visit's maintenance records as checkboxes, which the delete and corrective-action menu
 * entries later read. Buttons and dialog picks go through onClick(int) or onMenuItemSelected,
 * which start child activities with request codes that onActivityResult handles. NFC tags come in
 * through foreground dispatch, which is on only between onResume and onPause. The static dbAzienda
 * and dbSiti are shared with the static threshold helpers, so onCreate must run before those
 * helpers are used.
 */
package it.codebase.byron.mobile.attrezzature;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import it.codebase.byron.mobile.AzioniCombinate;
import it.codebase.byron.mobile.ByronMobile;
import it.codebase.byron.mobile.CameraActivity;
import it.codebase.byron.mobile.CreaDotazioneActivityLibera;
import it.codebase.byron.mobile.IconContextMenu;
import it.codebase.byron.mobile.IconContextMenu.IconContextMenuOnClickListener;
import it.codebase.byron.mobile.NFCActyviti;
import it.codebase.byron.mobile.QrScanner;
import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.VistaActivity;
import it.codebase.byron.mobile.attrezzature.azioni.GenericaNote;
import it.codebase.byron.mobile.attrezzature.azioni.Monitoraggio;
import it.codebase.byron.mobile.attrezzature.azioni.RilievoEscaConsumata;
import it.codebase.byron.mobile.attrezzature.azioni.RilievoStatoPostazione;
import it.codebase.byron.mobile.attrezzature.azioni.RilievoStatoTuboNeon;
import it.codebase.byron.mobile.attrezzature.azioni.RimozioneInfestanti;
import it.codebase.byron.mobile.attrezzature.azioni.Scarico;
import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DBAzioni;
import it.codebase.byron.mobile.database.DBAzioniCombinate;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbAzioniObbligatorie;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.AzioneCombinata;
import it.codebase.byron.mobile.entity.AzioneObbligatoria;
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.CustomMenuEntry;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Settore;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.entity.enumer.ParametroDiControllo;
import it.codebase.byron.mobile.entity.enumer.TipoAttrezzatura;
import it.codebase.byron.mobile.entity.enumer.TipoAzione;
import it.codebase.byron.mobile.util.ActivityMtt;
import it.codebase.byron.mobile.util.BarcodeUtils;
import it.codebase.byron.mobile.util.BoxFromThread;
import it.codebase.byron.mobile.util.CustomMenuAdapter;
import it.codebase.byron.mobile.util.OpenFileHtml;
import it.codebase.byron.mobile.util.PermessiUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Serves as its own IconContextMenu listener, so action-dialog picks arrive in onClick(int), and
 * as a BoxFromThread, supplying apriBox and getActivity.
 */
public class AttrezzatureHomeActivity extends ActivityMtt implements IconContextMenuOnClickListener,BoxFromThread {
	Azienda azienda;
	private LinkedList<DotazioneBeneClienteSito> dotazioni;
	NfcAdapter adapter;
	PendingIntent pendingIntent;
	IntentFilter[] writeTagFilters;
	/**
	 * Taken from the "nfc" extra in onCreate.
	 */
	String nfcstr; 
	boolean writeMode;
	Tag mytag;
	/**
	 * Static, so it always holds the label view of the most recently created instance; aggiornaNfc
	 * writes to it.
	 */
	private static TextView nfc;
	/**
	 * These three negative values serve both as showDialog ids and as codes in onClick(int), where
	 * -1 starts the barcode scan, -2 the photo and -3 the coordinate capture; positive values
	 * there are action ids, so these must stay negative.
	 */
	private static int CONTEXT_AZIONI = -1;
	private static int CONTEXT_AZIONI_SISTEMA = -2;
	private static int CONTEXT_AZIONI_COMBINATE = -3;
	/**
	 * Entry ids for the custom options list; onMenuItemSelected switches on them, so each must be
	 * unique among the menu entries.
	 */
	private static final int ULTIMA_VISITA = 2;

	private static final int ELIMINAAZIONE = 1;

	private static final int ELIMINAFOTO = 3;

	private static final int ELIMINADOT = 4;

	private static final int SUGGERISCIAZIONE = 5;

	private static final int PLANIMETRIA = 6;

	private static final int NAVIGA = 7;

	/**
	 * Request code for the QR scan whose result is sent to the server as a sensor association.
	 */
	private static final int ASSOCIA_SENSORE = 11547;

	private MenuItem bottoneEliminaDotazione;

	/**
	 * Checked for null before use in checkVisibilityButton; when set, it is shown only while a
	 * photo file exists for this placement and visit.
	 */
	private MenuItem bottoneFoto;


	private Button addAzioneCombinata;
	/**
	 * Request codes checked by onActivityResult; any other code gets no branch there and relies on
	 * onResume for the refresh.
	 */
	private static final int ACTIVITY_BARCODE = 100;
	private static final int ACTIVITY_SERIALE= 101;
	private static final int ACTIVITY_BYRONSCAN= 102;

	private Button barcode_san;
	private Button sanifica;


	/**
	 * Request code for CameraActivity; on success onActivityResult may add a photo record.
	 */
	private final int SCATTA_FOTO_DOTAZIONE = 2000;

	

	NFCActyviti tagnfc;

	Attrezzatura attrezzatura;


	/**
	 * Request code for the edit screen; on return the placement's equipment is reloaded from the
	 * database.
	 */
	private static final int MODIFICA_ATTREZZATURA = 3000;

	private Button modificaAttrezzatura;

	private Button sensoreButton;

	private Button foto_san;
	private Button coord_san;
	private ImageView foto;
	/**
	 * Visit the screen works in; it filters the listed records, keys new records and names the
	 * photo file.
	 */
	private long visitaId;
	Button azioneVeloce;
	private DotazioneBeneClienteSito dotazione;

	/**
	 * Non-empty when the screen was opened from a scan; then onCreate marks the visit's records as
	 * read by barcode and insertAlVolo stores it on the new record.
	 */
	private String barcode="";
	ByronMobile application;
	private TextView coordText;
	Sito sito;
	private ImageView coord_rilevate;
	/**
	 * Static and assigned in onCreate; the static getPercentuale_* helpers read it.
	 */
	private static DbSiti dbSiti;
	private DBAzioni dbAzioni;
	
	private DbVisite dbVisite;
	private DbDotazioneBeneClienteSito dbDotazioneBeneClienteSito;

	private LinearLayout manutenzioniList;

	private DBManutenzioni dbManutenzioni;

	/**
	 * Assigned in onResume, not onCreate; the options menu, modificaAttrezzatura and
	 * suggerisciAzioneCorrettiva read it, so they rely on onResume having run.
	 */
	Settore settore;
	DbSettori dbSettori = new DbSettori(this);

	/**
	 * Static so the static threshold helpers can reach it; getDescrizione(Manutenzione, DBAzienda)
	 * replaces it.
	 */
	private static DBAzienda dbAzienda;

	/**
	 * Starts as "http" and is switched to "https" whenever the stored port is 443; nothing in this
	 * class switches it back, so later requests keep https.
	 */
	private String prot="http";
	DateFormat df = new SimpleDateFormat("dd/MM/yyyy",Locale.ITALIAN);
	
	/**
	 * Text of the quick monitoring button, set in onCreate from the first threshold of the
	 * equipment's control parameter.
	 */
	String paramFas="";
	/**
	 * Set by nfcinascolto; the next tag handled in onNewIntent is then stored for this placement
	 * and the flag is cleared.
	 */
	Boolean scrivi = false; 
	@Override
	protected void onCreate( final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (ByronMobile) getApplication();
		// Installs a VM policy built with no detections, so no VM-level StrictMode checks remain
		// active for the process.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		final Bundle extras=getIntent().getExtras();
		long dotazioneId=extras.getLong("idDotazione");
		barcode=extras.getString("barcode");
		
		Log.e("DEBUG","trovo barcode " + barcode );
		
		nfcstr = extras.getString("nfc");
		dotazioni= AttrezzaturaList.lista;
		visitaId=extras.getLong("visitaId"); 
		// Saved values win over the intent extras, so after recreation the screen reopens on the
		// placement and visit stored by onSaveInstanceState.
		if (savedInstanceState!=null){
			visitaId=savedInstanceState.getLong("visitaId"); 
			dotazioneId=savedInstanceState.getLong("idDotazione"); 
		}
		dbAzienda = new DBAzienda(this);
		azienda= dbAzienda.selectAzienda();
		dbDotazioneBeneClienteSito=new DbDotazioneBeneClienteSito(this);
		dotazione=dbDotazioneBeneClienteSito.selectById(dotazioneId);
		
		// The equipment is loaded apart from the placement and attached to it; the type check
		// below and later display code read it through the placement.
		attrezzatura = new DbAttrezzature(this).selectById(dotazione.getAttrezzaturaId());
		dotazione.setAttrezzatura(attrezzatura);
		// Sanitization/disinfection equipment gets a layout whose buttons reuse the dialog ids as
		// onClick codes; all other types get the standard layout with the combined-actions button.
		if(dotazione.getAttrezzatura() != null && dotazione.getAttrezzatura().getTipo_attrezzatura() != null && dotazione.getAttrezzatura().getTipo_attrezzatura().equals(TipoAttrezzatura.Sanificazione_Disinfezione)){
			setContentView(R.layout.dettaglio_attrezzatura_sanificazione);
			foto_san = (Button) findViewById(R.id.foto_san); 
			coord_san = (Button) findViewById(R.id.coord_san);
			sanifica = (Button) findViewById(R.id.sanifica);
			barcode_san = (Button)findViewById(R.id.barcode_san);
			// This button passes -3, which onClick(int) handles as coordinate capture, not as the
			// combined-actions dialog.
			coord_san.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AttrezzatureHomeActivity.this.onClick(CONTEXT_AZIONI_COMBINATE);
				}
			});
			foto_san.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// -2 is the photo code in onClick(int).
					AttrezzatureHomeActivity.this.onClick(CONTEXT_AZIONI_SISTEMA);
				}
			});
			barcode_san.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// -1 is the barcode scan code in onClick(int).
					AttrezzatureHomeActivity.this.onClick(CONTEXT_AZIONI);
				}
			});
			sanifica.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// Scans every action in the database, not just this equipment's, and takes the
					// first one whose type is inserimento_disinfettante.
					java.util.List<Azione> list = new DBAzioni(AttrezzatureHomeActivity.this).selectAll();
					Azione az = null;
					for(Azione azione:list){
						if(azione.getTipo_azione().equals(TipoAzione.inserimento_disinfettante)){
							az = azione;
							break;
						}
					}
					if(az == null) return;
					Intent intentScarico = new Intent();
					intentScarico.setClass(AttrezzatureHomeActivity.this, Scarico.class);
					intentScarico.putExtra("dotazioneId", dotazione.getId());
					intentScarico.putExtra("Azioneid", az.getId());
					intentScarico.putExtra("visitaId", visitaId);
					intentScarico.putExtra("barcode", barcode);
					// The request code is the action type's index; onActivityResult has no branch
					// for it, so the record list is refreshed by onResume when the editor closes.
					startActivityForResult(intentScarico, az.getTipo_azione().getIndex());
					
				}
			});
		}else{
			setContentView(R.layout.dettaglio_attrezzatura);
			addAzioneCombinata = (Button) findViewById(R.id.addAzioneCombinata); 
			
			List<AzioneCombinata> combinate = new DBAzioniCombinate(this).selectByAttId(dotazione.getAttrezzaturaId());
			// The button is hidden when the equipment has no combined actions; its listener is
			// still set.
			if(combinate == null || combinate.isEmpty()){
				addAzioneCombinata.setVisibility(View.GONE);
			}
			addAzioneCombinata.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// removeDialog drops the cached dialog so onCreateDialog builds the list again
					// from the current database state.
					removeDialog(CONTEXT_AZIONI_COMBINATE);
					showDialog(CONTEXT_AZIONI_COMBINATE);
					
				}
			});
		}

		
		
		
		dbManutenzioni=new DBManutenzioni(this);
		// A non-empty barcode means the placement was reached by scanning, so the visit's records
		// for it are updated and marked as read by barcode before anything is shown.
		if (barcode!=null && barcode.length()>0){
			dbManutenzioni.updateEstendiAzione(dotazioneId, visitaId);
			dbManutenzioni.segnaLetteBarCode(dotazioneId,visitaId);
			 
		}
		dbVisite=new DbVisite(this);
		foto=(ImageView) findViewById(R.id.foto); 
		
		dbAzioni=new DBAzioni(this);
		final Button addAzione=(Button) findViewById(R.id.addAzione);
		final Button addAzioneSistema = (Button) findViewById(R.id.addAzioneSistema);
		dbSiti = new DbSiti(this);
		new DBClienti(this);
		sito=dbSiti.selectById(dotazione.getSitoId());
		azioneVeloce = (Button) findViewById(R.id.azioneveloce);
		addAzione.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeDialog(CONTEXT_AZIONI);
				showDialog(CONTEXT_AZIONI);
			}
		});
		
		// The system-actions button exists only in some layouts, so it is wired only when found.
		if(addAzioneSistema != null) {
			addAzioneSistema.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					azioniSistema();
				}
			});
		}
		
		coord_rilevate=(ImageView)findViewById(R.id.coordinate_rilevate2);
		// Coordinate views start hidden; onResume shows them once the placement has a positive
		// latitude.
		coord_rilevate.setVisibility(View.GONE);
		coordText=(TextView)findViewById(R.id.riga4);
		coordText.setVisibility(View.GONE);
		manutenzioniList=(LinearLayout)findViewById(R.id.provaQui);
		
		TextView desc = (TextView) findViewById(R.id.attrezzatura_desc);
		ImageButton menu = (ImageButton) findViewById(R.id.imageMenuRosko);
		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		desc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});

		Button byronScanButton = (Button) findViewById(R.id.byronScan);
		byronScanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				byronScanner();
			}
		});

		// The button label takes the site's first threshold for the control parameter when it is
		// non-empty, otherwise the company's; for example A_cattura with an empty site
		// sogliaCattura1 shows the company's sogliaCattura1.
		if(attrezzatura.getParametroControllo() == ParametroDiControllo.A_cattura){
			paramFas = "Cattura 0";
			if(sito.getSogliaCattura1()!=null && !sito.getSogliaCattura1().equals(""))
				paramFas = sito.getSogliaCattura1();
			else
				paramFas = azienda.getSogliaCattura1();
		}else if(attrezzatura.getParametroControllo() ==  ParametroDiControllo.A_percentuale_consumo){
			paramFas = "Consumo 0";
			if(sito.getSogliaConsumo1()!=null && !sito.getSogliaConsumo1().equals(""))
				paramFas = sito.getSogliaConsumo1();
			else
				paramFas = azienda.getSogliaConsumo1();
		}else if(attrezzatura.getParametroControllo() ==  ParametroDiControllo.A_percentuale_superficie_coperta){
			paramFas = "Copertura 0";
			if(sito.getSogliaCopertura1()!=null && !sito.getSogliaCopertura1().equals(""))
				paramFas = sito.getSogliaCopertura1();
			else
				paramFas = azienda.getSogliaCopertura1();
		}
		// The quick button exists only in some layouts; when present a tap stores a monitoring
		// record at once through insertAlVolo.
		if(azioneVeloce != null){
			azioneVeloce.setText(paramFas);
			azioneVeloce.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					insertAlVolo();
				}
			});

		}
		
		nfc = (TextView) findViewById(R.id.nfctxt);
		
		// Shows the stored tag id, or a placeholder when the placement has none yet.
		if(dotazione.getNfc() != null){
			nfc.setText("NFC "+dotazione.getNfc());
		}else{
			nfc.setText("NFC non assegnato");
		}
		Button nfcbtn = (Button) findViewById(R.id.nfcbutton);
		nfcbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nfcinascolto();
			}
		});
		// The pending intent reopens this same activity with SINGLE_TOP, so a tag read while it is
		// on top is delivered to onNewIntent rather than a new instance.
		try {
			adapter = NfcAdapter.getDefaultAdapter(this);
			pendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			IntentFilter tagDetected = new IntentFilter( NfcAdapter.ACTION_TAG_DISCOVERED);
			tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
			writeTagFilters = new IntentFilter[] { tagDetected };
		}
		catch (Exception e) {
			
			e.printStackTrace();
		}
		// Without an NFC adapter the label is cleared and the assign button hidden; onNewIntent,
		// onResume and onPause also skip NFC work.
		if(adapter == null){
			nfc.setText("");
			nfcbtn.setVisibility(View.GONE);
		}
		// findViewById returns null when the layout lacks the button, and the exception from
		// wiring it is swallowed, so a missing button leaves the screen working.
		try{
			modificaAttrezzatura=(Button)findViewById(R.id.modificaAttrezzatura);
			modificaAttrezzatura.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					modificaAttrezzatura();
				}

			});
		} catch (Exception e) {
			//Non fare niente può essere che questo bottone non c'è ancora.
		}
		
		try {
			sensoreButton=(Button)findViewById(R.id.sensoreButton);
			sensoreButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					associaSensore();
				}

			});
			// A placement whose progressivo is -1 gets no sensor button.
			if(dotazione.getProgressivo() == -1){
				sensoreButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			//Non fare niente può essere che questo bottone non c'è ancora.
		}
		
	}

	
	
	
	/**
	 * True only when the system reports an active network that is connected; false when there is
	 * none at all.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Needs a network because the scanned code is sent to the server; the scan result returns
	 * under ASSOCIA_SENSORE and goes to comunicaSensore.
	 */
	private void associaSensore() {
		if(isNetworkAvailable()){
		try {
            Intent intent = new Intent(this, QrScanner.class);
            startActivityForResult(intent, ASSOCIA_SENSORE);
        } catch (Exception e) {
            getResources().getString(R.string.barcode_scanner);
        }
		}else{
			Toast.makeText(this, "Connessione Internet Assente", Toast.LENGTH_LONG).show();
		}
		
	}




	private void azioniSistema() {
		
		showDialog(CONTEXT_AZIONI_SISTEMA);
	}




	/**
	 * Opens the edit screen for this placement; it reads settore, so it expects onResume to have
	 * loaded it, and the result is handled under MODIFICA_ATTREZZATURA.
	 */
	private void modificaAttrezzatura() {
		Intent toastatyivity = new Intent(this, it.codebase.byron.mobile.CreaDotazioneActivityLibera.class);
		toastatyivity.putExtra("sitoId", sito.getId());
		toastatyivity.putExtra("settoreId", settore.getId());
		toastatyivity.putExtra("idDotazione", dotazione.getId());
		toastatyivity.putExtra("visitaId", visitaId);
		toastatyivity.putExtra("tornaVistaActivity", true);
		startActivityForResult(toastatyivity, MODIFICA_ATTREZZATURA);
	}
	
	/**
	 * Writes to the static label, so it updates the view of the last created instance.
	 */
	public void aggiornaNfc(String s){
		nfc.setText("NFC: "+s);
		
	}
	
	
	/**
	 * Only arms the flag; the tag is stored when the next one arrives in onNewIntent.
	 */
	public void nfcinascolto(){
		Toast.makeText(this, "NFC in ascolto...", Toast.LENGTH_LONG).show();
		scrivi = true;
		
	}
	
	
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("idDotazione", dotazione.getId());
		outState.putLong("visitaId", visitaId);
	}

	/**
	 * Inserisce al volo una manutenzione di monitoraggio con la prima soglia del parametro di controllo
	 * dell'attrezzatura, se per l'attrezzatura è prevista un'azione di monitoraggio.
	 */
	public void insertAlVolo() {
		// The check and the pick below query actions differently (by equipment id, then by the
		// placement's equipment id with a true flag); the record is stored only when the check
		// finds a monitoraggio action.
		boolean flag=false;
		try {
			List<Azione> fascie = dbAzioni.selectByAttrezzatura(attrezzatura.getId());
			for(Azione fas: fascie){
				if(fas.getTipo_azione().equals(TipoAzione.monitoraggio)){
					 flag=true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(!flag){
			Toast.makeText(this, "Nessun azione di monitoraggio trovata, operazione impossibile", Toast.LENGTH_LONG).show();
			return;
		}
		
		String note = " ";
		Manutenzione m = new Manutenzione();
		Visita v = new Visita();
		Azione azione = null;
		v.setId(visitaId);
		
		m.setDotazioneBeneClienteSito(dotazione);
		// Takes the first monitoraggio action of the placement's equipment; if none matches here,
		// the record is stored with a null action.
		List<Azione> azioni=dbAzioni.selectByAttrezzatura(dotazione.getAttrezzaturaId(),true);
		for(Azione az:azioni){
			if(az.getTipo_azione() == TipoAzione.monitoraggio){
				azione = az;
				break;
			}	
		}
		// Stores a property name, not a value; getPercentuale_monit later turns "sogliaConsumo1"
		// into a call to getSogliaConsumo1 on the site or company.
		if(attrezzatura.getParametroControllo() == ParametroDiControllo.A_cattura)
			m.setPercentuale_monit("sogliaCattura1");
		else if(attrezzatura.getParametroControllo() == ParametroDiControllo.A_percentuale_consumo)
			m.setPercentuale_monit("sogliaConsumo1");
		else if(attrezzatura.getParametroControllo() == ParametroDiControllo.A_percentuale_superficie_coperta)
			m.setPercentuale_monit("sogliaCopertura1");
		
		m.setAzione(azione);
		m.setNote_azione(note);
		m.setEstendiAzione(false);
		
		// A blank barcode is not copied to the state note, and the read-by-barcode flag is set
		// only when the string has length above zero.
		if(barcode!=null && !barcode.trim().equals(""))
			m.setNote_stato(barcode);
		if (barcode!=null && barcode.length()>0){
			m.setLettoBarCodeInt(1l);
		}

		// The record is written for the current visit, then the screen closes at once, so no list
		// refresh follows.
		dbManutenzioni.insert(m,v);
				
		finish();
	}

	

	/**
	 * Converts the tag id to hex and looks up any placement already using it. In assign mode the
	 * id is stored for this placement and the flag cleared; otherwise a tag belonging to a
	 * placement opens it, and an unknown tag is ignored.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (adapter == null) return;
		
		Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		String ToastString=NFCActyviti.ByteArrayToHexString(tagFromIntent.getId());
		DbDotazioneBeneClienteSito d = new DbDotazioneBeneClienteSito(getApplicationContext());
		DotazioneBeneClienteSito ds = d.selectByNFC(ToastString);	
		if(scrivi){
			d.updateNFC(dotazione.getId(), ToastString);
			scrivi = false;
			aggiornaNfc(ToastString);
			// The tag is passed to NFCActyviti.scrivi in both paths, after the database work.
			NFCActyviti.scrivi(tagFromIntent);
			Toast.makeText(this, "NFC assegnato con successo ", Toast.LENGTH_LONG).show();
		}else{
			if(ds != null){
				startFromarcode(ds);
				NFCActyviti.scrivi(tagFromIntent);
			}
		}
		
		
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * Opens the view of the tagged placement with its client and site; if location permission is
	 * not granted it returns without opening anything.
	 */
	private void startFromarcode(final DotazioneBeneClienteSito ds) {
		if(ds!=null){
			DBClienti dbc = new DBClienti(getApplicationContext());
			Sito sito = new DbSiti(getApplicationContext()).selectById(ds.getSitoId());
			ClienteFornitore cl = dbc.selectById(sito.getClienteId());
			
			//controllo permessi posizione
			if(!PermessiUtil.permessiPosizioneConcessi(this)){
				return;
			}
			
			Intent toastatyivity = new Intent(getApplicationContext(), VistaActivity.class);
			toastatyivity.putExtra("selezionato",cl.getId());
			toastatyivity.putExtra("sito",sito);
			toastatyivity.putExtra("sitoId",sito.getId());
			toastatyivity.putExtra("attrezzatura",ds);
			// The two flags are distinct bits, so adding them gives the same value as OR-ing them.
			toastatyivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			Toast.makeText(this, NFCActyviti.getText(),Toast.LENGTH_LONG).show();
			startActivity(toastatyivity);
			finish();
		}else{
			Toast.makeText(this, "TAG non riconosciuto",Toast.LENGTH_LONG).show();
			finish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A null or non-positive latitude counts as unassigned.
		if(dotazione.getLat() == null || dotazione.getLat() <= 0) {
			coord_rilevate.setVisibility(View.GONE);
			coordText.setVisibility(View.GONE);
		} else {
			// Joins the stored address parts; with street V, postal code C and city X the text
			// reads "V, C , X", and a missing part is skipped with its separator.
			String address = "";
			if(dotazione.getVia() != null) {
				address += dotazione.getVia();
			}
			if(dotazione.getCap() != null) {
				address += ", " + dotazione.getCap() + " ";
			}
			if(dotazione.getCitta() != null) {
				address += ", " + dotazione.getCitta();
			}
			coordText.setText(dotazione.getLat()+" - "+dotazione.getLng() + "\n" + address);
			
			coord_rilevate.setVisibility(View.VISIBLE);
			coordText.setVisibility(View.VISIBLE);
		}
		String name=dotazione.getAttrezzatura().getDescrizione();
		if(dotazione.getBar_code()!=null && dotazione.getBar_code().length()>0){
			name+=" - " + dotazione.getBar_code();
		}
		
		TextView name_txt=(TextView)findViewById(R.id.attrezzatura_desc);
		name_txt.setText(name);
		// Plant number and its label are joined without a separator, then position, sector name
		// and serial are appended when present.
		String descrizione="N.Pianta: "+dotazione.getNumero_in_pianta()+dotazione.getEtichetta_numero_in_pianta();
		if(dotazione.getPosizione()!=null && !dotazione.getPosizione().equals("")){
			  descrizione+=" - "+dotazione.getPosizione();
		}
		
		settore=dbSettori.selectById(dotazione.getSettoreId());
		if(settore!=null){
			descrizione+=" - "+settore.getDescrizione();
			// Swaps the icon only when the sector has a plan; nothing restores the default icon
			// here.
			if(settore.getPlanimetria() != null && !settore.getPlanimetria().equals("")) {
				ImageView imgview = (ImageView) findViewById(R.id.iconPlan);
				imgview.setImageResource(R.drawable.planimetria);
			}
		}
		
		if(dotazione.getNumero_seriale()!=null && dotazione.getNumero_seriale().length()>0){
			descrizione+=" Seriale: " + dotazione.getNumero_seriale();
		}
		
		TextView descriz=(TextView)findViewById(R.id.rigaSettore);
		descriz.setText(descrizione);
		
		checkVisibilityButton();
		int i=0;
		Azienda azienda = dbAzienda.selectAzienda();
		Log.d("bug", "visitaid: "+ visitaId);
		// Only records of this placement for the current visit are listed; the view is cleared
		// first so repeated calls don't stack rows.
		LinkedList<Manutenzione> manutenzioni=dbManutenzioni.selectByDotazioneId(dotazione.getId(), visitaId);
		manutenzioniList.removeAllViews();
		for(Manutenzione m: manutenzioni){
			CheckBox txt = new CheckBox(this);
			txt.setTextColor(Color.parseColor("#5f5f5f"));
			String note = "";
			if(m.getNote_azione() != null) note = "\n"+m.getNote_azione(); 
			String nombre = getDescrizione(m).toString();
			txt.setText(nombre + note);
			
			// Records whose text, without the "Monitoraggio " prefix, maps to a non-empty value in
			// Azienda.mapPercentualeMonit are drawn in blue.
			String nombrePerc = nombre.replace("Monitoraggio ", "");
			String perc = azienda.mapPercentualeMonit(nombrePerc);
			if(!perc.equals("")){
				txt.setTextColor(Color.BLUE);
				txt.setText(getDescrizione(m)+ note);
			}
			
			// The checkbox id is the record id cut to int; the delete handlers turn it back into a
			// Long, so the round trip relies on record ids fitting in an int.
			txt.setId(m.getId().intValue());
			// Even rows get a light grey background and odd rows white.
			if(i%2==0){
				txt.setBackgroundColor(Color.parseColor("#f7f7f7"));
			}else{
				txt.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			i++;
			manutenzioniList.addView(txt);
		}
		manutenzioniList.invalidate();
		// Null filters and tech lists send every tag to this activity while it is in front;
		// onPause turns this off.
		if (adapter != null) {
		adapter.enableForegroundDispatch(this, pendingIntent, null, null);
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the enable in onResume; NFC dispatch must be off before the activity leaves
		// the foreground.
		if (adapter != null) {
		adapter.disableForegroundDispatch(this);
		}
		
	}
	
	
	/**
	 * Looks for the photo at Byron/<placement id>-<visit id>.jpg in the app's files directory;
	 * placement 12 in visit 7 gives "12-7.jpg". A readable file is scaled to 200x200, turned 90
	 * degrees and shown, and the photo menu item follows whether the file exists. Any exception is
	 * swallowed.
	 */
	private void checkVisibilityButton() {
		try {
			Bitmap myBitmap = null;
			File f = null;

			File filesDir =  getApplicationContext().getFilesDir();
			File cartellaByron = new File(filesDir, "Byron");
			f = new File(cartellaByron,dotazione.getId()+"-"+visitaId+".jpg");
		
			if (f.exists()){
				myBitmap = BitmapFactory.decodeFile(f.getPath());
				// A file that cannot be decoded leaves the image view and menu item as they were.
				if(myBitmap == null)
					return;
				myBitmap = Bitmap.createScaledBitmap(myBitmap, 200, 200, true);
				Matrix matrix=new Matrix();
				matrix.postRotate(90);
				myBitmap=Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix,true);
				foto.setImageBitmap(myBitmap);
				foto.setVisibility(View.VISIBLE);
				if(bottoneFoto != null){
					bottoneFoto.setVisible(true);
					bottoneFoto.setEnabled(true);
					}

			}else{
				if(bottoneFoto != null){
				bottoneFoto.setVisible(false);
				bottoneFoto.setEnabled(false);
				}
			}
		
			
		}
		catch (Exception e) {
		}
		
	}

	/**
	 * Builds the row text as the action type's value plus a space and type-specific detail; a
	 * record with no action or type value reads "Scatto Foto". The product cases dereference the
	 * used product and the tube-neon case its state.
	 */
	public CharSequence getDescrizione(Manutenzione m){
		StringBuilder desc = new StringBuilder();
		if(m.getAzione() == null|| m.getAzione().getTipo_azione() == null || m.getAzione().getTipo_azione().getValue() == null) //foto
			desc.append("Scatto Foto");
		else {
			desc.append(m.getAzione().getTipo_azione().getValue()+" ");
		
		switch(m.getAzione().getTipo_azione()){
		case Conta_Infestanti:
			String infestante = m.getInfestante() != null ? m.getInfestante().getValue() : "";
			desc.append(infestante+ " N. " + m.getQuantita_infestante_rimosso());
			break;
		case Inserimento_altrattivo_alimentare:
			desc.append("prodotto: "+m.getQuantita_scaricata()+" "+m.getProdottoUsato().getDescrizione());
			break;
		case Inserimento_feromone:
			desc.append("prodotto: "+m.getQuantita_scaricata()+" "+m.getProdottoUsato().getDescrizione());
			break;
		case Rilievo_Esca_Consumata:
			desc.append("quantita' "+ m.getQuantita_esca());
			break;
		case Rilievo_Esca_Deteriorata:
			desc.append("quantita' "+ m.getQuantita_esca());
			break;
		case Rilievo_Stato_Postazione:
			desc.append("Stato: " + m.getStato());
			break;
		case inserimento_esca:
			desc.append("prodotto: "+m.getQuantita_scaricata()+" "+m.getProdottoUsato().getDescrizione());
			break;
		case inserimento_insetticida:
			desc.append("prodotto: "+m.getQuantita_scaricata()+" "+m.getProdottoUsato().getDescrizione());
			break;
		case inserimento_piastra_collante:
			desc.append("prodotto: "+m.getQuantita_scaricata()+" "+m.getProdottoUsato().getDescrizione());
			break;
		case manutenzione:
			desc.append("prodotto: "+m.getQuantita_scaricata()+" "+m.getProdottoUsato().getDescrizione());
			break;
		case monitoraggio:
			// Appends the threshold text resolved by reflection from the record's stored property
			// name; this is null when resolution fails, which the builder prints as "null".
			desc.append(getPercentuale_monit(m));
			break;
		case monitoraggio_volatili:
			// sostituisce il tipo azione con la propria intestazione
			desc.setLength(0);
			desc.append("Monitoraggio Volatili: " +(m.getInfestante() != null ? m.getInfestante().getValue() : "")+ " "+getPercentuale_monitVolatili(m));
			break;
		case rabocco:
			desc.append("prodotto: "+m.getQuantita_scaricata()+" "+m.getProdottoUsato().getDescrizione());
			break;
		case rimozione_infestanti:
			String infe = m.getInfestante() != null ? m.getInfestante().getValue() : "";
			desc.append(infe+ " N. " + m.getQuantita_infestante_rimosso());
			break;
		case rilievo_stato_tubo_neon:
			desc.append(": " + m.getStatoTuboAttinico().getValue());
			break;
		case inserimento_antilarvale:
			desc.append("prodotto: "+m.getQuantita_scaricata()+" "+m.getProdottoUsato().getDescrizione());
			break;
		default:
			break;
		}
		}	
		return desc;
		
	}
	
	/**
	 * Variant with capitalised labels that mostly leaves out the type prefix; the type value
	 * appears only for the tube-neon case and in the default case, and a record without an action
	 * reads "FOTO SCATTATA". Unlike getDescrizione it does not check for a null type.
	 */
	public CharSequence getDescrizioneNonRegolare(Manutenzione m){
		StringBuilder desc = new StringBuilder();
		if(m.getAzione() == null) //foto
			desc.append("FOTO SCATTATA");
		else {
			String tipo = m.getAzione().getTipo_azione().getValue()+" ";
		
		switch(m.getAzione().getTipo_azione()){
		case Conta_Infestanti:
			String infestante = m.getInfestante() != null ? m.getInfestante().getValue() : "";
			desc.append("N. Infestanti: "+infestante+ " N. " + m.getQuantita_infestante_rimosso());
			break;
		case Inserimento_altrattivo_alimentare:
			desc.append("Prodotto: "+m.getQuantita_scaricata()+" "+m.getProdottoUsato().getDescrizione());
			break;
		case Inserimento_feromone:
			desc.append("Prodotto: "+m.getQuantita_scaricata()+" "+m.getProdottoUsato().getDescrizione());
			break;
		case Rilievo_Esca_Consumata:
			desc.append("Quantita' "+ m.getQuantita_esca());
			break;
		case Rilievo_Esca_Deteriorata:
			desc.append("Quantita' "+ m.getQuantita_esca());
			break;
		case Rilievo_Stato_Postazione:
			desc.append("Stato Postazione: " + m.getStato());
			break;
		case inserimento_esca:
			desc.append("Prodotto: "+m.getQuantita_scaricata()+" "+m.getProdottoUsato().getDescrizione());
			break;
		case inserimento_insetticida:
			desc.append("Prodotto: "+m.getQuantita_scaricata()+" "+m.getProdottoUsato().getDescrizione());
			break;
		case inserimento_piastra_collante:
			desc.append("Prodotto: "+m.getQuantita_scaricata()+" "+m.getProdottoUsato().getDescrizione());
			break;
		case manutenzione:
			desc.append("Prodotto: "+m.getQuantita_scaricata()+" "+m.getProdottoUsato().getDescrizione());
			break;
		case monitoraggio:
			desc.append("Monitoraggio: " +getPercentuale_monit(m));
			break;
		case monitoraggio_volatili:
			desc.append("Monitoraggio Volatili: " +(m.getInfestante() != null ? m.getInfestante().getValue() : "")+ " "+getPercentuale_monitVolatili(m));
			break;
		case rabocco:
			desc.append("Prodotto: "+m.getQuantita_scaricata()+" "+m.getProdottoUsato().getDescrizione());
			break;
		case rimozione_infestanti:
			infestante = m.getInfestante() != null ? m.getInfestante().getValue() : "";
			desc.append("Infestante: "+infestante+ " N. " + m.getQuantita_infestante_rimosso());
			break;
		case rilievo_stato_tubo_neon:
			desc.append(tipo + ": " + m.getStatoTuboAttinico().getValue());
			break;
			
		case inserimento_antilarvale:
			desc.append("Prodotto: "+m.getQuantita_scaricata()+" "+m.getProdottoUsato().getDescrizione());
			break;	
			
		default:
			desc.append(tipo);
			break;
		}
		}	
		return desc;
		
	}

	/**
	 * Replaces the shared static dbAzienda before describing, so callers outside this screen can
	 * supply the company source; dbSiti is not replaced and must already be set.
	 */
	public CharSequence getDescrizione(Manutenzione m, final DBAzienda dbAzienda){
		AttrezzatureHomeActivity.dbAzienda = dbAzienda;
		return getDescrizioneNonRegolare(m);
	}


	/**
	 * Resolves the volatile threshold named on the record. The site is used when its
	 * sogliaVolatili1 is non-empty, otherwise the company. The stored name gets its first letter
	 * capitalised and "get" prepended, so "sogliaVolatili2" calls getSogliaVolatili2. Any failure,
	 * including no matching getter, is printed and gives null.
	 */
	public static String getPercentuale_monitVolatili(Manutenzione m) {
		String percentuale = null;
		Azienda azienda = dbAzienda.selectAzienda();
		
		Sito sito = dbSiti.selectById(m.getDotazioneBeneClienteSito().getSitoId());
		
		try{
			if(sito.getSogliaVolatili1() != null && sito.getSogliaVolatili1().length() > 0){
				String _percentuale_monit = m.getPercentuale_monitVolatili().substring(0,1).toUpperCase()+m.getPercentuale_monitVolatili().substring(1);
				
				Method taskMethod = getMethodS("get" + _percentuale_monit,sito);
				percentuale = (String) taskMethod.invoke(sito);
			}else{
				String _percentuale_monit = m.getPercentuale_monitVolatili().substring(0,1).toUpperCase()+m.getPercentuale_monitVolatili().substring(1);
				
				Method taskMethod = getMethod("get" + _percentuale_monit,azienda);
				percentuale = (String) taskMethod.invoke(azienda);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return percentuale;
	}

	/**
	 * Same resolution for the monitoring threshold, but the site is used only when all three of
	 * its first thresholds (capture, consumption, coverage) are non-empty; if any is empty every
	 * name goes to the company. A record with no stored name throws inside the try and gives null.
	 */
	public static String getPercentuale_monit(Manutenzione m) {
		String percentuale = null;
		Azienda azienda = dbAzienda.selectAzienda();
		
		Sito sito = dbSiti.selectById(m.getDotazioneBeneClienteSito().getSitoId());
		
		try{
			if(sito.getSogliaCattura1() != null && !sito.getSogliaCattura1().equals("") 
					&& sito.getSogliaConsumo1() != null && !sito.getSogliaConsumo1().equals("")
					&& sito.getSogliaCopertura1() != null && !sito.getSogliaCopertura1().equals("")){
				
				String _percentuale_monit = m.getPercentuale_monit().substring(0,1).toUpperCase()+m.getPercentuale_monit().substring(1);
				
				Method taskMethod = getMethodS("get" + _percentuale_monit,sito);
				percentuale = (String) taskMethod.invoke(sito);
			}else{
				String _percentuale_monit = m.getPercentuale_monit().substring(0,1).toUpperCase()+m.getPercentuale_monit().substring(1);
				
				Method taskMethod = getMethod("get" + _percentuale_monit,azienda);
				percentuale = (String) taskMethod.invoke(azienda);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return percentuale;
	}
	
	/**
	 * Returns the first method declared directly on the company's runtime class with that name, or
	 * null; inherited methods are not searched and parameters are not compared.
	 */
	public static Method getMethod(String method, Azienda c) {
		
		try {
			Method[] metodi = c.getClass().getDeclaredMethods();
			for (Method method2 : metodi) {
				if(method2.getName().equals(method))
					return method2;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			System.err.println(e);
		}
		return null;
	}
	
	/**
	 * Same lookup on the site's runtime class.
	 */
	public static Method getMethodS(String method, Sito c) {
		
		try {
			Method[] metodi = c.getClass().getDeclaredMethods();
			for (Method method2 : metodi) {
				if(method2.getName().equals(method))
					return method2;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			System.err.println(e);
		}
		return null;
	}

	/**
	 * Builds the icon menu for the given dialog id. For equipment actions, required actions come
	 * first, then the equipment's other actions without duplicates. System actions come from
	 * selectAzioniSistema. The combined-actions case installs its own listener and returns early;
	 * the others send picks to onClick(int) with the action id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		IconContextMenu menu = new IconContextMenu(this,id);
		Resources resources = getResources();
		List<Azione> azioni  = null;
		List<Azione> preferiti = new ArrayList<Azione>();
		if(id==CONTEXT_AZIONI){
			LinkedList<AzioneObbligatoria> lista=new DbAzioniObbligatorie(this).selectByAttrezzaturaId(dotazione.getAttrezzaturaId());
			if(lista.isEmpty()){
				azioni=dbAzioni.selectByAttrezzatura(dotazione.getAttrezzaturaId(),true);
			}else{
				azioni = new ArrayList<Azione>();
				for(AzioneObbligatoria obbligatoria:lista){
					azioni.add(obbligatoria.getAzione());
					preferiti.add(obbligatoria.getAzione());
				}
				for(Azione az:dbAzioni.selectByAttrezzatura(dotazione.getAttrezzaturaId(),true)){
					// contains relies on Azione equality, so a required action also returned by
					// the equipment query is not added twice.
					if(azioni.contains(az)) continue;
					azioni.add(az);
				}
			}
		}else if(id==CONTEXT_AZIONI_SISTEMA){
			azioni=dbAzioni.selectAzioniSistema();
		}else if(id==CONTEXT_AZIONI_COMBINATE) {
			List<AzioneCombinata> azioniCo = new DBAzioniCombinate(this).selectByAttId(dotazione.getAttrezzaturaId());
			Resources r = getResources();
		
			for(AzioneCombinata con : azioniCo) {
				Log.e("DEBUG", ""+con.getId());
				// Each item's id is the combination id cut to int, handed back in onClick(int
				// azioneId) below.
				menu.addItem(r, ""+con.getDescrizione(), R.drawable.occhio_new, con.getId().intValue());
			}

			menu.setOnClickListener(new IconContextMenuOnClickListener() {
				@Override
				public void onClick(int azioneId) {

					Intent toastatyivity = new Intent(AttrezzatureHomeActivity.this, AzioniCombinate.class);
					// The int item id is boxed back to Long for the extra that AzioniCombinate
					// reads.
					toastatyivity.putExtra(AzioniCombinate.NOME_AZIONE_EXTRA,new Long(azioneId));
					toastatyivity.putExtra(AzioniCombinate.NOME_DOTAZIONE_ID,dotazione.getId());
					toastatyivity.putExtra(AzioniCombinate.NOME_VISITA_ID, visitaId);
					toastatyivity.putExtra(AzioniCombinate.NOME_BARCODE_ID, barcode);
					startActivity(toastatyivity);

				}
			});
			return menu.createMenu(getResources().getString(R.string.azione));
		}
		for(Azione az:azioni){
			// With no required actions every item gets the plain icon; otherwise required actions
			// are red until done in this visit and green after, and optional ones stay plain.
			if(preferiti.isEmpty()){
				menu.addItem(resources, ""+az.getTipo_azione().getValue(), R.drawable.occhio_new, az.getId().intValue());				
			}else if(preferiti.contains(az) && !checkAzioneSvolta(az.getTipo_azione())){
				menu.addItem(resources, ""+az.getTipo_azione().getValue(), R.drawable.occhio_new_rosso, az.getId().intValue());
			}else if(preferiti.contains(az) && checkAzioneSvolta(az.getTipo_azione())){
				menu.addItem(resources, ""+az.getTipo_azione().getValue(), R.drawable.occhio_new_verde, az.getId().intValue());
			}else{
				menu.addItem(resources, ""+az.getTipo_azione().getValue(), R.drawable.occhio_new, az.getId().intValue());				
			}
		}
			

		
		menu.setOnClickListener(this);
		return menu.createMenu(getResources().getString(R.string.azione));
	}
	
	/**
	 * Controlla se il tipo di azione è stata svolta nella visita corrente
	 */
	private boolean checkAzioneSvolta(TipoAzione tipo) {
		boolean svolta = !dbManutenzioni.selectByDotazioneId(dotazione.getId(),visitaId,tipo).isEmpty();
		return svolta;
	}



	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		//per il permesso in background richiede anche l'accesso alla posizione in background
		if(requestCode==PermessiUtil.PERMESSO_BACKGROUND){
			List<String> permissionsToRequest = new ArrayList<String>();
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED){
				permissionsToRequest.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
				
				ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), PermessiUtil.PERMESSO_BACKGROUND_2);
				return;
			}
		}		
		
		boolean tuttiAttivati = grantResults.length > 0;
		for(Integer pem:grantResults){
			if(pem!=PackageManager.PERMISSION_GRANTED){
				tuttiAttivati=false;
				break;
			}
		}

		if(tuttiAttivati){
			//se concessi sblocco la pubblicizzazione della posizione
			application.sbloccoLocation();
		}
		
	}
	
	
	/**
	 * Gestisce le voci dei menu azioni: -1 e -4 scansione barcode, -2 scatto foto,
	 * -3 rilevamento coordinate, altrimenti l'id dell'azione da eseguire.
	 */
	@Override
	public void onClick(int v) {
		Log.e("DEBUG", "MENU "+v);
		// Codes below zero are the fixed actions described above; any other value is an action id
		// handled by the default branch.
		switch (v) {
		case (-4):{
			try {
				Intent i = new Intent(this, QrScanner.class);
				startActivityForResult(i, this.ACTIVITY_BARCODE);
			} catch (Exception e) {
				getResources().getString(R.string.barcode_scanner);
			}
			break;
			
		}
		case (-3):{
			try{
				
				//controllo permessi posizione
				if(!PermessiUtil.permessiPosizioneConcessi(this)){
					return;
				}
				
				
				// Reads the application's best fix; it may be null, which is checked only after
				// the GPS provider test.
				Location best=application.getBest();
				
				//controllo se la coordinata è già stata acquisita oggi per un'altra dotazione del sito
				try {
					// Refuses to store the coordinate when another placement of the same site
					// already has it with a capture on the current calendar day; an older capture
					// at the same point is allowed. Day, month and year are compared in the
					// default time zone, so a capture late one evening and a new one early next
					// morning count as different days.
					LinkedList<DotazioneBeneClienteSito> dbClienteSitiByLatLng = dbDotazioneBeneClienteSito.selectByLatLngSito(best, dotazione.getSitoId());
					if(!dbClienteSitiByLatLng.isEmpty()){
						for(DotazioneBeneClienteSito d:dbClienteSitiByLatLng){
			                Calendar cal = Calendar.getInstance();
			                cal.setTime(d.getData_coord());
			                int dataOld = cal.get(Calendar.DAY_OF_MONTH);
			                int meseOld = cal.get(Calendar.MONTH);
			                int annoOld = cal.get(Calendar.YEAR);
			                cal.setTime(new Date());
			                int dataNew = cal.get(Calendar.DAY_OF_MONTH);
			                int meseNew = cal.get(Calendar.MONTH);
			                int annoNew = cal.get(Calendar.YEAR);
			                
			                if(dataNew!=dataOld||meseOld!=meseNew||annoNew!=annoOld){	
			                	continue;
			                }
			                Toast.makeText(this,"Coordinata già acquisita per un altra dotazione",Toast.LENGTH_LONG).show();
			                return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
				// With the GPS provider off the user is offered the location settings and nothing
				// is saved.
				if ( !manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) )
					buildAlertMessageNoGps();
				else{
					
					if(best!=null){
						Log.d("gps", "latitudine: "+best.getLatitude());
						Log.d("gps", "longitudine:"+best.getLongitude());
						dotazione.setLat(best.getLatitude());
						dotazione.setLng(best.getLongitude());
						String address = null;
						String place = null;
						String prov = null;
						
						try {
							Geocoder geocoder = new Geocoder(this, Locale.getDefault());
							// Asks for at most one address; a failed or empty lookup leaves the
							// address parts null, but the coordinates are still saved below.
							List<Address> addresses = geocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
							
							if(!addresses.isEmpty()) {
								Address firstAddress = addresses.get(0);
								prov = firstAddress.getPostalCode();
								place = firstAddress.getLocality();
								address = firstAddress.getThoroughfare();
								String num = firstAddress.getSubThoroughfare();
								
								// The street number is appended only when both street and number
								// are present; "Via X" with number "3" gives "Via X, 3".
								if(address != null && num != null && !num.equals("")) {
									address += ", " + num;
								}
								Log.e("DEBUG","FROM LOC "+addresses.size() +" "+ prov + " " + place + " " + address + " " + num);
								
							}
							
						}catch (Exception e) {
							e.printStackTrace();
						}
						
						// The geocoded postal code goes in as prov and the locality as place; the
						// saved street now includes the number.
						dbDotazioneBeneClienteSito.updateCoord(dotazione.getId(), best.getLatitude(), best.getLongitude(), place, address, prov);
						
						String indirizzo = "";
						if(address != null) {
							indirizzo += address;
						}
						
						if(prov != null) {
							indirizzo += ", " + prov + " ";
						}
						
						if(place != null) {
							indirizzo += ", " + place;
						}
						
						coordText.setText(best.getLatitude()+" - "+best.getLongitude() + "\n" + indirizzo);
						
						coord_rilevate.setVisibility(View.VISIBLE);
						coordText.setVisibility(View.VISIBLE);
						Toast.makeText(this,"Posizione GPS Rilevata con successo.",Toast.LENGTH_LONG).show();
						
					}else
						Toast.makeText(this,"Nessuna posizione rilevata... attendere qualche secondo per il fix" +
								" del gps!",Toast.LENGTH_LONG).show();
				}
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
			}
			break;
		}
		case (-2):{
			try{
				Log.e("DEBUG", "ENTRO QUI");
				Intent intent = new Intent(this, CameraActivity.class);
				intent.putExtra("idDotazione", dotazione.getId()); 
				intent.putExtra("idVisita", visitaId);  
				// The same toast is queued twice, so the landscape reminder stays up for two long
				// durations before the camera opens.
				for(int i=0;i<2;i++) {
					Toast.makeText(this, "Attenzione! Posizionare il telefono in orizzontale", Toast.LENGTH_LONG).show();
				}
				startActivityForResult(intent, SCATTA_FOTO_DOTAZIONE);
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		}
		case (-1): {
			try {
				Intent i = new Intent(this, QrScanner.class);
				startActivityForResult(i, this.ACTIVITY_BARCODE);

			} catch (Exception e) {
				getResources().getString(R.string.barcode_scanner);
			}
			break;
		}
		default:
			// Looks up the picked action and starts the editor for its type, passing placement,
			// action, visit and barcode; the request code is the type's index. A type that matches
			// no branch starts nothing.
			DBAzioni db = dbAzioni;
			Azione azione = db.selectById((long)v);
			Intent intent = new Intent();
			
			
			if(azione.getTipo_azione().equals(TipoAzione.Rilievo_Stato_Postazione)){
				intent.setClass(this, RilievoStatoPostazione.class);
				intent.putExtra("dotazioneId", dotazione.getId());
				intent.putExtra("Azioneid", (long)v);
				intent.putExtra("visitaId", visitaId);
				intent.putExtra("barcode", barcode);
				startActivityForResult(intent, TipoAzione.Rilievo_Stato_Postazione.getIndex());
			} else if(azione.getTipo_azione().equals(TipoAzione.Rilievo_Esca_Deteriorata)){
				intent.setClass(this, RilievoEscaConsumata.class);
				intent.putExtra("dotazioneId", dotazione.getId());
				intent.putExtra("Azioneid", (long)v);
				intent.putExtra("visitaId", visitaId);
				intent.putExtra("barcode", barcode);
				startActivityForResult(intent, TipoAzione.Rilievo_Esca_Deteriorata.getIndex());
			} else if(azione.getTipo_azione().equals(TipoAzione.Rilievo_Esca_Consumata)){
				intent.setClass(this, RilievoEscaConsumata.class);
				intent.putExtra("dotazioneId", dotazione.getId());
				intent.putExtra("Azioneid", (long)v);
				intent.putExtra("visitaId", visitaId);
				intent.putExtra("barcode", barcode);
				startActivityForResult(intent, TipoAzione.Rilievo_Esca_Consumata.getIndex());
			} else if(isAzioneDiScarico(azione)){
				intent.setClass(this, Scarico.class);
				intent.putExtra("dotazioneId", dotazione.getId());
				intent.putExtra("Azioneid", (long)v);
				intent.putExtra("visitaId", visitaId);
				intent.putExtra("barcode", barcode);
				startActivityForResult(intent, azione.getTipo_azione().getIndex());
			} else if(azione.getTipo_azione().equals(TipoAzione.rimozione_infestanti)){
				intent.setClass(this, RimozioneInfestanti.class);
				intent.putExtra("dotazioneId", dotazione.getId());
				intent.putExtra("Azioneid", (long)v);
				intent.putExtra("visitaId", visitaId);
				intent.putExtra("barcode", barcode);
				startActivityForResult(intent, TipoAzione.rimozione_infestanti.getIndex());
				
			} else if(azione.getTipo_azione().equals(TipoAzione.Conta_Infestanti)){
				intent.setClass(this, RimozioneInfestanti.class);
				intent.putExtra("dotazioneId", dotazione.getId());
				intent.putExtra("Azioneid", (long)v);
				intent.putExtra("visitaId", visitaId);
				intent.putExtra("barcode", barcode);
				startActivityForResult(intent, TipoAzione.Conta_Infestanti.getIndex());
				
			} else if(azione.getTipo_azione().equals(TipoAzione.monitoraggio)){
				intent.setClass(this, Monitoraggio.class);
				intent.putExtra("dotazioneId", dotazione.getId());
				intent.putExtra("Azioneid", (long)v);
				intent.putExtra("visitaId", visitaId);
				intent.putExtra("barcode", barcode);
				startActivityForResult(intent, TipoAzione.monitoraggio.getIndex());
				
			}else if(azione.getTipo_azione().equals(TipoAzione.monitoraggio_volatili)){
				intent.setClass(this, Monitoraggio.class);
				intent.putExtra("dotazioneId", dotazione.getId());
				intent.putExtra("Azioneid", (long)v);
				intent.putExtra("visitaId", visitaId);
				intent.putExtra("barcode", barcode);
				// Volatile monitoring reuses the Monitoraggio editor, switched by the "volatili"
				// extra.
				intent.putExtra("volatili", true);
				startActivityForResult(intent, TipoAzione.monitoraggio_volatili.getIndex());
				
			}else if(isAzioneGenerica(azione)){
				intent.setClass(this, GenericaNote.class);
				intent.putExtra("dotazioneId", dotazione.getId());
				intent.putExtra("Azioneid", (long)v);
				intent.putExtra("visitaId", visitaId);
				intent.putExtra("barcode", barcode);
				startActivityForResult(intent, azione.getTipo_azione().getIndex());
				
			}else if(azione.getTipo_azione().equals(TipoAzione.rilievo_stato_tubo_neon)){
				intent.setClass(this, RilievoStatoTuboNeon.class);
				intent.putExtra("Azioneid", (long)v);
				intent.putExtra("visitaId", visitaId);
				intent.putExtra("dotazioneId", dotazione.getId());
				intent.putExtra("barcode", barcode);
				startActivityForResult(intent, azione.getTipo_azione().getIndex());
			}

				break;
		
		}
				
	}
	
	/**
	 * Matches by enum position, not by constant, so inserting or reordering TipoAzione constants
	 * changes which types open the discharge editor.
	 */
	private boolean isAzioneDiScarico(Azione azione) {
		// azioni di scarico prodotto, per posizione nell'enum TipoAzione
		switch(azione.getTipo_azione().ordinal()){
		case 2:
		case 3:
		case 4:
		case 5:
		case 8:
		case 15:
		case 16:
		case 29:
		case 30:
		case 32:
		case 35:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Types that open the generic notes editor; all others return false.
	 */
	private boolean isAzioneGenerica(Azione azione) {
		switch(azione.getTipo_azione()){
		case accensione:
			return true;
		case accensione_eko:
			return true;
		case posizionamento_attrezzatura:
			return true;
		case spostamento:
			return true;
		case Rimozione_Esca:
			return true;
		case altro:
			return true;
		case sostituzione:
			return true;
		case Rimozione_Attrezzatura:
			return true;
		case Posizionamento_avviso:
			return true;
		case Rimozione_avviso:
			return true;
		case rimozione_piastra_collante:
			return true;
		case Pulizia_Attrezzatura:
			return true;
		default:
			return false;
		}
	}

	/**
	 * A cancelled result returns before any branch for every request code. The remaining branches
	 * reload equipment, store a scanned barcode or serial, send a sensor code, or add a photo
	 * record.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			Log.e("DEBUG", "requestCode "+requestCode);
			if (resultCode == Activity.RESULT_CANCELED) {
				return;
			}
			
			if(requestCode == MODIFICA_ATTREZZATURA){
				try {
					// Only the equipment attached to the placement is reloaded; the attrezzatura
					// field keeps the value loaded in onCreate.
					DotazioneBeneClienteSito dbs = dbDotazioneBeneClienteSito.selectById(dotazione.getId());
					DbAttrezzature db = new DbAttrezzature(this);
					Attrezzatura att = db.selectById(dbs.getAttrezzaturaId());
					dotazione.setAttrezzatura(att);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}else if(requestCode==ACTIVITY_BARCODE || requestCode==ACTIVITY_SERIALE){
					
					if (resultCode == Activity.RESULT_OK) {
			            //retrieve scan result
						if(data==null) return;
			            String barcode=data.getStringExtra("SCAN_RESULT");
			            String barcodeFormat=data.getStringExtra("SCAN_RESULT_FORMAT");
			            // The scan is normalised by BarcodeUtils.parserizzaBarcode before lookup
			            // and storage.
			            barcode=BarcodeUtils.parserizzaBarcode(barcode);
		            	
			            // Both branches check for an existing owner with selectByBarCode; when one
			            // is found nothing is stored and the user sees an error.
			            DotazioneBeneClienteSito asBarcode=dbDotazioneBeneClienteSito.selectByBarCode(barcode);
		
			            String label = ( requestCode == ACTIVITY_BARCODE ) ? "Barcode" : "Seriale Sensore";
			            if(asBarcode!=null){
			            	Toast.makeText(this, "Errore! "+label+barcode+" gia' assegnato", Toast.LENGTH_LONG).show();
			            }else{
			            	if(requestCode == ACTIVITY_BARCODE){
			            		dbDotazioneBeneClienteSito.updateBarcode(dotazione.getId(), barcode);
			            		dotazione.setBar_code(barcode);
			            	}else{
			            		dbDotazioneBeneClienteSito.updateSeriale(dotazione.getId(), barcode);
			            		dotazione.setNumero_seriale(barcode);
			            	}
				           
				            Log.d("barcode", barcode+"\n"+barcodeFormat+" "+dotazione.getId());
				            Toast.makeText(this, label+" "+barcode+" assegnato", Toast.LENGTH_LONG).show();
			           
			            }
			        }   
			} else if(requestCode == ASSOCIA_SENSORE) {
				
				if (resultCode == Activity.RESULT_OK) {
		            //retrieve scan result
					if(data==null) return;
		            String ACT_CODE=data.getStringExtra("SCAN_RESULT");
		            String barcodeFormat=data.getStringExtra("SCAN_RESULT_FORMAT");
		            ACT_CODE = BarcodeUtils.parserizzaBarcode(ACT_CODE);
		            Log.e("barcode", ACT_CODE+"\n"+barcodeFormat);
		            // The normalised code goes to the server on a worker thread; the screen is not
		            // refreshed here.
		            comunicaSensore(ACT_CODE);
		        } 
			} else if(requestCode == SCATTA_FOTO_DOTAZIONE) {
				
				if (resultCode == Activity.RESULT_OK) {
		            String result=data.getStringExtra("result");
		           
		            File filesDir = getApplicationContext().getFilesDir();
		    		File cartellaByron = new File(filesDir, "Byron");
		    		// Creates the photo directory if needed before any record is written.
		    		cartellaByron.mkdirs();
		    		
		    		Log.e("DEBUG", result);
		    		DotazioneBeneClienteSito d = dbDotazioneBeneClienteSito.selectById(dotazione.getId());
		    		Collection<Manutenzione> lista = dbManutenzioni.selectByDotazioneId(d.getId(), visitaId);
		    		// The "Scatto Foto" record with no action is added only when the placement has
		    		// no records in this visit.
		    		if(lista != null && lista.isEmpty()) {
		    			  Manutenzione m = new Manutenzione();
		    			  m.setDotazioneBeneClienteSito(dotazione);
		    			  m.setNote_azione("Scatto Foto");
		    			  m.setNote_stato("Scatto Foto");
		    			  dbManutenzioni.insert(m, visitaId);
		    		}
		    	}
			}

	}




	/**
	 * Sends the sensor code and placement id to a REST path on the server set in preferences, with
	 * host and port defaulting when unset and https for port 443. It runs on a new thread with a
	 * 10-second connect timeout, and the response body or the error message is shown as a toast on
	 * the UI thread.
	 */
	private void comunicaSensore(final String ACT_CODE) {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try{
					SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
					String ip=preferences.getString("ip", "server.example");
					String port=preferences.getString("porta", "443");
					if(port.trim().equals("443")){ prot = "https";}
					URL serverAddress = new URL(prot+"://"+ip+":"+port+"/ByronWeb/seam/resource/rest/arduino/sensore/"+ACT_CODE+"/"+dotazione.getId());
			        HttpURLConnection connection = (HttpURLConnection)serverAddress.openConnection();
			        connection.setConnectTimeout(10000);
			        connection.connect();
			        
			        Log.e("URL",serverAddress.toString());
			        ByteArrayOutputStream result = new ByteArrayOutputStream();
			        InputStream in = null;
			        try {
			        	in = connection.getInputStream();
			        	IOUtils.copy(in,result);
			        } finally {
			        	IOUtils.closeQuietly(in);
			        	connection.disconnect();
			        }
			        final String risporta=new String(result.toByteArray());
			        runOnUiThread(new Runnable() {
						
						

						@Override
						public void run() {
							
							
			    			Toast.makeText(AttrezzatureHomeActivity.this, risporta, Toast.LENGTH_LONG).show();
			    			
			    		}
					});
			        
			    } catch (final Exception e) {
			    	Log.e("DEBUGSENSORE", "errore " +e.getMessage());
			 	 	runOnUiThread(new Runnable() {
			    			@Override
							public void run() {
			    			Toast.makeText(AttrezzatureHomeActivity.this, "Errore: " +e.getMessage(), Toast.LENGTH_LONG).show();
			    		}
					});
			    }
			}
		}).start();
		
	}

	
	/**
	 * Colours the whole title white with a foreground span.
	 */
	private void aggiustaMenuItem(MenuItem i){
		 SpannableString s = new SpannableString(i.getTitle());
		 s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
		 i.setTitle(s);
	}
	@Override
	public boolean onCreateOptionsMenu( Menu menu) {
		final View menuLayout = creaDialog(R.layout.menu_custom_mtt);
		Log.e("DEBUG", ""+dotazione.getProgressivo());
		final List<CustomMenuEntry> listaMenu = new ArrayList<CustomMenuEntry>();
		listaMenu.add(new CustomMenuEntry(ELIMINAAZIONE, getResources().getString(R.string.elimina_azione),R.drawable.del, null, null));
		if(!(dotazione.getProgressivo() == null || dotazione.getProgressivo() == -1)){
			listaMenu.add(new CustomMenuEntry(ULTIMA_VISITA, getResources().getString(R.string.ultima_visita),R.drawable.vistiaprecedente, null, null));
			listaMenu.add(new CustomMenuEntry(SUGGERISCIAZIONE, "Azione correttiva ( WEB )",R.drawable.info, null, null));
		}
		
		
		if(settore != null && settore.getPlanimetria() != null && !settore.getPlanimetria().equals("")) {
			listaMenu.add(new CustomMenuEntry(PLANIMETRIA, "Planimetria",R.drawable.planimetria, null, null));
		}
		
		listaMenu.add(new CustomMenuEntry(NAVIGA, "NAVIGA",R.drawable.gps, null, null));
		
		listaMenu.add(new CustomMenuEntry(ELIMINAFOTO, getResources().getString(R.string.elimina_foto), R.drawable.del, null, null));
		
		if(dotazione.getProgressivo() != null && dotazione.getProgressivo() == -1)
			listaMenu.add(new CustomMenuEntry(ELIMINADOT, getResources().getString(R.string.elimina_dotazione), R.drawable.del, null, null));
		
		
		final CustomMenuAdapter adapterMenu = new CustomMenuAdapter(this, R.layout.menu_custom_mtt, listaMenu);
		getLayoutInflater();
		
		ListView listView = (ListView) menuLayout.findViewById(R.id.menu_custom_list_view);
		listView.setAdapter(adapterMenu); 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
				// The tapped entry is handled first and the menu dialog dismissed after.
				onMenuItemSelected(listaMenu.get(position));
				getAlertDialogMenu().dismiss();
			}
		});
		setAlertDialogMenu(getMenuDialogBuilder().create());

		//Aggiorna la foto e il relativo bottone
		checkVisibilityButton();
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Handles a custom menu entry. History, corrective action, plan and navigation act at once;
	 * the delete entries go through a confirmation dialog first.
	 */
	public void onMenuItemSelected(CustomMenuEntry voce) {
		final int idVoce = voce.getIdVoce().intValue();
		if(idVoce==ULTIMA_VISITA){
			String storico = dotazione.getStorico();
			// The local history is shown when present or when the placement was created on the
			// device; otherwise the history PDF for the placement is opened from the server.
			if(storico!=null || (dotazione.getCreateMobile()!=null && dotazione.getCreateMobile())){
        		// Each '#' becomes a blank line, so "a#b" shows as two paragraphs.
        		if(storico!=null) storico=storico.replaceAll("#", "\n\n");
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setTitle("Storico Manutenzioni");
        		builder.setMessage(storico);
        		builder.setIcon(R.drawable.vistiaprecedente);
        		builder.setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int id) { }
        		});
        		builder.show();
        	
        	}else{
        		SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
				String ip=preferences.getString("ip", "server.example");
				String port=preferences.getString("porta", "443");
				if(port.trim().equals("443")){ prot = "https";}
				OpenFileHtml.openPdf(
						new String(prot+"://"+ip+":"+port+"/ByronWeb/stampe/stampa_storico_dotazione.seam?dotazioneId="+dotazione.getId())
						,this);
        	}
			onResume();
			return;
		}else if(idVoce==SUGGERISCIAZIONE){
			suggerisciAzioneCorrettiva();
			return;
		}else if(idVoce==PLANIMETRIA){
			
			SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			String ip=preferences.getString("ip", "server.example");
			String port=preferences.getString("porta", "443");
			if(port.trim().equals("443")){ prot = "https";}
			OpenFileHtml.openPdf(
					new String(prot+"://"+ip+":"+port+"/ByronWeb/stampe/stampa_planimetria_settore_anon.seam?settoreId="+settore.getId())
					,this);
			return;
		}else if(idVoce==NAVIGA){
			go();
			return;
		}
				
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.elimina_azione);
		builder.setMessage(R.string.elimina_azione_txt);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(idVoce){
				// Deletes only the checked rows, using the record id stored as each checkbox id,
				// then redraws.
				case ELIMINAAZIONE:
					for(int i=0;i<manutenzioniList.getChildCount();i++){
						CheckBox c=(CheckBox)manutenzioniList.getChildAt(i); 
						if(!c.isChecked()) continue;
						dbManutenzioni.deleteByManutenzioneId(new Long(c.getId()));
					}
					onResume();
					break;
					
				case ELIMINADOT:
					// Deletes every listed record of this visit whatever its check state, then the
					// photo and the placement, and closes the screen.
					for(int i=0;i<manutenzioniList.getChildCount();i++){
						CheckBox c=(CheckBox)manutenzioniList.getChildAt(i); 
						dbManutenzioni.deleteByManutenzioneId(new Long(c.getId()));
					}
					
					{
						File filesDir = getApplicationContext().getFilesDir();
						File cartellaByron = new File(filesDir, "Byron");
						cartellaByron.mkdirs();
						File f = new File(cartellaByron,dotazione.getId()+"-"+visitaId+".jpg");
						f.delete();
						foto.setVisibility(View.GONE);
						if(bottoneFoto != null) bottoneFoto.setVisible(false);
					}
					
					dbDotazioneBeneClienteSito.deleteByDotazioneId(dotazione.getId());
					finish();
					break;
					
				case ELIMINAFOTO:
					{
						File filesDir = getApplicationContext().getFilesDir();
						File cartellaByron = new File(filesDir, "Byron");
						cartellaByron.mkdirs();
						File f = new File(cartellaByron,dotazione.getId()+"-"+visitaId+".jpg");
						f.delete();
						foto.setVisibility(View.GONE);
						if(bottoneFoto != null) bottoneFoto.setVisible(false);
					}
					
					onResume();
				}
			}
		});
		builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) { }
		});
		builder.show();
		
	}


	/**
	 * Needs a network. It takes the text of the last checked row, since each checked row
	 * overwrites the previous one, strips the monitoring prefix, cleans and URL-encodes it, and
	 * opens the corrective-action REST resource for the current sector as plain text. Any
	 * exception is printed and nothing opens.
	 */
	private void suggerisciAzioneCorrettiva() {
		try {
			final ConnectivityManager conMgr =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
				apriBox("Connessione a internet richiesta");
				return;
			}
					
			SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			String ip=preferences.getString("ip", "server.example");
			String port=preferences.getString("porta", "443");
			if(port.trim().equals("443")){ prot = "https";}
			// Port 80 is replaced by 443, and this request goes out as https with it.
			if(port.equals("80")){
				port = "443";
			}
			
			// Controllo se è il server predefinito
			String address = ip.equals("server.example") || port.equals("443") ? "https://"+ip : prot+"://"+ip;
						
			String pulito="";
					
			for(int i=0;i<manutenzioniList.getChildCount();i++){
				CheckBox c1=(CheckBox)manutenzioniList.getChildAt(i);
				if(!c1.isChecked()) continue;
				pulito=c1.getText().toString().replace("Monitoraggio ", "");
				}
						
			// Stops with a message when no row is checked.
			if(pulito.equals("")) {
				apriBox("Nessun monitoraggio selezionato");
				return;
			}
			pulito = URLEncoder.encode(parserizzaOut(pulito),"UTF-8");
			address = address+":"+port+"/ByronWeb/seam/resource/rest/bene/azioneCorrettiva/"+settore.getId()+"/"+pulito;
			Log.e("DEBUG", address);
			OpenFileHtml.openTextPlain(address, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Removes characters that would break the URL path segment, then trims; "Soglia 10%" becomes
	 * "Soglia10", since spaces are removed too.
	 */
	private String parserizzaOut(String upload) {
		 upload=upload.replaceAll("%", "");
	     upload=upload.replaceAll("=", "");
	     upload=upload.replaceAll("&", "");
	     upload=upload.replaceAll("/", "");
	     upload=upload.replaceAll(Pattern.quote("\\"), "");
	     upload=upload.replaceAll(Pattern.quote("$"), "");
	     upload=upload.replaceAll(" ", "");
	     upload=upload.replaceAll("  ", "");
	     upload=upload.replaceAll("   ", "");
	     upload=upload.replaceAll(Pattern.quote("?"), "");
	     upload = upload.trim();
	     return upload;
	}

	/**
	 * System menu path with the same entries as the custom menu, matched on the item id. Here the
	 * local history is shown only when it is non-null, without the created-on-device check. Every
	 * path returns the superclass result.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, final MenuItem item) {
		
		if(item.getItemId()==ULTIMA_VISITA){
			String storico = dotazione.getStorico();
			if(storico!=null){
        		storico=storico.replaceAll("#", "\n\n");
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setTitle("Storico Manutenzioni");
        		builder.setMessage(storico);
        		builder.setIcon(R.drawable.vistiaprecedente);
        		builder.setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int id) { }
        		});
        		builder.show();
        	
        	}else{
        		SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
				String ip=preferences.getString("ip", "server.example");
				String port=preferences.getString("porta", "443");
				if(port.trim().equals("443")){ prot = "https";}
				OpenFileHtml.openPdf(
						new String(prot+"://"+ip+":"+port+"/ByronWeb/stampe/stampa_storico_dotazione.seam?dotazioneId="+dotazione.getId())
						,this);
        	}
			onResume();
			return super.onMenuItemSelected(featureId, item);
		}else if(item.getItemId() == SUGGERISCIAZIONE){
			suggerisciAzioneCorrettiva();
			return super.onMenuItemSelected(featureId, item);
		}else if(item.getItemId()==PLANIMETRIA){
			
			SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			String ip=preferences.getString("ip", "server.example");
			String port=preferences.getString("porta", "443");
			if(port.trim().equals("443")){ prot = "https";}
			OpenFileHtml.openPdf(
					new String(prot+"://"+ip+":"+port+"/ByronWeb/stampe/stampa_planimetria_settore_anon.seam?settoreId="+settore.getId())
					,this);
			return super.onMenuItemSelected(featureId, item);
		}else if(item.getItemId()==NAVIGA){
			go();
			return super.onMenuItemSelected(featureId, item);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.elimina_azione);
		builder.setMessage(R.string.elimina_azione_txt);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The confirmed item is read again from the captured MenuItem; the cases match the
				// custom menu handler.
				switch(item.getItemId()){
				case ELIMINAAZIONE:
					for(int i=0;i<manutenzioniList.getChildCount();i++){
						CheckBox c=(CheckBox)manutenzioniList.getChildAt(i); 
						if(!c.isChecked()) continue;
						dbManutenzioni.deleteByManutenzioneId(new Long(c.getId()));
					}
					onResume();
					break;
					
				case ELIMINADOT:
					for(int i=0;i<manutenzioniList.getChildCount();i++){
						CheckBox c=(CheckBox)manutenzioniList.getChildAt(i); 
						dbManutenzioni.deleteByManutenzioneId(new Long(c.getId()));
					}
					
					for(int i=0;i<manutenzioniList.getChildCount();i++){
						File filesDir = getApplicationContext().getFilesDir();
						File cartellaByron = new File(filesDir, "Byron");
						cartellaByron.mkdirs();
						File f = new File(cartellaByron,dotazione.getId()+"-"+visitaId+".jpg");
						f.delete();
						foto.setVisibility(View.GONE);
						bottoneFoto.setVisible(false);
					}
					
					dbDotazioneBeneClienteSito.deleteByDotazioneId(dotazione.getId());
					finish();
					break;
					
				case ELIMINAFOTO:
					for(int i=0;i<manutenzioniList.getChildCount();i++){
						File filesDir = getApplicationContext().getFilesDir();
						File cartellaByron = new File(filesDir, "Byron");
						cartellaByron.mkdirs();
						File f = new File(cartellaByron,dotazione.getId()+"-"+visitaId+".jpg");
						f.delete();
						foto.setVisibility(View.GONE);
						bottoneFoto.setVisible(false);
					}
					
					onResume();
				}
			}
		});
		builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) { }
		});
		builder.show();
		return super.onMenuItemSelected(featureId, item);
	}
	
	
	/**
	 * Non-cancellable; "Yes" opens the system location settings and "No" only closes the dialog.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Il tuo gps non è attivo. Lo vuoi attivare?")
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog,final int id) {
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
	
	


	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	/**
	 * A null or zero latitude shows the "coordinates not assigned" alert; otherwise it starts
	 * turn-by-turn navigation to the stored point in the maps app named in the intent. When that
	 * app is missing the ActivityNotFoundException is swallowed and nothing happens.
	 */
	private void go() {

		try {
			Double lato = this.dotazione.getLat();
			Double lngo = this.dotazione.getLng();
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setMessage("Coordinate non assegnate. Assegnare le coordinate.").setCancelable(false)
					.setIcon(R.drawable.android).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});

			AlertDialog alert = alt_bld.create();

			if ("".equals(lato) || lato == null || lato == 0) {

				alert.show();
			} else {
				String uri = "google.navigation:q=" + lato + "," + lngo;
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(uri));
				intent.setPackage("com.google.android.apps.maps");
				startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {

		}
	}

	/**
	 * Starts the camera in scan mode for this placement and visit without waiting for a result.
	 */
	public void byronScanner() {
		Intent intent = new Intent(AttrezzatureHomeActivity.this, CameraActivity.class);
		intent.putExtra("idDotazione", dotazione.getId()); 
		intent.putExtra("idVisita", visitaId); 
		intent.putExtra("byronscan", "ok");
		startActivity(intent);
	}


	public Button getModificaAttrezzatura() {
		return modificaAttrezzatura;
	}


	public void setModificaAttrezzatura(Button modificaAttrezzatura) {
		this.modificaAttrezzatura = modificaAttrezzatura;
	}

	
	/**
	 * Shows the message with a close button, then calls onResume to redraw the list; that also
	 * turns NFC foreground dispatch on again.
	 */
	@Override
	public void apriBox(String txt) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle("Azione Correttiva");
		alt_bld.setIcon(R.drawable.info);
		alt_bld.setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) { }
		});
		alt_bld.setMessage(txt);

		alt_bld.show();
		onResume();
	}




	/**
	 * Lets BoxFromThread callers reach this activity.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}

}
