/*
 * Lists the sectors of one site, identified by the sitoId extra, from the local DbSettori, leaving
 * out the "Tutti" sector. Tapping a row stores its id and opens an icon menu. The menu leads to
 * the sector's workstations, its floor-plan PDF, a new inspection, or assigning a scanned QR code.
 * A separate button creates a new sector on the server and stores it locally. Network calls run on
 * background threads and report back through the handler field with codes 1, -1 and -2. The
 * handler dismisses the waiting dialog, reloads the activity, or shows a toast or an error dialog.
 * The protocol string prot is shared with PlanimetriaDownloadTask.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.entity.Settore;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.util.BarcodeUtils;
import it.codebase.byron.mobile.util.OpenFileHtml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SettoriListConsultazione extends ListActivity implements
		IconContextMenu.IconContextMenuOnClickListener, DialogInterface.OnClickListener {

	/**
	 * Starts as http and is set to https whenever the configured port is 443. Nothing here sets it
	 * back to http.
	 */
	String prot = "http";
	
	Long sitoId;

	/**
	 * Menu item ids that IconContextMenu passes back to onClick(int). The value 4 is also used as
	 * the request code for the scanner activity.
	 */
	private static final int PLANIMETRIA = 1;
	private static final int DOTAZIONE = 2;
	private static final int SOPRALUOGO = 3;
	private static final int ASSEGNA_BARCODE = 4;

	Dialog dialog;

	DbSettori dbSettori;

	private static final int CONTEXT_MENU_ID = Menu.FIRST;

	private IconContextMenu iconContextMenu = null;
	
	ByronMobile application;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		
		ByronMobile application = (ByronMobile)getApplication();

		setContentView(R.layout.settore_list);

		// Throws if the activity is started without extras. A missing sitoId key gives 0.
		sitoId = bundle.getLong("sitoId");

		// This local shadows the field and serves only the list query. The field that comunica and
		// the barcode flow rely on is assigned further down.
		DbSettori dbSettori = new DbSettori(this);
		//tutto tranne un settore Tutti
		LinkedList<Settore> lista = dbSettori.selectBySitoIdSenzaTutti(sitoId);

		// The list is later clicked by id, so settoreSelezionato depends on the adapter's
		// getItemId returning the sector id.
		SettoreAdapterConsultazione adapter = new SettoreAdapterConsultazione(this, R.layout.settore_row, lista
				);
		this.setListAdapter(adapter);

		final Resources res = getResources();
		iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);

		iconContextMenu.addItem(res, getResources().getString(
				R.string.postazioni), R.drawable.gestionevisita,
				DOTAZIONE);
		
		iconContextMenu.addItem(res, getResources().getString(
				R.string.planimetria), R.drawable.planimetriagrigia,
				PLANIMETRIA);
		
		iconContextMenu.addItem(res, getResources().getString(
				R.string.sopralluogo), R.drawable.riepilogo_bar2,
				SOPRALUOGO);
		
		iconContextMenu.addItem(res, getResources().getString(
				R.string.assegnaBarCode), R.drawable.barcode2,
				ASSEGNA_BARCODE);
		
		iconContextMenu.setOnClickListener(this);

		Button aggiungi = (Button) findViewById(R.id.crea);

		aggiungi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				aggiungi();
						
			}
		});

		this.dbSettori = new DbSettori(this);

		registerForContextMenu(getListView());
	}

	/**
	 * Asks for the new sector's description in a dialog. Only the positive button acts, by passing
	 * the text to comunica.
	 */
	public void aggiungi() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle(getResources().getString(
				R.string.crea)+" "+getResources().getString(R.string.settore));
		alertDialog.setMessage(getResources().getString(
				R.string.descrizione));

		final EditText input = new EditText(this);

		alertDialog.setView(input);

		alertDialog.setPositiveButton(R.string.crea,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						comunica(input.getText().toString());
					}
				});
		alertDialog.setNegativeButton(R.string.annulla,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Shows a non-cancelable waiting dialog, then creates the sector on the server from a worker
	 * thread. The handler must receive 1 or -1 to dismiss that dialog.
	 */
	public void comunica(final String input) {

		buildAlertAttenderePrego();

		new Thread(new Runnable() {

			public void run() {


				// Spaces become hyphens before URL encoding: "Piano terra" is sent as
				// "Piano-terra", and the same hyphenated name is stored locally.
				String nome = input.toString().trim().replaceAll(" ", "-");

				SharedPreferences preferenze = getSharedPreferences("MyPrefsFile",
						0);

				String ip = preferenze.getString("ip", "accesso.server.example");
				String porta = preferenze.getString("porta", "443");
				String username = preferenze.getString("username", "");


				HttpURLConnection urlConnection = null;

				// The request always sends id -1 in the path. The id used locally is the one the
				// server returns.
				Long id=-1L;

				try {

					if (porta.trim().equals("443")) {
						prot = "https";
					}

					URL url = new URL(prot + "://" + ip + ":" + porta + "/ByronWeb/seam/resource/rest/bene/"+id+"/"+URLEncoder.encode(nome, "UTF-8")+"/"+sitoId+"/"+username+"/creaModificaSettore");

					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("GET");

					InputStream it = urlConnection.getInputStream();

					String risposta = generateString(it);

					// The reply must be a bare number such as "57". An empty reply is reported as
					// an error. A non-numeric reply makes parseLong throw, and the catch below
					// handles it.
					if(risposta==null||risposta.equals("")){
						handler.sendEmptyMessage(-1);
						return;
					}
					Long idSettore = Long.parseLong(risposta);
					
					dbSettori.insert(idSettore, nome,null, sitoId, null, 0L, null);


				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
					return;
				}

				// Reached only after the local insert succeeds. The handler then reloads the list
				// so the new sector appears.
				handler.sendEmptyMessage(1);
			}
		}).start();

	}

	AlertDialog alert = null;
	private void buildAlertAttenderePrego() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Trasmissione in corso, attendere")
        .setCancelable(false);
 
        alert = builder.create();
         
        alert.show();

	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	/**
	 * The Activity caches the dialog built here by id, so the menu is created once and reused on
	 * later showDialog calls.
	 */
	protected Dialog onCreateDialog(int id){
		try{
			dialog = iconContextMenu.createMenu("Menu");
			return dialog;
		}catch(Exception e){
			dialog = iconContextMenu.createMenu("Menu");
			return dialog;
		}
	}
	 
	@Override
	protected void onListItemClick(ListView l, View view, int i, long id) {
		

		super.onListItemClick(l, view, i, id);

		// The adapter's row id is kept for the menu actions that follow.
		settoreSelezionato = id;

		if (dialog == null) {
			dialog = new Dialog(this);
		}

		dialog.setTitle("Menu");
		 
		showDialog(CONTEXT_MENU_ID);
	}

	Long settoreSelezionato;

	@Override
	public void onClick(int menuId) {
		switch (menuId) {
		case PLANIMETRIA:
			
			planimetria() ;
			
			break;
		case DOTAZIONE:
			
			postazioni();
			
			break;
			
		case SOPRALUOGO:
			
			// Needs the site's client id, read from the local DbSiti. A sitoId with no local site
			// row would make sito null.
			Intent intent = new Intent(SettoriListConsultazione.this,CreaSopraLuogo.class);
			intent.putExtra("settoreId", settoreSelezionato);
			intent.putExtra("sitoId", sitoId);
			
			DbSiti dbSiti = new DbSiti(this);
			Sito sito = dbSiti.selectById(sitoId);
			intent.putExtra("clienteId", sito.getClienteId());
			startActivityForResult(intent, 0);
			
			break;
		
		case ASSEGNA_BARCODE:
			
			assegnaBarcode();
			
			break;

		}
		
		
		
	}

	
	
	/**
	 * Counts a connection still being set up as online.
	 */
	private boolean isOnline(){
	     ConnectivityManager cm =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	     NetworkInfo netInfo = cm.getActiveNetworkInfo();
	     if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	         return true;
	     }
	     return false;
	}


	private void assegnaBarcode() {

		// Checked before scanning because the assignment is sent to the server right after the
		// scan.
		if(!isOnline()){
			Toast.makeText(this, "Errore! Richiesta connessione a internet", Toast.LENGTH_LONG).show();
			return;
		}

		Log.e("DEBUG","IN assegnaBarcode");

		Intent intent = new Intent(this,  QrScanner.class);
		startActivityForResult(intent, ASSEGNA_BARCODE);


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.e("DEBUG","IN ACT REST");

		// Only a successful scan for ASSEGNA_BARCODE is handled here. Results from the inspection
		// and workstation screens (request code 0) go straight to super.
		if (resultCode == Activity.RESULT_OK) { 
			Log.e("DEBUG","IN ACT REST 1 ");

			if (requestCode == ASSEGNA_BARCODE) {
				Log.e("DEBUG","IN ACT REST 2");

				final DbSettori dbSettori = new DbSettori(this);
				String contents = data.getStringExtra("SCAN_RESULT");
				
				// The raw scan is normalised by BarcodeUtils before the duplicate check and before
				// sending, so both use the same form.
				final String finalContents = BarcodeUtils.parserizzaBarcode(contents);

				final String format = data.getStringExtra("SCAN_RESULT_FORMAT");
				
				// A code already held by any local sector is rejected before any network call.
				Settore settoreBarcodeGiaAssegnato = dbSettori.selectByBarCode(finalContents);
				
				if(settoreBarcodeGiaAssegnato!=null){
					Toast.makeText(this, "Errore! QRCODE "+finalContents+" gia' assegnato", Toast.LENGTH_LONG).show();
					return;
				}
				
				final Settore settore = dbSettori.selectById(settoreSelezionato);
				// The code is set only on the in-memory object. It reaches the database through
				// updateQrCode only when the server answers "ok".
				settore.setQrCode(finalContents);
				
				new Thread(new Runnable() {
					public void run() {
						try{
							SharedPreferences preferenze = getSharedPreferences("MyPrefsFile",
									0);

							String ip = preferenze.getString("ip", "accesso.server.example");

							String porta = preferenze.getString("porta", "443");

							
							if(porta.trim().equals("443")){
								prot="https";
							}
							String url = prot+"://" + ip + ":"
										+ porta + "/ByronWeb/seam/resource/rest/bene/" + settore.getId() +"/"+settore.getQrCode()+"/1/setBarcode";
	
							HttpClient httpClient = new DefaultHttpClient();
	       
							HttpGet httpGet=new HttpGet(url);
	       
							HttpResponse response= httpClient.execute(httpGet);

							HttpEntity entity = response.getEntity();
	
							if (entity != null) {

								Log.e("DEBUG","IN ACT REST2");

		                        InputStream in = entity.getContent();
		                        byte[] bs = IOUtils.toByteArray(in);
		                        String entityContents = new String(bs);
		                        in.close();
		                        
		                        Message message = new Message();
		                        
		     					Log.d("barcode", finalContents + "\n" + format+ " "+settore.getId());
		                          
		                        String messaggio = "";
								// Any reply other than exactly "ok" sends -1 with an empty text,
								// which shows the generic error dialog. A response with no entity
								// sends nothing at all.
								if (entityContents.equals("ok")) {
		     						
									messaggio  = "barcode "+finalContents+" assegnato";
		     						message.what = -2;
		     						
		     						dbSettori.updateQrCode(settore);
		     						
		     					}else{
		     						message.what = -1;
		     					}
								
								message.obj = messaggio;
								handler.sendMessage(message);
								
							}
	
	
						}catch(Exception e){
							e.printStackTrace();
							handler.sendEmptyMessage(-1);
						}
					}
				}).start();

				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void planimetria() {
		
		SharedPreferences preferenze = getSharedPreferences("MyPrefsFile",
				0);

		String ip = preferenze.getString("ip", "accesso.server.example");

		String porta = preferenze.getString("porta", "443");

		
		if(porta.trim().equals("443")){
			prot="https";
		}


		// Unlike PlanimetriaDownloadTask, this passes the PDF URL to OpenFileHtml and does not
		// download it here.
		OpenFileHtml.openPdf( 
				new String(prot + "://" + ip + ":"
						+ porta + "/ByronWeb/stampe/stampa_planimetria_settore_anon.seam?settoreId="
						+ settoreSelezionato) , this);
	}



	private void postazioni() {

		Intent intent = new Intent(this,DotazioneListConsultazione.class);
		intent.putExtra("settoreId", settoreSelezionato);

		startActivityForResult(intent, 0);
	}


	/**
	 * Created on the main thread, so messages from the worker threads are handled there. Code 1
	 * dismisses the waiting dialog and restarts this activity for the same site, which re-reads
	 * the list. Code -2 shows msg.obj as a toast. Code -1 dismisses the dialog and shows the error
	 * alert.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {

			if(msg.what>0){
				if (alert != null) {
					alert.dismiss();
				}
				Intent intent = new Intent(SettoriListConsultazione.this, SettoriListConsultazione.class);
				intent.putExtra("sitoId", sitoId);
				startActivityForResult(intent,0 );
				finish();
			}else if(msg.what==-2){
				Log.d("barcode", "" + msg.obj);
				Toast.makeText(SettoriListConsultazione.this, "" + msg.obj,
						Toast.LENGTH_LONG).show();
			}else if(msg.what==-1){
				if (alert != null) {
					alert.dismiss();
				}
				errore();
			}
		}
	};

	private void errore() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(
				R.string.erroresalvataggionoconnessione))
				.setCancelable(false)
				.setNegativeButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Reads the stream to the end and joins the lines with no separator, then trims. "123\n" gives
	 * "123" and an empty body gives "". The stream is closed on both the success and the failure
	 * path.
	 */
	public String generateString(InputStream stream) throws IOException {


		InputStreamReader isr = new InputStreamReader(stream);


		BufferedReader reader = new BufferedReader(isr);


		StringBuilder sb = new StringBuilder();


		String line = null;


		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			stream.close();
			throw e;
		} 
		
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}


		return sb.toString().trim();

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

	public void onInit(int status) {
		
	}
	
	
	
}
