/*
 * Lists the attendance records stored on the device for one day and lets the user step that day
 * backwards and forwards. It also clocks in or out for today, opens web pages in other activities,
 * and sends completed records to a server. The cursor date drives caricaListView, which reloads
 * that day's records into presenzas and the list. It also drives refreshTasto, which labels the
 * clock button by whether today has an open record. The options menu either opens a new record,
 * allowed only when every stored record has both entry and exit, or starts transmission.
 * Transmission runs on a background thread over the current presenzas, makes GET requests per
 * record, marks each success in the database and reports through handler, which closes the waiting
 * dialog and reloads the list.
 */
package it.codebase.byron.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.codebase.byron.mobile.adapters.PresenzaAdapter;
import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DbPresenza;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.CustomMenuEntry;
import it.codebase.byron.mobile.entity.Presenza;
import it.codebase.byron.mobile.util.ActivityMtt;
import it.codebase.byron.mobile.util.CustomMenuAdapter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class PresenzaList extends ActivityMtt{
	
	/**
	 * Request code for the record screen opened from the menu; onActivityResult reloads only for
	 * this code.
	 */
	private static final int RET_PRES = 100;	
	/**
	 * Ids of the two custom menu entries, matched by the switch in onMenuItemSelected.
	 */
	private static final int CREA_PRESENZA = 0;
	private static final int TRASMETTI_PRESENZE = 1;
	private ListView listViewPresenza;
	private ImageButton imageMenuRosko;
	private Button timbra;
	/**
	 * Holds whatever was loaded last: the shown day's records from caricaListView, or every stored
	 * record after checkPresenze. List clicks index into it and the transmission thread iterates
	 * it.
	 */
	List<Presenza> presenzas = new ArrayList<Presenza>();
	private TextView dataCursore;
	private ImageView indietro;
	private ImageView avanti;
	/**
	 * Day currently shown; set to now in initComponents and moved by whole days in cambiaData.
	 */
	private Date cursor;
	/**
	 * Reset to "http" when each transmission starts, and switched to "https" only when the
	 * configured port is "443".
	 */
	private String prot = "http";
	/**
	 * Last dialog from buildAlertAttenderePrego or from the unfinished-shift warning; handler and
	 * that warning's button dismiss whatever it holds.
	 */
	AlertDialog alert = null;
	Button inviaAllegati;
	Button presenzeTrasmesse;
	Button permessiFerie;
	private Button documenti;


	 
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_presenza_list);
	// Views must be looked up before attaccaMetodi registers listeners on them.
	initComponents();
	attaccaMetodi();
	generaPresenzaOld();
}

private void attaccaMetodi() {
	
	imageMenuRosko.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			openOptionsMenu();
		}
	});
	
	inviaAllegati.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			inviaAllegati();
		}
	});
	
	presenzeTrasmesse.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			presenzeTrasmesse();
		}
	});
	
	permessiFerie.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			permessiFerie();
		}
	});
	
	documenti.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			documenti();
		}
	});

	timbra.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			timbra();
		}
	});
	
	indietro.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			cambiaData(-1);
		}
	});
	
	avanti.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			cambiaData(1);
		}
	});
	
}

/**
 * Adds giorni days to the cursor; Calendar handles month and year rollover, so the last day of a
 * month plus one gives the first day of the next.
 */
private void cambiaData(int giorni) {
	Calendar c = Calendar.getInstance();
	c.setTime(cursor);
	c.add(Calendar.DAY_OF_YEAR, giorni);
	cursor = c.getTime();
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	String startDate = sdf.format(cursor);
	dataCursore.setText(startDate);
	
	// Compares only day, month and year, so time of day is ignored; the clock button is shown only
	// while the cursor is on today.
	Calendar today = Calendar.getInstance();
	if(today.get(Calendar.DAY_OF_MONTH) ==c.get(Calendar.DAY_OF_MONTH) && today.get(Calendar.MONTH) ==c.get(Calendar.MONTH) && today.get(Calendar.YEAR) ==c.get(Calendar.YEAR)){
		timbra.setVisibility(Button.VISIBLE);
	}else{
		timbra.setVisibility(Button.INVISIBLE);
	}
	
	caricaListView();
	
}

/**
 * If today has an open record its id goes in the intent, otherwise the intent carries no id. It
 * uses startActivity, not for result, so the list is refreshed by onResume on return.
 */
private void timbra() {
	Presenza presIncompleta = new DbPresenza(this).selectIncompletaOdierna();
	Intent intent = new Intent(this,PresenzeActivity.class);
	if(presIncompleta!=null)
	intent.putExtra("id", presIncompleta.getId());
	
	
	
	startActivity(intent);
}

private void documenti() {
	// Each web-page action passes a relative page path under the "pagina" extra.
	Intent intent = new Intent(this,WebViewLoginGenerico.class);
	intent.putExtra("pagina", "mobile/DocumentiDipMobile.seam");
	startActivity(intent);
	
}

private void permessiFerie() {
	Intent intent = new Intent(this,WebViewLoginGenerico.class);
	intent.putExtra("pagina", "lista_permessi_mobile.seam");
	startActivity(intent);
	
}

private void presenzeTrasmesse() {
	// Unlike the other page actions, this one starts CreaQuestionario with the page path.
	Intent intent = new Intent(this,CreaQuestionario.class);
	intent.putExtra("pagina", "lista_presenze_mobile.seam");
	startActivity(intent);
	
}

private void inviaAllegati() {
	Intent intent = new Intent(this,WebViewLoginGenerico.class);
	intent.putExtra("pagina", "allegati_presenze_mobile.seam");
	startActivity(intent);
	
}

private void initComponents() {
	listViewPresenza = (ListView) findViewById(R.id.listViewPresenza);
	imageMenuRosko = (ImageButton) findViewById(R.id.imageMenuRosko);
	inviaAllegati = (Button) findViewById(R.id.inviaAllegati);
	presenzeTrasmesse = (Button) findViewById(R.id.presenzeTrasmesse);

	permessiFerie = (Button) findViewById(R.id.permessiFerie);
	
	documenti = (Button) findViewById(R.id.documenti);
	
	this.timbra = (Button) findViewById(R.id.timbra);

	dataCursore = (TextView) findViewById(R.id.dataCursore);
	indietro = (ImageView) findViewById(R.id.indietro);
	avanti = (ImageView) findViewById(R.id.avanti);

	cursor = new Date();
	// refreshTasto also runs again inside caricaListView.
	refreshTasto();
	
	caricaListView();
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	String startDate = sdf.format(cursor);
	dataCursore.setText(startDate);
}

/**
 * The label always shows today's date, whatever the cursor. It offers exit when today has an
 * incomplete record and entry otherwise.
 */
private void refreshTasto() {
	Presenza presIncompleta = new DbPresenza(this).selectIncompletaOdierna();
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	String startDate = sdf.format(new Date());
	if(presIncompleta!=null){
		timbra.setText("Timbra Uscita "+startDate);
	}else{
		timbra.setText("Timbra Entrata "+startDate);
	}

	
}

/**
 * pos indexes presenzas, which caricaListView set to the same list given to the adapter, so
 * positions line up with the rows.
 */
public void apriPresenza(int pos){
	Intent intent = new Intent(this,PresenzeActivity.class);
	Presenza presenza = presenzas.get(pos);
	intent.putExtra("id", presenza.getId());
	
	startActivity(intent);
	
}

/**
 * Reloads the cursor's day from the database, replaces presenzas and the adapter, and re-registers
 * the click listener on every load.
 */
private void caricaListView() {
	refreshTasto();
	Log.e("DEBUG", "IN RESULT caricaListView");
	List<Presenza> listaPresenza = new DbPresenza(this).selectOdierne(cursor);
	presenzas=listaPresenza;
	PresenzaAdapter adapter = new PresenzaAdapter(this, -1,listaPresenza);
	listViewPresenza.setAdapter(adapter);
	
	listViewPresenza.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			apriPresenza(pos);
		}
	});
	
}

/**
 * Builds the custom menu dialog with its two entries; picking one routes it through
 * onMenuItemSelected, then dismisses the dialog.
 */
@Override
public boolean onCreateOptionsMenu(Menu menu) { 
	
	View menu_custom_mtt = creaDialog(R.layout.menu_custom_mtt);
	final List<CustomMenuEntry> listaMenu = new ArrayList<CustomMenuEntry>();
	listaMenu.add(new CustomMenuEntry(CREA_PRESENZA, getResources().getString(R.string.crea_presenza), R.drawable.clock,null,null));
	listaMenu.add(new CustomMenuEntry(TRASMETTI_PRESENZE, getResources().getString(R.string.trasmetti_presenze), R.drawable.trasmetti,null,null));
	
	CustomMenuAdapter adapter = new CustomMenuAdapter(this,
			R.layout.menu_custom_mtt, listaMenu);
	getLayoutInflater();
	final ListView listView = (ListView) menu_custom_mtt
			.findViewById(R.id.menu_custom_list_view);
	listView.setAdapter(adapter);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onMenuItemSelected(listaMenu.get(position));
			getAlertDialogMenu().dismiss();
		}

	});
	// The dialog is stored in the base class so the item listener above can fetch and dismiss it.
	setAlertDialogMenu(getMenuDialogBuilder().create());
	
	 
	return true;
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// -1 is Activity.RESULT_OK; other results or request codes leave the list to onResume's
	// reload.
	if(resultCode == -1 && requestCode==RET_PRES){
		refreshTasto();
		caricaListView();
	}
	
	
	
}

public boolean onMenuItemSelected(CustomMenuEntry item) {
	
	switch (item.getIdVoce().intValue()) {
	case CREA_PRESENZA:
		{
		// A new record opens only when checkPresenze finds no stored record missing entry or exit;
		// otherwise a blocking message is shown.
		if(checkPresenze()){
			Intent intent = new Intent(this,PresenzeActivity.class);
			startActivityForResult(intent, RET_PRES);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Impossibile continuare: completare prima il turno in corso")
				   .setCancelable(false);
				   builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// At this point alert refers to the warning dialog just created below.
					alert.dismiss();
					
				}
			});
		    alert = builder.create();
			alert.show();
			
			
		}
		
			
	} 	
	    	
		break;
	case TRASMETTI_PRESENZE:
		trasmettiPresenze();
		
		break;

	default:
		break;
}
	


return true;
}

/**
 * Returns false at the first record whose entry or exit is null or 0, and true for an empty store.
 * It replaces presenzas with every stored record, which is what a transmission walks until the
 * list is reloaded.
 */
private boolean checkPresenze() {
	presenzas = new DbPresenza(this).selectAll();
	for (Presenza presenza : presenzas) {
	
		
		if(presenza.getEntrata()==null ||	presenza.getEntrata()==0 || presenza.getUscita()==null ||	presenza.getUscita()==0){
			return false;
			
		}		
		 
	}
	return true;
}

private void buildAlertAttenderePrego() {
	// Non-cancelable and without buttons, so it closes only when handler dismisses it.
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setMessage("Trasmissione in corso, attendere")
		   .setCancelable(false);
	alert = builder.create();
	alert.show();
	
}

@Override
protected void onResume() {
	super.onResume();
	caricaListView();
	
}

	/**
	 * A connection still being set up counts as online; no active network means offline.
	 */
	private boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}

	
	// msg.what: >0 trasmissione riuscita, -1 nulla da trasmettere o errore, -100 presenza gia' trasmessa
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	// Only the dialog currently held in alert is closed.
	    	if(alert.isShowing())
	        alert.dismiss();
	        // -100 shows no dialog, but every message ends with a list reload, so a run with
	        // already-sent records reloads several times.
	        if(msg.what>-100){
	        	if(msg.what>0){
	        		buildAlertMessageNoTrasmissione(getResources().getString(R.string.trasmavvenconsucc));
	        	}else if(msg.what==-1){
	        		buildAlertMessageNoTrasmissione(getResources().getString(R.string.nessunapresautdatrasm));
	        	}
	        }
	        
	        caricaListView();
	        
	    }

	};

	/**
	 * Needs the company's start and end settings and a network before it shows the waiting dialog
	 * and starts the sending thread.
	 */
	private void trasmettiPresenze() {
		
		Azienda azienda = new DBAzienda(this).selectAzienda();
		
		if(azienda.getPresenza_inizio()==null || azienda.getPresenza_fine()==null){
			Toast.makeText(this, "Dati mancanti, impossibile trasmettere", Toast.LENGTH_SHORT).show();
			return;
			
		}
		
		if(!isOnline()){
			Toast.makeText(this, "Connessione a internet assente, impossibile trasmettere", Toast.LENGTH_SHORT).show();
			return;
			
		}
	
		
		// The dialog is stored in alert before the thread starts, so the thread's messages find it
		// there.
		buildAlertAttenderePrego();
		new Thread(new Runnable(){
			public void run() {
				int result = 0;


				// Server host, port and user come from preferences, with a default host, port
				// "443" and an empty user.
				SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
				String ip = settings.getString("ip", "server.example");
				String porta = settings.getString("porta", "443");
				prot = "http";
				String username = settings.getString("username", "");
				
				
				 
				
				
				for (Presenza  presenza: presenzas) {
					
					// Records lacking a positive start or end time are skipped without any
					// message.
					if( presenza.getPresenza_inizio()==null || presenza.getPresenza_inizio().getTime()<=0||presenza.getPresenza_fine()==null ||presenza.getPresenza_fine().getTime()<=0){
						continue;
					}
					
					// Already transmitted records are reported with -100 and not sent again.
					if(presenza!= null && presenza.getTrasmesso()!=null && presenza.getTrasmesso()==1l){
						handler.sendEmptyMessage(-100);
						continue;
					}
					
					if(porta.trim().equals("443")){
						prot="https";
					}
					// Sends the entry badge with direction 0; if it fails the whole record is
					// skipped, so exit and main requests are not sent.
					if(presenza.getEntrata()!=null){
						
						
						try {
							String urlEntraPresenza= prot+"://"+ip+":"+porta+"/ByronWeb/seam/resource/rest/bene/"+presenza.getEntrata()+"/0/"+username+"/badgeFromMobile";
					
				            URL url = new URL(urlEntraPresenza);
				            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
				            urlConnection.setRequestMethod("GET");
				            InputStream inputStream = urlConnection.getInputStream();
				               InputStreamReader isw = new InputStreamReader(inputStream);
				               BufferedReader br = new BufferedReader(isw);
				               String line;
				            // The response body is read and discarded; only the request completing
				            // without an exception counts.
				            while((line = br.readLine())!=null) {
				            	
				            }
				              br.close();
				              Log.e("DEBUG", "ARRIVO QUI 2 ENTRATA");
				            
				        } catch (Exception e) {
				            e.printStackTrace();
				            continue;
				        }
						
					}
					
					if(porta.trim().equals("443")){
						prot="https";
					}
					// Sends the exit badge with direction 1; a failure again skips the rest of
					// this record.
					if(presenza.getUscita()!=null){
						try {
							String urlUscitaPresenza=prot+"://"+ip+":"+porta+"/ByronWeb/seam/resource/rest/bene/"+presenza.getUscita()+"/1/"+username+"/badgeFromMobile";
						  URL url = new URL(urlUscitaPresenza);
						  HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
				            urlConnection.setRequestMethod("GET");
				            InputStream inputStream = urlConnection.getInputStream();
				               InputStreamReader isw = new InputStreamReader(inputStream);
				               BufferedReader br = new BufferedReader(isw);
				               String line;
				            while((line = br.readLine())!=null) {
				            	 
				            }
				              br.close();
				              Log.e("DEBUG", "ARRIVO QUI 2 USCITA");
				            
				        } catch (Exception e) {
				            e.printStackTrace();
				            continue;
				        }
						
					}
					
					Long xentrata = ((Presenza) presenza).getPresenza_inizio().getTime();
					Long xuscita = ((Presenza) presenza).getPresenza_fine().getTime();
					
					String pause;
					
					if(((Presenza) presenza).getPause()!=null){				
						pause = ((Presenza) presenza).getPause();				
					}else{
						pause = "";							
					}
					
					Double latE = ((Presenza) presenza).getLatEntrata();
					Double latU = ((Presenza) presenza).getLatUscita();
					Double lngE = ((Presenza) presenza).getLngEntrata();
					Double lngU = ((Presenza) presenza).getLngUscita();
					
					// Spaces are removed before defaulting, e.g. "12:00 - 12:30" becomes
					// "12:00-12:30"; an empty result becomes "no".
					pause = pause.replaceAll(" ", "").trim();
					
					String note = ((Presenza) presenza).getNote();
					if(note==null || note.equals("")){
						note = "-";
					}
					
					if(pause==null || pause.equals("") ){				
						pause="no";				
					}							
											
					String idboa = "-1";	
					String kminusc = "-1";
					String kmentrata = "-1";				
					
					// Vehicle id and both kilometre readings are sent only when all are present;
					// otherwise each stays "-1".
					if( presenza.getAutomezzoId()!=null &&  presenza.getAutomezzoId()>0 && presenza.getKilometriiniziali()!=null && !presenza.getKilometriiniziali().equals("") && presenza.getKilometrifinali()!=null && !presenza.getKilometrifinali().equals("") ){
						
						kminusc = presenza.getKilometriiniziali();
						kmentrata = presenza.getKilometrifinali();					
						idboa = presenza.getAutomezzoId()+"";
					}
					
					
					// Kilometre text containing "null" is also replaced by "-1".
					if(kminusc == null || kminusc.contains("null")){
						kminusc = "-1";
					}
					if(kmentrata == null || kmentrata.contains("null")){
						kmentrata = "-1";
					}
					
					
					
					String desc_lavori = presenza.getDesc_lavori()!=null ? presenza.getDesc_lavori() : "";
					String squadra = presenza.getSquadra()!=null ? presenza.getSquadra() : "";
					
					
					// Newlines, carriage returns, slashes and backslashes are removed so the text
					// stays one path segment; an empty result becomes "-".
					desc_lavori = desc_lavori.replaceAll(Pattern.quote("\n"),""); 
					desc_lavori = desc_lavori.replaceAll(Pattern.quote("\r"),""); 
					desc_lavori = desc_lavori.replaceAll(Pattern.quote("/"),""); 					
					desc_lavori = desc_lavori.replaceAll(Pattern.quote("\\"),""); 
					
					
					if(desc_lavori==null || desc_lavori.isEmpty()){
						desc_lavori = "-";
					}
					
					// Same cleanup for the team text, with "-" when nothing is left.
					squadra = squadra.replaceAll(Pattern.quote("\n"),""); 
					squadra = squadra.replaceAll(Pattern.quote("\r"),""); 
					squadra = squadra.replaceAll(Pattern.quote("/"),""); 					
					squadra = squadra.replaceAll(Pattern.quote("\\"),""); 
					
					
					if(squadra==null || squadra.isEmpty()){
						squadra = "-";
					}
					
					
					HttpURLConnection urlConnection = null;
					BufferedReader br = null;
					try {
					if(porta.trim().equals("443")){
						prot="https";
					}
									// Each field is one path segment in a fixed order. Free text
									// goes through codifica, while times and coordinates are
									// inserted as their number text.
									String urlTrasmissione=prot+"://"+ip+":"+porta+"/ByronWeb/seam/resource/rest/bene/"+xentrata+"/"+xuscita+"/"+latE+"/"+lngE+"/"+latU+"/"+lngU+"/"+codifica(pause)+"/"+idboa+"/"+kminusc+"/"+kmentrata+"/"+username+"/"+codifica(note)+"/"+codifica(squadra)+"/"+codifica(desc_lavori)+"/presenzeAutomezzi4";
					URL url = new URL(urlTrasmissione);
					Log.e("DEBUG", "ARRIVO QUI "+ url.toString());
						  urlConnection = (HttpURLConnection)url.openConnection();
				            urlConnection.setRequestMethod("GET");
				            InputStream inputStream = urlConnection.getInputStream();
				               InputStreamReader isw = new InputStreamReader(inputStream);
				               br = new BufferedReader(isw);
				               String line;
				            while((line = br.readLine())!=null) {
				            	 
				            }
				              br.close();
				              Log.e("DEBUG", "ARRIVO QUI 2");
				              // Marking and saving the record makes the next run report it with
				              // -100 instead of resending it.
				              presenza.setTrasmesso(1l);
				              new DbPresenza(PresenzaList.this).update(presenza);
				              result = 1;
				        } catch (Exception e) {
							// A failure is reported at once and the loop moves to the next record.
							handler.sendEmptyMessage(-1);
				            e.printStackTrace();
				        } finally {
				        	// Closing here also covers paths where an exception stopped the body
				        	// before its own close.
				        	if(br!=null){
				        		try { br.close(); } catch (Exception ex) { }
				        	}
				        	if(urlConnection!=null){
				        		urlConnection.disconnect();
				        	}
				        }
				              
				}
					
				// result becomes 1 once any record succeeds. Example: one record sent and another
				// failing gives -1 then 1; all records skipped gives -1.
				if(result==0){
					result=-1;
				}
				
				handler.sendEmptyMessage(result);
			}
		}).start();
	}

	/**
	 * URLEncoder form-encodes spaces as "+", so they are turned into "%20" for a path: "a b"
	 * becomes "a%20b". A literal "+" is already "%2B" and is untouched.
	 */
	private static String codifica(String s) throws java.io.UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	private void buildAlertMessageNoTrasmissione(String messaggio) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messaggio)
		       .setCancelable(false)
		       .setNegativeButton("ok", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                 // Closing the message reloads the list as well.
		                 caricaListView();
		           }
		       });
		// This local dialog shadows the field, so alert keeps referring to the waiting dialog.
		AlertDialog alert = builder.create();
		alert.show();
		
		
	}
	
	public ImageView getIndietro() {
		return indietro;
	}

	public void setIndietro(ImageView indietro) {
		this.indietro = indietro;
	}

	public ImageView getAvanti() {
		return avanti;
	}

	public void setAvanti(ImageView avanti) {
		this.avanti = avanti;
	}

	private void generaPresenzaOld() {
	}
	
}
