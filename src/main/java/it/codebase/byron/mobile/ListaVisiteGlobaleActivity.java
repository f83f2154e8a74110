/*
 * Shows the visits stored in the local database for the day chosen on a date picker, one check box
 * per visit, and runs menu actions on the checked boxes. Each check box uses the visit id as its
 * view id, so every action walks the children of listaVisite and reloads the checked visits from
 * DbVisite by that id. The action then updates or deletes them, opens a server print URL, calls a
 * REST endpoint on a worker thread, or starts another activity. Both onResume and the date
 * listener call searchVisite to rebuild the list, and the field visita carries the last selected
 * visit between steps.
 */
package it.codebase.byron.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DbProofing;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.database.OpenHelper;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.CustomMenuEntry;
import it.codebase.byron.mobile.entity.MisureRatProofing;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.util.ActivityMtt;
import it.codebase.byron.mobile.util.CustomMenuAdapter;
import it.codebase.byron.mobile.util.OpenFileHtml;
import it.codebase.byron.mobile.util.PermessiUtil;
import it.codebase.byron.mobile.util.UtilsVisita;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class ListaVisiteGlobaleActivity extends ActivityMtt implements IconContextMenu.IconContextMenuOnClickListener {

    /**
     * Request code for the UpdateActivity launch in trasmetti; it is separate from the menu ids
     * below, even though ELIMINA shares its value.
     */
    private static final int ACTIVITY_TRASMETTI = 5;
    
    /**
     * Menu entry ids. Both onMenuItemSelected overloads compare the chosen id against each of
     * these with intValue, so the values must stay distinct for one entry to trigger one action.
     */
    private static final Integer ELIMINA_VISITE = 1;
	private static final Integer CHIUDI_VISITA = 2;
	private static final Integer STAMPA_R_VISITA = 3;
	private static final Integer MODIFICA_VISITA = 4;
	private static final Integer ELIMINA = 5;
	private static final Integer RITRASMETTI = 6;
	private static final Integer STAMPA_RAPPORTO_VISITA = 7;
	private static final Integer QUESTIONARIO = 8;
	private static final Integer CRITICITA = 9;
	private static final Integer INVIA_CONFERMA = 10;
	private static final Integer DDT_RIFIUTI = 11;
	
	// dichiarazione variabili
    private LinearLayout listaVisite;
    /**
     * The day whose visits are listed; searchVisite and ddtRifiuti both read their date from it.
     */
    private DatePicker datePicker;
	/**
	 * Confirmation shown by the ELIMINA entry; only its yes button calls elimina.
	 */
	private AlertDialog deleteAlert;
	/**
	 * Visit helper, created in onCreate and used by every action and by searchVisite.
	 */
	private DbVisite dbVisite;
	/**
	 * Site helper, used only to list all sites when old visits are purged.
	 */
	private DbSiti dbSiti;
	/**
	 * Proofing helper, recreated on each isThereNonConformita call.
	 */
	private DbProofing dbProofing;

	/**
	 * The "MyPrefsFile" preferences, holding username, server ip and port, lastUpdate and
	 * disattivaAvvisi.
	 */
	private SharedPreferences pref;
	
	/**
	 * Day/month/year format with Italian locale; getDescrizione uses it to show the closing date,
	 * which drops the time of day.
	 */
	DateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
	/**
	 * Proofing measures of the site most recently checked by isThereNonConformita, overwritten for
	 * each listed visit.
	 */
	LinkedList<MisureRatProofing> misure;
	
	
	// visita selezionata
	Visita visita;
	
	// visite sbloccate con il codice di sblocco
	Map<Long,Boolean> visiteSbloccate = new HashMap<Long,Boolean>();
	
	/**
	 * Handler created during activity construction, so it runs on that thread's looper; the worker
	 * thread in inviaConferma sends its result here to show a toast.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is either the server response text or an error string; concatenating with ""
			// turns a null obj into the text "null" instead of failing.
			Toast.makeText(ListaVisiteGlobaleActivity.this, ""+msg.obj, Toast.LENGTH_LONG).show();
		}
		
	};
	
	// protocollo usato per le chiamate al server
	String prot = "http";	
	
    
	/**
	 * Builds the delete dialog, loads the layout, then points the database at the current user
	 * before any helper is created; the list itself is filled later by onResume.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        // alla pressione del tasto elimina
    	//2.1 creo popup per chiedere se si desidera eliminare i dati presenti nella visita
		deleteAlert = new AlertDialog.Builder(this).create();
		// popup di informazioni: eliminare la visita?
		deleteAlert.setTitle(this.getResources().getString(R.string.crea_visita));
		// The dialog title reuses the crea_visita string, and the question comes from del_visita.
		deleteAlert.setMessage(this.getResources().getString(R.string.del_visita));
		// 2.2 pulsante SI
		deleteAlert.setButton(this.getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
			// alla pressione di SI
			public void onClick(DialogInterface dialog, int which) {
				//2.3 chiamo il metodo elimina()
				elimina();
			}
		});
		
		// 2.4 pulsante NO
		deleteAlert.setButton2( this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			// alla pressione di NO
			public void onClick(DialogInterface dialog, int which) {
				// NO only closes the dialog, so nothing is deleted.
				return;
			}
		});
        
		// super.onCreate runs after the dialog is built, because the dialog only needs this
		// activity as its context.
		super.onCreate(savedInstanceState);
        // setContentView must come before the findViewById calls below, or they return nothing.
        setContentView(R.layout.lista_visite_globale);
        
        // accedo al database
        pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // The database name is the saved username in lower case. It is set before DbVisite and
        // DbSiti are constructed below.
        OpenHelper.setDatabeseName(pref.getString("username", "").toLowerCase());
        // Both helpers are created here, after the database name has been set.
        dbVisite = new DbVisite(this);
        dbSiti = new DbSiti(this);
        // The picker's date drives every search; searchVisite reads day, month and year from it.
        datePicker = (DatePicker)findViewById(R.id.datePicker1);
        // recupero dalla variabile c l'ora del dispositivo ("oggi")
        Calendar c = Calendar.getInstance();

        // The picker starts on today's date, and MyOnDateChangedListener reloads the list each
        // time the user picks another day.
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), new MyOnDateChangedListener());

        // diamo un nome alla textview
        TextView intest = (TextView)findViewById(R.id.intest);
        // The header image button and the title text both open the same custom options menu.
        final ImageButton imageButton = (ImageButton)findViewById(R.id.imageMenuRosko);

        
        // Opening the options menu runs onCreateOptionsMenu, which builds the custom dialog menu.
        imageButton.setOnClickListener(new View.OnClickListener() {			
            @Override
            public void onClick(View v) {
            	openOptionsMenu();
            }
        });
        
        // A tap on the header text works the same as the image button.
        intest.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
            	openOptionsMenu();
            }
        });
        
        // Container of the visit check boxes. Every action casts each child to CheckBox, so
        // searchVisite must add nothing else to it.
        listaVisite = (LinearLayout)findViewById(R.id.listaVisite);
        
    }


	// 1- ALLA PRESSIONE DEL TASTO RITRASMETTI
	protected void ritrasmetti() {
		// Records whether any visit was reset, so the upload starts only when at least one box was
		// checked.
		boolean trasmissioneRichiesta = false;
		// Each checked visit is reloaded by its id.
		for (int i=0; i<listaVisite.getChildCount(); i++) {
			CheckBox cb = (CheckBox) listaVisite.getChildAt(i);
			if (cb.isChecked()) {
				Visita v = dbVisite.selectById((long) cb.getId());
				// Clearing trasmesso marks the visit as pending upload again, and insert writes
				// the change back.
				v.setTrasmesso(null);
				dbVisite.insert(v);
				trasmissioneRichiesta = true;		
			}
		}
		// Redraws the container before the list is rebuilt.
		listaVisite.invalidate();
		// onResume rebuilds the list with new, unchecked boxes that show the red pending colour.
		onResume();
		// chiamate 
		if (trasmissioneRichiesta) {
			// Closes open visits and starts the upload, asking first unless warnings are off.
			trasmetti();
		}
	}
	
    // dopo che la comunicazione dati è stata confermata
	private void trasmetti() {
		// Before uploading, every visit still open is fetched. If warnings are disabled or none is
		// open, the open ones are closed and sent without asking.
		final AlertDialog alert = new AlertDialog.Builder(this).create();
		// titolo
		alert.setTitle(this.getResources().getString(R.string.trasmetti_visita));
		// struttura messaggio di allerta
		final LinkedList<Visita> list = dbVisite.selectNonChiuse();
		// se gli avvisi sono disattivati o non ci sono visite non chiuse, chiudo e trasmetto senza chiedere
		if (pref.getBoolean("disattivaAvvisi", false) || list.size() <= 0) {
			
			// With an empty list this loop does nothing. With warnings off, it closes each open
			// visit through chiudiVisitaManutenzione and marks it pending.
			for (Visita v : list) {
				v.chiudiVisitaManutenzione();
				v.setTrasmesso(null);
				dbVisite.insert(v);
			}
			// pubblica i risultati
			Intent i = new Intent(this, UpdateActivity.class);
			i.putExtra("trasmetti", true);
			// Unlike the yes button below, this path does not pass lastUpdate to UpdateActivity.
			startActivityForResult(i, ACTIVITY_TRASMETTI);
			return;
			
		}
		
		// messagio di allerta - visita non chiusa
		String message = "";
		// singola vs plurale
		if (list.size() == 1) {
			// One open visit uses the singular text; several use alert_visita_nn_chiusa1, which
			// gets the count, e.g. 3.
			message += this.getResources().getString(R.string.alert_visita_nn_chiusa)+"\n";
		} else {
			message += this.getResources().getString(R.string.alert_visita_nn_chiusa1, list.size())+"\n";
		}
		
		
		// Only the first open visit's client and site are named, even when several are open. The
		// list cannot be empty here, because the empty case already returned.
		message += this.getResources().getString(R.string.cliente) +" "+ list.get(0).getClienteFornitore().getRagione_sociale()+" "+ this.getResources().getString(R.string.sito) +" "+ list.get(0).getSito().getDescrizione() +"\n"+ this.getResources().getString(R.string.alert_visita_nn_chiusa3);
		// The message holds the singular or plural warning, the first client and site, and the
		// closing alert_visita_nn_chiusa3 text.
		alert.setMessage(message);
		 
		// pulsante SI:
		alert.setButton(DialogInterface.BUTTON_POSITIVE,this.getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Open visits are read again when the user confirms, so the ones closed are those
				// open at that moment.
				final List<Visita> list = dbVisite.selectNonChiuse();
				for (Visita v : list) {
					v.chiudiVisitaManutenzione();
					v.setTrasmesso(null);
					dbVisite.insert(v);
				}
				// Last update time from preferences, or -1 when none was saved; it is forwarded to
				// UpdateActivity.
				Long dateFrom = pref.getLong("lastUpdate", -1L);
				Intent i = new Intent(ListaVisiteGlobaleActivity.this, UpdateActivity.class);
				i.putExtra("trasmetti", true);
				i.putExtra("lastUpdate", dateFrom);
				startActivityForResult(i, ACTIVITY_TRASMETTI);
			}
		});
		
		// pulsante NO:
		alert.setButton(AlertDialog.BUTTON_NEGATIVE,this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Closes the dialog without closing or sending any visit.
				return;
			}
		});
		// mostro il popup
		alert.show();
	}
	
	// 3- ALLA PRESSIONE DEL TASTO MODIFICA
	protected void modifica() {
		// Counts the checked boxes, because only exactly one visit can be edited. visita ends up
		// holding the last checked one.
		int n = 0;
		// conto quante check box sono selezionate
		for (int i=0; i<listaVisite.getChildCount(); i++) {
			CheckBox cb = (CheckBox) listaVisite.getChildAt(i);
			if (cb.isChecked()) {
				n++;
				visita = dbVisite.selectById((long) cb.getId());
				// Each checked visit is written back exactly as it was loaded.
				dbVisite.insert(visita);
			}
		}
		// With nothing checked, the user is asked to select a visit.
		if (n==0) {
			int time = Toast.LENGTH_LONG;
			CharSequence text = getResources().getString(R.string.selezionaunavisita);
			Toast.makeText(this, text, time).show();
		} else if (n>1) {
			int time = Toast.LENGTH_LONG;
			CharSequence text = getResources().getString(R.string.selezionasolounavisita);
			Toast.makeText(this, text, time).show();
		} else {
			int i = 0;
			// Opens the single checked visit held in visita, going through the unlock check in
			// onInit.
			onInit(i);			
		}
	}

	// 1- ALLA PRESSIONE DEL TASTO "CHIUDI VISITA"
	protected void chiudi() {
		
		// Closes each checked visit by storing how long it lasted.
		for (int i=0; i<listaVisite.getChildCount(); i++) {
			
			// getChildAt: le checkbox presenti nell'activity
			CheckBox cb =(CheckBox) listaVisite.getChildAt(i);
			
			// 2.1 se cliccato da l'id a visita.selectById
			if (cb.isChecked()) {

				// CREO UN OGGETTO VISITA (Eseguita oppure da eseguire)
				Visita v = dbVisite.selectById((long) cb.getId());
				// data e ora di inizio lavoro
				Date d = v.getData();
				// 2.2 determino la durata della visita
				Date dataFine = new Date();
				// Milliseconds from the visit start to now, e.g. start at 09:00 and now 10:30
				// gives 5,400,000 ms.
				long diff = dataFine.getTime() - d.getTime();
				// Only open visits, with a null duration, are changed, so closing an already
				// closed visit keeps its first duration.
				if (v.getDurata_in_minuti() == null) {
					// 2.3 passo da millisecondi a minuti
					v.setDurata_in_minuti(""+diff/1000/60);
					// The duration is saved as text in whole minutes; integer division drops the
					// seconds, so 5,400,000 ms becomes "90".
					dbVisite.insert(v);	
				}
			}
			
		} // fine del for
			
			// aggiorno la lista
			listaVisite.invalidate();
			// richiamo onResume
			onResume();

	}
	
	
	// STAMPA DELLA VISITA CON I DATI DELLA VISITA
	protected void stampa() {
		// Picks the checked visit; if several are checked, the last one in list order wins.
		for (int i=0; i<listaVisite.getChildCount(); i++) {
			CheckBox cb = (CheckBox)listaVisite.getChildAt(i);
			if (cb.isChecked()) {
				visita = dbVisite.selectById((long) cb.getId());
			}
		}
		// Nothing is printed until a visit has been selected.
		if (visita == null) return;
		DBAzienda db = new DBAzienda(this);
		// The company id is needed by the report URL below.
		Azienda azienda = db.selectAzienda();
		// CONTROLLO se il durata in minuti non è settato allora esci subito
		if (visita.getDurata_in_minuti() == null) {
			return;
		}
		// CONTROLLO se il trasmesso è a null allora exit
		if (visita.getTrasmesso() == null) {
			return;
		}
		
		// Server address and port come from the same preferences file.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String ip = settings.getString("ip", "server.example");
		String porta = settings.getString("porta", "443");
		// Port 443 switches the shared prot field to https for this and later calls.
		if (porta.trim().equals("443")) prot = "https";
		String url = prot+"://"+ip+":"+porta+"/ByronWeb/stampe/stampa_visita_da_mobile.seam?vData="+visita.getData().getTime()+"&cicId="+visita.getClienteFornitore().getId()+"&aId="+azienda.getId()+"&sId="+visita.getSito().getId();
		
		// The built URL is passed to OpenFileHtml.openPdf with this activity as context.
		OpenFileHtml.openPdf(new String(url),this);
	}
	
	
	// stampa criticita del sito
	protected void stampaCriticita() {
		// The site report needs only the site id, so this method has no closed or transmitted
		// checks, unlike stampa.
		for (int i=0; i<listaVisite.getChildCount(); i++) {
			CheckBox cb = (CheckBox)listaVisite.getChildAt(i);
			if (cb.isChecked()) {
				visita = dbVisite.selectById((long) cb.getId());
			}
		}
		if (visita == null) return;
		
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String ip = settings.getString("ip", "server.example");
		String porta = settings.getString("porta", "443");
		// Same https switch as in stampa.
		if (porta.trim().equals("443")) prot = "https";
		// stampa_criticita_per_sito
		String url = prot+"://"+ip+":"+porta+"/ByronWeb/stampe/stampa_criticita_per_sito.seam?sId="+visita.getSito().getId();
		
		OpenFileHtml.openPdf(new String(url),this);
	}
	
	
	// stampa della visita con il Rapporto Visita dell'azienda
	protected void stampaRapporto() {
		// Same selection, closed and transmitted checks as stampa; only the server page differs
		// (stampa_rapporto_compilato).
		for (int i=0; i<listaVisite.getChildCount(); i++) {
			CheckBox cb = (CheckBox)listaVisite.getChildAt(i);
			if (cb.isChecked()) {
				visita = dbVisite.selectById((long) cb.getId());
			}
		}
		if (visita == null) return;
		DBAzienda db = new DBAzienda(this);
		Azienda azienda = db.selectAzienda();
		// CONTROLLO se il durata in minuti non è settato allora esci subito
		if (visita.getDurata_in_minuti() == null) {
			return;
		}
		// CONTROLLO se il trasmesso è a null allora exit
		if (visita.getTrasmesso() == null) {
			return;
		}
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String ip = settings.getString("ip", "server.example");
		String porta = settings.getString("porta", "443");
		// Same https switch as in stampa.
		if (porta.trim().equals("443")) prot = "https";
		// Same parameters as stampa: visit start in ms, client, company and site ids.
		String url = prot+"://"+ip+":"+porta+"/ByronWeb/stampe/stampa_rapporto_compilato.seam?vData="+visita.getData().getTime()+"&cicId="+visita.getClienteFornitore().getId()+"&aId="+azienda.getId()+"&sId="+visita.getSito().getId();
		
		OpenFileHtml.openPdf(new String(url),this);
	}
	
	
	// elimina le visite selezionate dal database locale
	protected void elimina() {
		// Deletes every checked visit with no further prompt; in this class it is reached only
		// from the yes button of deleteAlert.
		for (int i=0; i<listaVisite.getChildCount(); i++) {
			CheckBox cb = (CheckBox) listaVisite.getChildAt(i);
			if (cb.isChecked()) {
				dbVisite.deleteVisita((long) cb.getId());
			}
		}
		listaVisite.invalidate();
		// Rebuilds the list so the deleted visits disappear.
		onResume();
		
	}
	
	/**
	 * The list reloads each time the activity comes to the front, including after VistaActivity or
	 * UpdateActivity return, so their changes show up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// cerco le visite disponibili
		searchVisite();
	}


	// cerco le visite disponibili
	private void searchVisite() {
		// Rebuilds the list from scratch, so the checked state is not kept.
		listaVisite.removeAllViews();
		// per selezionare il giorno
		int day = datePicker.getDayOfMonth();
		// DatePicker months are zero-based, as GregorianCalendar expects, e.g. March is 2.
		int month = datePicker.getMonth();
		int year = datePicker.getYear();
	// RECUPERO E CREO UN NUOVO OGGETTO CALENDARIO
		GregorianCalendar c = new GregorianCalendar(year, month, day);
	// visite del giorno selezionato
		LinkedList<Visita> list = dbVisite.selectByData(c.getTime());
		// The container is cleared again before the new boxes are added.
		listaVisite.removeAllViews();
		// Row index, used only for the alternating background.
		int i = 0;
		for (Visita v : list) {
			CheckBox cb = new CheckBox(this);
			// The view id is the visit id narrowed to int. Actions read it back with (long)
			// cb.getId(), so visit ids must fit in an int to map back.
			cb.setId(v.getId().intValue());
			cb.setText(getDescrizione(v));
			listaVisite.addView(cb);
			// Colour checks run in order and later ones override earlier ones, so red (not
			// transmitted) beats blue (closed) and green (open); e.g. a closed but unsent visit
			// shows red.
			cb.setTextColor(Color.parseColor("#5f5f5f"));
			// se "durata in minuti" è valorizzato è una visita chiusa
			if (v.getDurata_in_minuti() != null) {
				cb.setTextColor(getResources().getColor(R.color.dark_blue));						
			}
			if (v.getDurata_in_minuti() == null) {
				cb.setTextColor(getResources().getColor(R.color.dark_green));						
			}
			if (v.getTrasmesso() == null) {
				cb.setTextColor(getResources().getColor(R.color.dark_red));
			}
			// Even rows get the shaded stripe and odd rows white.
			if (i%2==0) {
				cb.setBackgroundColor(Color.parseColor("#ebebeb"));
			} else {
				cb.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			i++;
			// uno sfondo per le non conformità
			if (isThereNonConformita(v)) {
				cb.setBackgroundColor(getResources().getColor(R.color.light_yellow));				
			}
		}

		// Redraws the container after all boxes are added.
		listaVisite.invalidate();
		// Debug log of how many visits were found and the day searched.
		Log.d("pos2", "trovate visite: "+list.size()+" data: "+c.getTime());
	}

	/**
	 * True when the visit's site has at least one proofing measure; a null or empty result counts
	 * as none. It creates a new DbProofing per call and leaves the result in misure.
	 */
	public Boolean isThereNonConformita(Visita v) {
		dbProofing = new DbProofing(this);
		misure = dbProofing.selectBySitoId(v.getSito().getId());
		if (misure !=null && misure.size()>0)
			return true;
		else
			return false;
	}	
	
	// descrizione per ogni visita che abbiamo
	private CharSequence getDescrizione(Visita v) {
		// Defaults to 0 minutes; a null or non-numeric duration makes parseInt throw, and the
		// exception is swallowed.
		Integer min = 0;
		try {
			min = Integer.parseInt(v.getDurata_in_minuti());
		} catch (Exception e) {}
		Date d = v.getData();
		GregorianCalendar start = new GregorianCalendar();
		start.setTime(d);
		// Closing moment = start + duration, but df prints only the date, e.g. start 23:30 plus 45
		// minutes shows the next day's date.
		start.add(GregorianCalendar.MINUTE, min);
		// Every description starts with a newline. Closed visits add a second line with the
		// closing date and the duration in minutes; open visits show only client and site.
		return "\n"+v.getClienteFornitore().getRagione_sociale()+" - "+v.getSito().getDescrizione()+(v.getDurata_in_minuti()!=null?"\n"+getResources().getString(R.string.chiusa)+": "+df.format(start.getTime())+" - "+v.getDurata_in_minuti()+" Min.":"");
	}

	
	// apre la visita selezionata, chiedendo il codice di sblocco se la visita è bloccata
	public void onInit(int what) {
	
	// CONTROLLI DI BLOCCO
		if (visiteSbloccate.get(visita.getId()) != null && visiteSbloccate.get(visita.getId())  ) {
			
			// If the visit was unlocked earlier with a code, it is marked pending, saved and
			// opened. If it is locked, UtilsVisita asks for the code and records the unlock in
			// visiteSbloccate.
			visita.setTrasmesso(null);
			dbVisite.insert(visita);
			// Without location permission the method stops here, after the visit has already been
			// saved as pending.
			if (!PermessiUtil.permessiPosizioneConcessi(this))
				return;
			// VistaActivity receives the client id, site id and visit id, with request code 1.
			Intent i = new Intent(this,VistaActivity.class);
			i.putExtra("selezionato", visita.getClienteFornitore().getId());
			i.putExtra("sitoId", visita.getSito().getId());
			i.putExtra("visitaId", visita.getId());
			startActivityForResult(i,1);
			
		} else if (UtilsVisita.controlloBlocco(visita, this)) {
			
			// APRO UN DIALOG CHE MI CHIEDE IL CODICE
			
			UtilsVisita.apriDialogCodiceSblocco(visita, this,visiteSbloccate);
			
		} else {
			
			// Visit not locked: same steps as the unlocked branch, resetting trasmesso, saving,
			// checking permission and opening VistaActivity.
			visita.setTrasmesso(null);
			dbVisite.insert(visita);
			if (!PermessiUtil.permessiPosizioneConcessi(this))
				return;
			Intent i = new Intent(this,VistaActivity.class);
			i.putExtra("selezionato", visita.getClienteFornitore().getId());
			i.putExtra("sitoId", visita.getSito().getId());
			i.putExtra("visitaId", visita.getId());
			startActivityForResult(i,1);
			
		}

	}
		


	/**
	 * Opens the questionnaire for the last checked visit, but only if it has already been
	 * transmitted; no result is expected back.
	 */
	public void creaQuestionario() {
		for (int i=0; i<listaVisite.getChildCount(); i++) {
			CheckBox cb = (CheckBox) listaVisite.getChildAt(i);
			if (cb.isChecked()) {
				visita = dbVisite.selectById((long) cb.getId());
				// Console trace of the selected visit id and its check box id.
				System.out.println(" cazzzu "+visita.getId() +" --cb "+cb.getId());
			}
		}
		// Nothing opens until a visit has been selected.
		if (visita == null) return;
		
		// A visit still pending upload gets a "Visita non trasmessa" toast instead of the
		// questionnaire.
		if (visita.getTrasmesso() == null) {
			int time = Toast.LENGTH_LONG;
			CharSequence text = "Visita non trasmessa";
			Toast.makeText(this, text, time).show();
			return;
		}
		
		// CreaQuestionario receives only the visit id.
		Intent i = new Intent(this,CreaQuestionario.class);
		
		System.out.println(" cazzzu "+visita.getId());
		i.putExtra("visitaId", visita.getId());
		startActivity(i);
	}
	
	
	// ricarica le visite al cambio di data nel calendario
	private class MyOnDateChangedListener implements DatePicker.OnDateChangedListener {

		/**
		 * Each date change rebuilds the list for the new day.
		 */
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			searchVisite();
		}
		
	}

	@Override
	public void onClick(int itemId) {
	
	}
	

    /**
     * Colours the whole menu title white by spanning from 0 to its length.
     */
    private void aggiustaMenuItem(MenuItem m) {
    	SpannableString s = new SpannableString(m.getTitle());
    	s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
    	m.setTitle(s);
	}
	

    /**
     * Builds a custom dialog menu instead of a standard Android menu. Entries appear in insertion
     * order, and the waste DDT entry appears only for enabled companies.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // ### Creo il menu
        View menu_layout = creaDialog(R.layout.menu_custom_mtt);

        // ### recupero dal db l'azienda per capire quali voci di menu creare.
        DBAzienda dbAzienda = new DBAzienda(this);
        // The company record decides whether the optional waste entry is added.
        Azienda azienda = dbAzienda.selectAzienda();

        // ### Creo le voci di menu e le insero in un listone chiamato listaMenu
        final List<CustomMenuEntry> listaMenu = new ArrayList<CustomMenuEntry>();

        String titolo = getResources().getString(R.string.ritresmetti);
        Integer icona = R.drawable.uploadblurosko;
        // CustomMenuEntry gets the id, title and icon; the last two arguments are null for every
        // entry here.
        listaMenu.add(new CustomMenuEntry(RITRASMETTI, titolo, icona, null, null));

        titolo = getResources().getString(R.string.modifica);
        icona = R.drawable.editvisita;
        listaMenu.add(new CustomMenuEntry(MODIFICA_VISITA, titolo, icona, null, null));

        titolo = getResources().getString(R.string.chiudi);
        icona = R.drawable.stopvisita;
        listaMenu.add(new CustomMenuEntry(CHIUDI_VISITA, titolo, icona, null, null));

        icona = R.drawable.busta;
        // This entry's title is fixed text, not a resource.
        listaMenu.add(new CustomMenuEntry(INVIA_CONFERMA, "Invia Conferma", icona, null, null));

        titolo = getResources().getString(R.string.elimina_visite_precedenti);
        icona = R.drawable.del;
        listaMenu.add(new CustomMenuEntry(ELIMINA_VISITE, titolo, icona, null, null));

        titolo = getResources().getString(R.string.stampa);
        icona = R.drawable.stampar;
        listaMenu.add(new CustomMenuEntry(STAMPA_R_VISITA, titolo, icona, null, null));

        titolo = getResources().getString(R.string.stampa) + " " + getResources().getString(R.string.rapporto);
        icona = R.drawable.print;
        listaMenu.add(new CustomMenuEntry(STAMPA_RAPPORTO_VISITA, titolo, icona, null, null));
        // The non-conformity entry reuses the print icon set just above.
        String nonConf = "Non Conformità";
        // Prints the site's non-conformity report through stampaCriticita.
        listaMenu.add(new CustomMenuEntry(CRITICITA, nonConf, icona, null, null));

        titolo = "Questionario";
        icona = R.drawable.dialog;
        listaMenu.add(new CustomMenuEntry(QUESTIONARIO, titolo, icona, null, null));

        titolo = getResources().getString(R.string.elimina);
        icona = R.drawable.deleteblurosko;
        listaMenu.add(new CustomMenuEntry(ELIMINA, titolo, icona, null, null));


        // A null flag, or any value other than 1, hides the DDT entry.
        if(azienda.getGeneraFormularioRifiuti()!=null && azienda.getGeneraFormularioRifiuti().intValue()==1){
            titolo = getResources().getString(R.string.ddt_rifiuti);
            icona = R.drawable.trash_icon;
            listaMenu.add(new CustomMenuEntry(DDT_RIFIUTI, titolo, icona, null, null));
        }

        //## CREO IL CUSTOM ADAPTER E PASSO LISTA MENU E ALTRI VALORI
        CustomMenuAdapter menu_adapter = new CustomMenuAdapter(this, R.layout.menu_custom_mtt, listaMenu);

        //## recupero la lista del menu
        getLayoutInflater();
        // The list view lives inside the inflated custom menu layout.
        ListView custom_list_view_menu = (ListView) menu_layout.findViewById(R.id.menu_custom_list_view);

        //## imposto il custom adapter alla lista dei menu voci
        custom_list_view_menu.setAdapter(menu_adapter);

        // ### IMPOSTO L'ONTOUCH LISTINERE AI ITEM DEL MENU
        custom_list_view_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The clicked row's position indexes listaMenu directly, because the adapter was built
            // from that same list.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // ## effettuo l'azione scelta
                onMenuItemSelected(listaMenu.get(position));

                // ## rimuovo la finestra
                getAlertDialogMenu().dismiss();
            }
        });

        //## imposto il builder
        setAlertDialogMenu(getMenuDialogBuilder().create());

        // Returning true lets the framework treat the menu as created.
        return true;
    }

	
	 /**
	  * Runs the action for a custom menu entry. The checks are independent ifs, and the ids are
	  * distinct, so at most one action runs per entry.
	  */
	 public void onMenuItemSelected(CustomMenuEntry mi) {

        // The entry id is a Long, so every comparison below uses intValue.
        final Long selected = mi.getIdVoce();
	    	// Purges old visits: for each site, after confirmation, everything past the first two
	    	// visits returned by selectLastBySito is deleted.
	    	if(selected.intValue() == ELIMINA_VISITE.intValue()) {
	    		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setTitle(R.string.elimina_visite_precedenti);
	            builder.setMessage(R.string.elimina_visite_precedenti_txt);
	            builder.setIcon(android.R.drawable.ic_dialog_alert);
	            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    			
	    			public void onClick(DialogInterface dialog, int which) {
	    				List<Sito> siti = dbSiti.selectAll();
	    				for (Sito sito : siti) {
	    					LinkedList<Visita> visiteSuSito = dbVisite.selectLastBySito(sito.getId());
	    					// Example: a site with 5 returned visits loses those at indexes 2, 3
	    					// and 4; sites with 2 or fewer are untouched.
	    					if(visiteSuSito.size()>2) {
	    						for (int i=2;i!=visiteSuSito.size(); i++) {
	    							Visita v = visiteSuSito.get(i);
	    							dbVisite.deleteVisita(v.getId());
	    						}
	    					}
						}
	    				// After the purge, the user is told and the list is reloaded.
	    				Toast.makeText(ListaVisiteGlobaleActivity.this, R.string.visite_eliminate, Toast.LENGTH_LONG).show();
	    				searchVisite();
	    			}
	    		});
	            // Annulla only closes the dialog.
	            builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
	    			
	    			public void onClick(DialogInterface dialog, int which) {
	    			}
	    		});
	    		builder.show();
	    		// This runs right after the dialog is shown, before the user answers; OK reloads
	    		// the list again through searchVisite.
	    		onResume();
			}
		
        	
        	// Shows the confirmation; deletion happens only on its yes button.
        	if ( selected.intValue() == ELIMINA.intValue() )    
            {
            	deleteAlert.show();
            }
            
    		if ( selected.intValue() == CHIUDI_VISITA.intValue() )    //2
            {
            	chiudi();
            }
            
            if ( selected.intValue() == STAMPA_R_VISITA.intValue() )
            {
            	stampa();
            }
            
            if ( selected.intValue() == MODIFICA_VISITA.intValue() )
            {
            	modifica();
            }
            
            if ( selected.intValue() == RITRASMETTI.intValue() )
            {
                ritrasmetti();
            }
            
            if ( selected.intValue() == STAMPA_RAPPORTO_VISITA.intValue() )
            {
            	stampaRapporto();
            }

    		if ( selected.intValue() == CRITICITA.intValue() )
            {
    			stampaCriticita();
            }
    		
    		if ( selected.intValue() == QUESTIONARIO.intValue() )
            {
    			creaQuestionario();
            }
    		if ( selected.intValue() == INVIA_CONFERMA.intValue() )
            {
    			inviaConferma();
            }

            // Reachable only when the DDT entry was added in onCreateOptionsMenu.
            if(selected.intValue() == DDT_RIFIUTI.intValue()) {
                ddtRifiuti();
            }

	 }


    private void ddtRifiuti() {
        // Builds the picked day at midnight and sends it in milliseconds, together with the saved
        // username.
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();
        GregorianCalendar c = new GregorianCalendar(year, month, day);
        Long ddtData = c.getTimeInMillis();
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        String dip = settings.getString("username", "");
        String ip = settings.getString("ip", "server.example");
        String porta = settings.getString("porta", "443");
        // Here the port is compared without trim, unlike the other URL builders.
        if (porta.equals("443")) prot = "https";
        String url = prot + "://" + ip + ":" + porta + "/ByronWeb/stampe/stampa_ddt_rif_out.seam?" +
                "dipMob=" + dip + "&dataMob=" + ddtData;

        // Logs the full URL at error level.
        Log.e("DEBUG",url);

        // The PDF is opened only with a network available; otherwise a toast asks for a
        // connection.
        if(isOnline())
            OpenFileHtml.openPdf(url,this);
        else{
            String textTosast="Richiesta connessione a internet";
            Toast.makeText(this,textTosast, Toast.LENGTH_LONG ).show();
        }

    }

    // gesture - selected menu item
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	// Same dispatch as the custom-entry overload, but for standard menu items, whose item ids
    	// are matched against the same constants.
    	if ( item.getItemId() == ELIMINA_VISITE.intValue() ) {
    		
    		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.elimina_visite_precedenti);
            builder.setMessage(R.string.elimina_visite_precedenti_txt);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			
    			public void onClick(DialogInterface dialog, int which) {
    				List<Sito> siti = dbSiti.selectAll();
    				for (Sito sito : siti) {
    					LinkedList<Visita> visiteSuSito = dbVisite.selectLastBySito(sito.getId());
    					if(visiteSuSito.size()>2) {
    						for (int i=2;i!=visiteSuSito.size(); i++) {
    							Visita v = visiteSuSito.get(i);
    							dbVisite.deleteVisita(v.getId());
    						}
    					}
					}
    				Toast.makeText(ListaVisiteGlobaleActivity.this, R.string.visite_eliminate, Toast.LENGTH_LONG).show();
    				searchVisite();
    			}
    		});
            builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
    			
    			public void onClick(DialogInterface dialog, int which) {
    			}
    		});
    		// As in the other overload, onResume runs before the user answers.
    		builder.show();
    		onResume();
		}
    	
    	if ( item.getItemId() == ELIMINA.intValue() )    
        {
        	deleteAlert.show();
        }
        
		if ( item.getItemId() == CHIUDI_VISITA.intValue() )    //2
        {
        	chiudi();
        }
        
        if ( item.getItemId() == STAMPA_R_VISITA.intValue() )
        {
        	stampa();
        }
        
        if ( item.getItemId() == MODIFICA_VISITA.intValue() )
        {
        	modifica();
        }
        
        if ( item.getItemId() == RITRASMETTI.intValue() )
        {
        	ritrasmetti();
        }
        
        if ( item.getItemId() == STAMPA_RAPPORTO_VISITA.intValue() )
        {
        	stampaRapporto();
        }

		if ( item.getItemId() == CRITICITA.intValue() )
        {
			stampaCriticita();
        }
		
		if ( item.getItemId() == QUESTIONARIO.intValue() )
        {
			creaQuestionario();
        }

		if ( item.getItemId() == INVIA_CONFERMA.intValue() )
        {
			inviaConferma();
        }

        if(item.getItemId() == DDT_RIFIUTI.intValue()) {
            ddtRifiuti();
        }

        // After any matching action runs, the framework's handling still follows.
        return super.onMenuItemSelected(featureId, item);
    }


	/**
	 * Invia conferma della visita selezionata
	 */

	private void inviaConferma() {

        // Connectivity is checked first, so no selection work happens when offline.
        if(!isOnline()) {
            String text = "Connessione a internet assente";
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            return;
        }

		// Counts only checked visits that are closed (duration set); checked open ones are
		// ignored, e.g. one open and one closed checked gives n = 1.
		int n = 0;
        for (int i=0; i<listaVisite.getChildCount(); i++) {
            CheckBox cb = (CheckBox) listaVisite.getChildAt(i);
            if (cb.isChecked()) {
                Visita v = dbVisite.selectById((long) cb.getId());

                if(v.getDurata_in_minuti()!=null) {
                    n++;
                    visita = v;
                }
            }
        }
        // With no closed visit checked, the user is asked to select one.
        if (n==0) {
        	int time = Toast.LENGTH_LONG;
        	CharSequence text = getResources().getString(R.string.selezionaunavisita);
			Toast.makeText(this, text, time).show();
			return;
		} else if (n>1) {
			int time = Toast.LENGTH_LONG;
        	CharSequence text = getResources().getString(R.string.selezionasolounavisita);
			Toast.makeText(this, text, time).show();
			return;
		}

		// Guards the worker below, which reads visita.
		if(visita==null)
            return;

        // The HTTP call runs on a new thread, because Android does not allow network access on the
        // main thread; the result goes back through handler.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    String ip = pref.getString("ip", "server.example");
                    String porta = pref.getString("porta", "443");
                    pref.getString("username", "").toLowerCase();
                    pref.getString("password", "").toLowerCase();
                    // Same https switch on port 443 as the print URLs.
                    if (porta.trim().equals("443")) prot = "https";
                    // REST path built from the site id and the visit start in ms, followed by
                    // inviaConferma.
                    URL url = new URL(prot+"://"+ip+":"+porta+"/ByronWeb/seam/resource/rest/bene/" + visita.getSito().getId() + "/" + visita.getData().getTime() + "/inviaConferma");
                    System.out.println(url.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    InputStream is = null;
                    try {
                        // Connection attempt times out after 10 seconds.
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.connect();

                        Log.e("URL",url.toString());

                        is = urlConnection.getInputStream();
                        IOUtils.copy(is, baos);
                    } finally {
                        // closeQuietly tolerates a null stream, e.g. when connect fails before the
                        // stream opens; disconnect always runs.
                        IOUtils.closeQuietly(is);
                        urlConnection.disconnect();
                    }

                    // The body is decoded with the platform default charset and shown as a toast.
                    String ret = new String(baos.toByteArray());

                    // Sent with the default what value, which handleMessage ignores.
                    Message m = new Message();
                    m.obj = ret;

                    handler.sendMessage(m);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure is reported as a toast with the exception text; the -1 what
                    // value is not read by the handler.
                    handler.sendMessage(handler.obtainMessage(-1, "Errore invio conferma: " + e));
                }

            }
        }).start();

    }

    /**
     * True when there is an active network that is connected or connecting; false when there is no
     * active network at all.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }
}
