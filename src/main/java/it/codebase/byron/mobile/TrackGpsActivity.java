/*
 * Screen that starts and stops a GPS tracking service and sends stored positions to a server.
 * onCreate wires the buttons, loads the company record into az and, when the intent carries an
 * "idVisita" extra, shows the vehicle and unload controls in place of the transmission and back
 * buttons. gps() builds trackIntent once, for TrackGps or TrackGpsVisita, and toggles between
 * starting and stopping it. The shared volatile status flag keeps a background thread refreshing
 * the counters every half second. trasmettiIlMondo() sends each untransmitted position as one HTTP
 * request on a worker thread, and handler reports the outcome on the main thread.
 */
package it.codebase.byron.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DbPosizioneGps;
import it.codebase.byron.mobile.database.DbProdotti;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.PosizioneGps;
import it.codebase.byron.mobile.entity.Prodotto;
import it.codebase.byron.mobile.util.PermessiUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class TrackGpsActivity extends Activity implements RecallPermessi
{
	/**
	 * Request code for ConfiguraAutomezzoActivity; onActivityResult reloads the vehicle only when
	 * this code comes back with RESULT_OK.
	 */
	public static final int RETURN_AUTOMEZZO = 150;

	/**
	 * Id passed to startForeground by TrackGpsSingolo, separate from id 1 used for the plain GPS
	 * notification.
	 */
	public static final int ONGOING_NOTIFICATION_ID = 123456;

	ByronMobile application=null;

	/**
	 * Created in a field initializer with this activity as context; aggiornaText,
	 * aggiornaTextOnCreate and the transmission thread all read positions through it.
	 */
	DbPosizioneGps db = new DbPosizioneGps(this);
	/**
	 * Day-month-year with 24-hour time, used to show the timestamp of the last stored position.
	 */
	SimpleDateFormat smp=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	
	Button azione=null;
	Button indietro=null;
	Button trasmissione=null;
	private Button scegliAutomezzo;
	LinearLayout l1;
	private LinearLayout scarico;
	
	private TextView automezzoText;
	private Spinner spinnerProdotto;
	private EditText qtyEdit;
	private DbProdotti dbProdotti;
	ProdottiAdapter prodottiAdapter;
	private Prodotto prodottoDaScaricare;
	/**
	 * Parsed from qtyEdit at most once, in gps(); once set, by parsing or by setQty, the field is
	 * no longer read.
	 */
	private Double qty;
	/**
	 * -1 means no visit: it selects TrackGps over TrackGpsVisita, which controls are shown and
	 * which query feeds the counters.
	 */
	private Long visitaId;

	Intent trackIntent;
	Azienda az;
	
	/**
	 * Chosen again for every position in trasmettiIlMondo from the configured port.
	 */
	private String prot="http";
	
	public TextView getUltima() {
		return ultima;
	}

	public void setUltima(TextView ultima) {
		this.ultima = ultima;
	}

	public TextView getStato() {
		return stato;
	}

	public void setStato(TextView stato) {
		this.stato = stato;
	}

	public TextView ultima;
	public TextView stato;
	public TextView totrasmit;
	
	/**
	 * True while this screen has started tracking; the polling thread loops on it and onDestroy
	 * clears it so that thread ends, and volatile makes writes from the main thread visible to
	 * that thread.
	 */
	public volatile Boolean status=false;
	
	NotificationManager mNotifyManager;

	/**
	 * Spinner items: a placeholder with id -1 first, then every product from the database.
	 */
	private LinkedList<Prodotto> prodottiL = new LinkedList<Prodotto>();
	
	/**
	 * One dash is added per refresh and avanz counts refreshes; once avanz passes 20 both reset,
	 * so after 21 refreshes the bar shows 21 dashes and then starts empty again.
	 */
	String avanzamento="";
	int avanz;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// -1 when the extra is absent, which selects the plain tracking mode.
		this.visitaId = getIntent().getLongExtra("idVisita", -1L);
 
		application = (ByronMobile)getApplication();
		setContentView(R.layout.trackgps);
		this.dbProdotti = new DbProdotti(this);
		
		ultima = (TextView)findViewById(R.id.ultima);
		stato = (TextView)findViewById(R.id.stato);
		azione = (Button)findViewById(R.id.azione);
		totrasmit= (TextView)findViewById(R.id.totrasmit);
		indietro=(Button)findViewById(R.id.indietro);
		trasmissione=(Button)findViewById(R.id.trasmissione);
		automezzoText = (TextView) findViewById(R.id.automezzoText);
		scegliAutomezzo = (Button) findViewById(R.id.scegliAutomezzo);
		scarico = (LinearLayout) findViewById(R.id.scarico);
		l1 = (LinearLayout) findViewById(R.id.l1);
		
		DBAzienda dbAz = new DBAzienda(this);
		// gps() reads the vehicle id from this record to decide whether to warn that none is
		// configured.
		az=dbAz.selectAzienda();
		
		azione.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				gps();
				
			}
		});
		
		scegliAutomezzo.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) 
			{
				scegliAutomezzo();								
			}
		});
		
		indietro.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent(TrackGpsActivity.this, PresenzeAutomezzoActivity.class);
				startActivity(i);
				
			}
		});
		
		trasmissione.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				trasmettiIlMondo();
			}
		});
		
		// When TrackGps is already running, calling gps() with status still false goes through the
		// start branch, so the screen returns to its STOP state and polling resumes; only the
		// TrackGps class is checked here.
		if (isMyServiceRunning(TrackGps.class)) 
		{
			gps();
		}
		else
		{
			aggiornaTextOnCreate();
		}
		
		// Visit mode hides transmission and back and shows the chosen vehicle; without a visit the
		// unload controls are hidden instead.
		if (this.visitaId.longValue() != -1L)
		{
			this.trasmissione.setVisibility(View.GONE);
			this.indietro.setVisibility(View.GONE);
					
			caricaAutomezzo();			
		}
		else
		{
			this.scarico.setVisibility(View.GONE);
			this.l1.setVisibility(View.GONE);
		}
			
		this.spinnerProdotto = (Spinner) findViewById(R.id.spinnerProdotto);
		this.dbProdotti = new DbProdotti(this);
		
		// Placeholder shown before any product is chosen; its id -1 matches the fallback used in
		// the selection listener.
		Prodotto prodottoDefault = new Prodotto();
		prodottoDefault.setId(-1L);
		prodottoDefault.setDescrizione("Seleziona...");
		this.prodottiL.add(prodottoDefault);
		List <Prodotto> prodotti = this.dbProdotti.selectAll();
		
		this.prodottiL.addAll(prodotti);
		this.prodottiAdapter = new ProdottiAdapter(this, android.R.layout.simple_spinner_item, this.prodottiL);
		this.prodottiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinnerProdotto.setAdapter(this.prodottiAdapter);
		this.qtyEdit = (EditText) findViewById(R.id.qty);
		
		this.spinnerProdotto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		    {
		    	// The adapter's item id is looked up in the database; when nothing matches, a
		    	// placeholder with id -1 is stored, so after the first selection
		    	// prodottoDaScaricare is not null.
		    	Prodotto prodotto = TrackGpsActivity.this.dbProdotti.selectById(id);
		    	if (prodotto != null)
		    	{
		    		TrackGpsActivity.this.prodottoDaScaricare = prodotto;    		
		    	}
		    	else
		    	{
		    		TrackGpsActivity.this.prodottoDaScaricare = new Prodotto();
		    		TrackGpsActivity.this.prodottoDaScaricare.setId(-1L);
		    		TrackGpsActivity.this.prodottoDaScaricare.setDescrizione("Seleziona...");
		    	}
		    	
			    Log.e("DEBUG", "IN ONITEM " + TrackGpsActivity.this.prodottoDaScaricare.getId());			    	
		    }

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
				
			}    
		});
	}
	
	/**
	 * Rereads the company record so a vehicle just chosen is seen; for example id 7 with list
	 * "7-Truck#12-Van" shows "Aut.: 7-Truck", and the "-" suffix in the match keeps "17-..." from
	 * matching id 7, while any exception shows the error string.
	 */
	private void caricaAutomezzo()
	{		
		DBAzienda dbAz = new DBAzienda(this);
		az=dbAz.selectAzienda();
		
		// The vehicle list is a "#"-separated string of "id-description" entries; the entry of the id is shown.
		if (az.getAutomezzoId() != null && az.getAutomezzoId().longValue() > 0L)
		{
			try
			{
				String[] automezzi = az.getAutomezzi().split("#");

				for (String autom : automezzi)
				{
					if (autom.startsWith(az.getAutomezzoId() + "-"))
					{
						this.automezzoText.setText("Aut.: " + autom);
					}
				}					
			}
			catch(Exception ex)
			{
				this.automezzoText.setText(this.getResources().getString(R.string.errore));
			}
		}
	}
	
	/**
	 * The "return" extra is sent as true, and the result is handled in onActivityResult under
	 * RETURN_AUTOMEZZO.
	 */
	private void scegliAutomezzo()
	{
		Intent i = new Intent(this, ConfiguraAutomezzoActivity.class);
		i.putExtra("return", true);
		startActivityForResult(i, RETURN_AUTOMEZZO);
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK && requestCode == RETURN_AUTOMEZZO)
		{
			caricaAutomezzo();				
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		// Clearing status ends the polling thread; the tracking service itself is not stopped
		// here.
		status=false;
		super.onDestroy();
	}
	

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permessi, int[] permesso)
	{
		super.onRequestPermissionsResult(requestCode, permessi, permesso);
		
		// Background location is asked for in a second request with PERMESSO_BACKGROUND_2 after
		// the first group; the method returns so that only the second result reaches the grant
		// check below.
		if (requestCode == PermessiUtil.PERMESSO_BACKGROUND)
		{
			List<String> perm = new ArrayList<String>();
			
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				perm.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION); 
				
				ActivityCompat.requestPermissions(this, perm.toArray(new String[perm.size()]), PermessiUtil.PERMESSO_BACKGROUND_2);
				
				return; //torno alla richiesta del prossimo permesso
			}
		}
		
	    // Starts true only when at least one result came back; any denied entry then turns it
	    // false.
	    boolean permessoConcesso = permesso.length > 0;
	    
		// An empty result array, for example when the request is cancelled, leaves
		// permessoConcesso false.
		for (int p : permesso)
		{
			if (Integer.valueOf(p) != PackageManager.PERMISSION_GRANTED)
			{
				permessoConcesso = false;
				break;
			}
		}


		if (permessoConcesso)
		{
			//tutti i permessi richiesti sono concessi, sblocca la app
			application.sbloccoLocation();
		}
	}	
	
	/**
	 * Toggles tracking. A missing vehicle id only shows a warning dialog and does not stop the
	 * flow; missing location permission does return early. trackIntent is built only on the first
	 * call, so its product and quantity extras are those present at that moment.
	 */
	private void gps()
	{
		if (this.az.getAutomezzoId() == null || this.az.getAutomezzoId().longValue() == 0L)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = this.getLayoutInflater();
			
			builder.setView(inflater.inflate(R.layout.dialog_alert_visita, null));	
			builder.setPositiveButton("OK", null);
			
			AlertDialog dialog = builder.create();
			
			dialog.getWindow().setLayout(600, 400);     
			dialog.show();
		}
		
		if (!PermessiUtil.permessiPosizioneConcessi(this, true))
		{
			return;
		}
		
		
		if (trackIntent==null) 
		{
			if (this.visitaId.longValue() == -1L)
			{
				trackIntent = new Intent(this,TrackGps.class);	
			}
			else
			{
				// Quantity is read once, a comma taken as the decimal point; a blank or unparseable
				// field leaves it null, and null is sent as the "qty" extra.
				if (this.qty == null)
				{
					try
					{
						if (this.qtyEdit.getText().toString() != null && ! this.qtyEdit.getText().toString().trim().isEmpty())
						{
							this.qty = Double.parseDouble(this.qtyEdit.getText().toString().trim().replace(',', '.'));							
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				
				trackIntent = new Intent(this,TrackGpsVisita.class);
				trackIntent.putExtra("visitaId", this.visitaId);
				
				trackIntent.putExtra("prodottoId", this.prodottoDaScaricare != null ? this.prodottoDaScaricare.getId() : null);
				trackIntent.putExtra("qty", this.qty);				
			}			
		}
		
		// Start branch: status must be true before startStatus runs, because the polling loop
		// exits as soon as it reads false.
		if (status==false) 
		{
			status=true;
			attivaNotificaGps();
			azione.setText("STOP");
			//Bottone disattivo finchè il servizio è in funzione
			trasmissione.setEnabled(false);
			// From API 26 a service started in the background must go through
			// startForegroundService, and TrackGpsSingolo then calls startForeground in onCreate.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) 
			{
				attivaNotificaGps();
				startService(trackIntent);
			}
			else 
			{
				startForegroundService(trackIntent);
			}
			startStatus();
		}
		else
		{
			// Stop branch: restores the START label, removes the notification, enables
			// transmission again and closes the screen.
			status=false;
			azione.setText("START");
			disattivaNotificaGps();
			//Bottone attivo quando il servizio è fermato
			trasmissione.setEnabled(true);
			trackIntent.putExtra("stato", "start");
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) 
			{
				stopService(trackIntent);
			}
			else 
			{
			 	// On API 26 and later the stop is delivered as a start that carries the
			 	// "stop" action and the "stato" extra, and the service is then stopped.
			 	trackIntent.putExtra("stato", "stop");
				trackIntent.setAction("stop");
				startService(trackIntent);
				stopService(trackIntent);
			}	
			finish();
		}
	}
	
	/**
	 * Every 500 ms the thread posts aggiornaText to the main thread, since views may only be
	 * changed there; it ends at the first check after status turns false.
	 */
	public void startStatus() 
	{
		Thread th = new Thread() 
		{
			public void run() 
			{
				try 
				{
					synchronized (this) 
					{
						while(status)
						{
							try 
							{
								sleep(500);
							} 
							catch (InterruptedException e) 
							{
								e.printStackTrace();
							}
							runOnUiThread(new Runnable() 
							{			
								@Override
								public void run() 
								{			
									aggiornaText();						
								}
							});
						}
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		};
		th.start();
	}
	
	
	/**
	 * True when the active network is connected or connecting; no active network gives false.
	 */
	private boolean isOnline() 
	{
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) 
	    {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Shows the progress dashes, the time of the last stored position, or "Fix GPS ..." when none
	 * can be read, and a count: untransmitted non-visit positions without a visit, or positions of
	 * this visit from selectByIdVisitaAutomezzoPieno with one.
	 */
	public void aggiornaText()
	{
		avanzamento = avanzamento+"-";
		avanz++;
		
		stato.setText(this.getResources().getString(R.string.rilievocoordinateincorso)+" %"+avanzamento);
		
		Calendar c2 = Calendar.getInstance();

		String data = "Fix GPS ...";
		
		try
		{
			c2.setTimeInMillis(db.selectLast().getData());
			data = smp.format(c2.getTime());

		}
		catch(Exception e)
		{
		
		}
		
		ultima.setText(this.getResources().getString(R.string.ultimarilevata)+" "+data);
		
		if (this.visitaId.longValue() == -1L)
		{
			totrasmit.setText(this.getResources().getString(R.string.totale)+": "+db.selectAllAutomezzoPienoNonTrasmesseNoVisita().size());	
		}
		else
		{
			totrasmit.setText(this.getResources().getString(R.string.totale)+": "+db.selectByIdVisitaAutomezzoPieno(this.visitaId).size());	
		}
		
		if(avanz > 20)
		{
			avanzamento="";
			avanz=0;
		}
	}
	
	/**
	 * One-time fill used at start and after transmission: ultima is blanked when no last position
	 * can be read, and in visit mode the count comes from selectByIdVisita rather than the query
	 * aggiornaText uses.
	 */
	public void aggiornaTextOnCreate()
	{
		Calendar c2 = Calendar.getInstance();

		try
		{
			c2.setTimeInMillis(db.selectLast().getData());
			String data = smp.format(c2.getTime());
			ultima.setText(this.getResources().getString(R.string.ultimarilevata)+": "+data);	
		}
		catch(Exception e)
		{
			ultima.setText("");
		}
			
		if (this.visitaId.longValue() == -1L)
		{
			totrasmit.setText(this.getResources().getString(R.string.coordinateinarchivio)+": "+db.selectAllAutomezzoPienoNonTrasmesseNoVisita().size());
		}
		else
		{
			totrasmit.setText(this.getResources().getString(R.string.coordinateinarchivio)+": "+db.selectByIdVisita(this.visitaId).size());														
		}
	}

	/**
	 * Posts notification id 1 with an indeterminate progress bar; TrackGpsSingolo posts and
	 * cancels the same id 1.
	 */
	public void attivaNotificaGps()
    {
      	mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	// Creates the notification.

    	final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
    	
    	mBuilder.setContentTitle("ByronMobile")
    				.setContentText("Track/GPS attivo")
    	    			.setSmallIcon(R.drawable.gps); 
    				
    	// Sets an indeterminate progress indicator
    	mBuilder.setProgress(0, 0, true);
    	
    	mNotifyManager.notify(1, mBuilder.build());
    }
    
    /**
     * Cancels only when attivaNotificaGps has run in this instance and set mNotifyManager.
     */
    public void disattivaNotificaGps()
    {
    	if (mNotifyManager != null)
    	{
    		mNotifyManager.cancel(1);    	       //chiude la notifica
    	}
    }
		
	/**
	 * Non-cancelable dialog whose ok button opens Home.
	 */
	private void buildAlertMessageNoGps() 
	{
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(this.getResources().getString(R.string.gpsnonattivo))
	           .setCancelable(false)
	           .setNegativeButton("ok", new DialogInterface.OnClickListener() 
	           {
	               public void onClick(final DialogInterface dialog, final int id) 
	               {
	            	   Intent i = new Intent(TrackGpsActivity.this,Home.class);
	        		   startActivity(i);
	               }
	           });
	    final AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Matches by fully qualified class name against the services the system reports as running.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) 
	{
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
	    {
	        if (serviceClass.getName().equals(service.service.getClassName())) 
	        {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Offline only a toast is shown; otherwise a non-cancelable waiting dialog opens and a worker
	 * thread sends positions one at a time.
	 */
	public void trasmettiIlMondo()
	{
		if (!isOnline()) 
		{	
			Toast.makeText(TrackGpsActivity.this, "Connessione assente", Toast.LENGTH_LONG).show();
		}
		else
		{
			buildAlertMessageNoTrasmissione(this.getResources().getString(R.string.trasmavvenconsucc),true);
			Thread th = new Thread(new Runnable() 
			{						
				@Override
				public void run() 
				{
					// Only positions without a visit that are not yet transmitted are sent here.
					List<PosizioneGps> posizione = db.selectAllAutomezzoPienoNonTrasmesseNoVisita();
					boolean errore = false;
					
					for (PosizioneGps posizioneGps : posizione)
					{
						try 
						{
							// Server address, port and username are reread from preferences for
							// each position.
							SharedPreferences prefs = TrackGpsActivity.this.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

							String ip = prefs.getString("ip","server.example");//default i valori dell'ip e della porta
							String porta = prefs.getString("porta","443");
							String username=prefs.getString("username", "");
							
							// Port 443 switches the protocol to https, any other port to http.
							if(porta.trim().equals("443"))
							{
								prot="https";
							}
							else
							{
								prot="http";
							}
							
							if(porta.trim().equals("443"))
							{
								prot="https";
							}

							String citta = posizioneGps.getCitta();
							String via = posizioneGps.getVia();
							String cap = posizioneGps.getCap();
							
							// '?', '&' and '/' are removed or replaced before URL-encoding because
							// the values are path segments; for example "Via A/B" becomes
							// "Via%20A_B".
							if (citta != null)
							{
								citta = citta.replaceAll(Pattern.quote("?"), "");
								citta = citta.replaceAll(Pattern.quote("&"), "");
								citta = citta.replaceAll(Pattern.quote("/"), "_");
								citta = URLEncoder.encode(citta).replace("+", "%20");								
							}
							
							if (via != null)
							{
								via = via.replaceAll(Pattern.quote("?"), "");
								via = via.replaceAll(Pattern.quote("&"), "");
								via = via.replaceAll(Pattern.quote("/"), "_");
								via = URLEncoder.encode(via).replace("+", "%20");								
							}
							
							if (cap != null)
							{
								cap = cap.replaceAll(Pattern.quote("?"), "");
								cap = cap.replaceAll(Pattern.quote("&"), "");
								cap = cap.replaceAll(Pattern.quote("/"), "_");
								cap = URLEncoder.encode(cap).replace("+", "%20");								
							}
							
							// Every value is a path segment in fixed order: latitude, longitude,
							// timestamp, vehicle id, company id, username, speed, imei, city,
							// street, postal code and direction; a null city, street or code
							// appears as the text "null".
							String url= prot+"://"+ip+":"+porta+"/ByronWeb/seam/resource/rest/bene/"+posizioneGps.getLatitudine()+"/"+posizioneGps.getLongitudite()+"/"+posizioneGps.getData()+"/"+posizioneGps.getAutomezzoId()+"/"+posizioneGps.getAzId()+"/"+username+"/"+posizioneGps.getSpeed()+"/"+posizioneGps.getImei()+"/"+citta+"/"+via+"/"+cap+"/"+posizioneGps.getDirezione()+"/gpsCazzutoCittaViaCapLiscio";	
							
							URL posturl = new URL(url);
							
							Log.e("DEBUG",prot+"://"+ip+":"+porta+"/ByronWeb/seam/resource/rest/bene/"+posizioneGps.getLatitudine()+"/"+posizioneGps.getLongitudite()+"/"+posizioneGps.getData()+"/"+posizioneGps.getAutomezzoId()+"/"+posizioneGps.getAzId()+"/"+username+"/"+posizioneGps.getSpeed()+"/"+posizioneGps.getImei()+"/"+citta+"/"+via+"/"+cap+"/"+posizioneGps.getDirezione()+"/gpsCazzutoCittaViaCapLiscio");	

							
							HttpURLConnection conn = (HttpURLConnection) posturl.openConnection();
							try
							{
							// Nothing is set on the connection, so the request goes out with the
							// default GET method.
							conn.getRequestMethod();

							conn.connect();

							// HttpURLConnection throws here on an error status, which skips
							// updateTrasmesso and marks the run as failed.
							InputStream is = conn.getInputStream();
							InputStreamReader isr = new InputStreamReader(is);

							BufferedReader reader = new BufferedReader(isr);

							String line = null;
							while ((line = reader.readLine()) != null) 
							{
								Log.e("DEBUG",line);
							}

							reader.close();
							}
							finally
							{
								conn.disconnect();
							}
							// A position is marked transmitted only after its response has been
							// read, so failed ones stay queued for the next run while the loop
							// goes on with the rest.
							db.updateTrasmesso(posizioneGps);
							try
							{
								Thread.sleep(10);
							}
							catch (InterruptedException e)
							{
								
							}
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
							errore = true;
						}
					}
					// When any request failed, the final dialog shows the error string.
					handler.sendEmptyMessage(errore ? 1 : 0);
				}
			});
			th.start();
		}
	}
	
	// a trasmissione finita chiude l'attesa e mostra l'esito
	private Handler handler = new Handler()
	{	
	    @Override
	    public void handleMessage(Message msg) 
	    {
	    	if (alert != null && alert.isShowing())
	    	{
	    		alert.dismiss();
	    	}
	    	
	    	aggiornaTextOnCreate();
	     	buildAlertMessageNoTrasmissione(TrackGpsActivity.this.getResources().getString(msg.what == 1 ? R.string.errore : R.string.trasmavvenconsucc),false);
	    }	
	};
	
	// DIALOG di trasmissione
	AlertDialog alert = null;
	/**
	 * With stato true the message is replaced by a fixed waiting text and no button, so only
	 * handler can close it; with false the given text gets an ok button, and either way alert
	 * holds the new dialog.
	 */
	private void buildAlertMessageNoTrasmissione(String string,Boolean stato) 
	{
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(string)
	           .setCancelable(false);
	    
	    if(stato)
	    {
	    	 builder.setMessage("Trasmissione in corso, attendere");
	    }
	    else
	    {
	    	builder.setNegativeButton("ok", new DialogInterface.OnClickListener() 
		    {
		    	public void onClick(final DialogInterface dialog, final int id) 
		    	{
		    		dialog.cancel();

		    	}
		    });
	    }
	    
	    alert = builder.create();
	    alert.show();
	 
	    
	}

	public Long getVisitaId() 
	{
		return visitaId;
	}

	public void setVisitaId(Long visitaId)
	{
		this.visitaId = visitaId;
	}

	/**
	 * RecallPermessi callback; it runs the same position-permission check as gps(), with false in
	 * place of true.
	 */
	@Override
	public void apriPermessi() 
	{
		PermessiUtil.permessiPosizioneConcessi(this, false);
	}

	public Double getQty() 
	{
		return qty;
	}

	public void setQty(Double qty) 
	{
		this.qty = qty;
	}
}
