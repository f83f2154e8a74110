/*
 * Shows one sale: it loads the sale named by the venditaId extra, shows its customer and site,
 * lists its product rows with a VAT-inclusive total, and opens VenditaProdottoHome to add rows.
 * onResume rebuilds the list and total from the database each time, so rows added in the other
 * screen appear on return. The options menu offers sending. trasmetti posts the sale as JSON on a
 * background thread, and the handler field carries the server reply or an error text back to the
 * UI thread as a toast. venditaCorrente is the shared state: initComponents sets it,
 * caricaListView refreshes it and sending reads it.
 */
package it.codebase.byron.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

import it.codebase.byron.mobile.adapters.VenditaProdottoListAdapter;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DbIva;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.database.DbVendita;
import it.codebase.byron.mobile.database.DbVenditaProdotto;
import it.codebase.byron.mobile.entity.CustomMenuEntry;
import it.codebase.byron.mobile.entity.Iva;
import it.codebase.byron.mobile.entity.Vendita;
import it.codebase.byron.mobile.entity.VenditaProdotto;
import it.codebase.byron.mobile.util.ActivityMtt;
import it.codebase.byron.mobile.util.CustomMenuAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class VenditaHome extends ActivityMtt {

	private Button aggiungiProdotto;
	private ListView listaProdotti;
	/**
	 * Set by initComponents during onCreate and replaced with a fresh database copy on each
	 * caricaListView, so trasmetti serialises the copy from the last reload.
	 */
	private Vendita venditaCorrente;
	private VenditaProdottoListAdapter vpla;
	
	private ImageButton imageMenuRosko;
	private TextView clienteText;
	private TextView sitoText;
	private TextView totaleText;
	
	/**
	 * Scheme for the send URL. trasmetti switches it to https when the port is 443, and because it
	 * is a field the change lasts for later sends from this screen.
	 */
	private String prot = "http";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendita_home);
        initComponents();
        attaccaMetodi();
    }
	
    @Override
	protected void onResume() {
		super.onResume();
		caricaListView();
	}

	/**
	 * getActiveNetworkInfo returns null when no network is active, which counts as offline just
	 * like a disconnected network.
	 */
	private boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}

	/**
	 * Skips everything while the sale has no stored id (null or 0). Otherwise it re-reads the sale
	 * and builds a new adapter over its rows. Each row counts as price times quantity, or price
	 * alone when quantity is null, plus VAT when the row's rate is non-zero. Example: price 10,
	 * qty 3, rate 22 gives 30 + 6.6 = 36.6, shown as 36.60.
	 */
	public void caricaListView() {
    	if( venditaCorrente.getId() != null && venditaCorrente.getId()!=0l ){
	    	venditaCorrente = new DbVendita(this).selectById(venditaCorrente.getId());
	    	LinkedList<VenditaProdotto> listaVenditaProdotti = new DbVenditaProdotto(this).selectByVendita( venditaCorrente.getId() );
	        vpla = new VenditaProdottoListAdapter(this,-1,listaVenditaProdotti,this);
	    	listaProdotti.setAdapter(vpla);
	    	
	    	// Calcolo il totale della vendita
	    	Double totale = 0.0d; 
	    	for( VenditaProdotto vp : vpla.getListaVenditaProdotti() ){
	    		Double aliquota = 0.0d;
	    		Double importo = 0.0d;
	    		// A row adds no VAT when its rate id is null or 0, or when DbIva finds no rate.
	    		// VenditaProdottoHome leaves ivaId unset when the chosen rate has id 0.
	    		if( vp.getIvaId() != null && vp.getIvaId() != 0 ){
	    			Iva iva = new DbIva(this).selectById( vp.getIvaId() );
	    			if( iva != null && iva.getAliquota() != 0 ){
	    				aliquota = iva.getAliquota();
	    			}
	    		}
    			if( vp.getPrezzo() != null && vp.getQty() != null ){
    				importo += vp.getPrezzo() * vp.getQty();
    			}else if( vp.getPrezzo() != null ){
    				importo += vp.getPrezzo();
    			}
    			if( aliquota != 0 ){
    				importo += importo * aliquota / 100;
    			}	    			
	    		totale += importo;
	    	}	  
	    	DecimalFormat f = new DecimalFormat("0.00");
	    	totaleText.setText("Totale: \u20ac " + f.format(totale) );
    	}
    }

	private void attaccaMetodi() {
		// Al click apro l'inserimento di un prodotto nella vendita
		aggiungiProdotto.setOnClickListener( new View.OnClickListener() {
	        public void onClick( View v ){
	        	aggiungiProdotto();
	        }
	    });
		
		imageMenuRosko.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	openOptionsMenu();
	        }
	    });
	}

	/**
	 * Only a stored sale can receive rows. The id travels under idVendita, the key that
	 * VenditaProdottoHome reads.
	 */
	private void aggiungiProdotto() {
		if( venditaCorrente != null && venditaCorrente.getId()!=null && venditaCorrente.getId() != 0 ){
			Intent intent = new Intent(this,VenditaProdottoHome.class);
			intent.putExtra("idVendita", venditaCorrente.getId() );
			startActivity( intent );
		}
	}

	/**
	 * Id of the single menu entry, matched in onMenuItemSelected.
	 */
	private static final int TRASMETTI = 0;
	
    /**
     * Builds a dialog list in place of a native menu. The item listener calls getAlertDialogMenu()
     * only when clicked, and by then it returns the dialog stored at the end of this method.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
    	View dialogView = creaDialog(R.layout.menu_custom_mtt);

		List<CustomMenuEntry> listaMenu = new ArrayList<CustomMenuEntry>();
		listaMenu.add(new CustomMenuEntry(TRASMETTI, getResources().getString(R.string.trasmetti), R.drawable.trasmetti,
				null, null));

		CustomMenuAdapter cma = new CustomMenuAdapter(this,
				R.layout.menu_custom_mtt, listaMenu);

		this.getLayoutInflater();
		ListView lista = (ListView) dialogView
				.findViewById(R.id.menu_custom_list_view);
		lista.setAdapter(cma);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentAdapter, View view,
					int position, long id) {
				onMenuItemSelected(listaMenu.get(position));
				getAlertDialogMenu().dismiss();
			}
		});

		setAlertDialogMenu(getMenuDialogBuilder().create());
		return true;
	}

    public boolean onMenuItemSelected(CustomMenuEntry menuEntry){
    	if( menuEntry.getIdVoce() == TRASMETTI ){
    		
    		// A sale linked to a visit is not sent on its own. Only sales with a null or 0
    		// visitaId go to trasmetti.
    		if( venditaCorrente.getVisitaId() != null && venditaCorrente.getVisitaId() != 0 ){
    			Toast.makeText(VenditaHome.this, "La trasmissione verrà effettuata con la visita", Toast.LENGTH_LONG).show();
    		}else{
    	    	trasmetti();
    		}
    	
    	}
    	return true;
    }
    
    private void initComponents() {
    	aggiungiProdotto = (Button) findViewById(R.id.aggiungiProdotto);
    	listaProdotti = (ListView) findViewById(R.id.listaProdotti);
    	clienteText = (TextView) findViewById(R.id.clienteText);
        sitoText = (TextView) findViewById(R.id.sitoText);
        totaleText = (TextView) findViewById(R.id.totaleText);
        imageMenuRosko = (ImageButton) findViewById(R.id.imageMenuRosko);
        
        // Without extras, venditaCorrente is never assigned, and the customer and site lookups
        // below depend on it. A missing venditaId key reads as 0 and leaves an empty Vendita.
        if( getIntent().getExtras() != null ){
			Long venditaId = getIntent().getExtras().getLong("venditaId");
			venditaCorrente = new Vendita();
			if( venditaId != null && venditaId != 0 ){
				venditaCorrente = new DbVendita(this).selectById(venditaId);
			}
		}
        String ragioneSociale = new DBClienti(this).selectById( venditaCorrente.getClienteId() ).getRagione_sociale();
        String descrizioneSito = new DbSiti(this).selectById(venditaCorrente.getSitoId()).getDescrizione();
        clienteText.setText(ragioneSociale);
        sitoText.setText(descrizioneSito);
    }
    
    /**
     * Created on the main thread while the activity is built, so messages posted from trasmetti's
     * worker thread are handled on the main thread, where a Toast can be shown. msg.obj is either
     * the response body or an error text.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mostraMessaggio(msg.obj.toString());
        }
    };
    
    public void mostraMessaggio(String m){
        Toast.makeText(VenditaHome.this, m, Toast.LENGTH_LONG).show();
    }
    
    /**
     * The network check runs on the UI thread before the worker starts, so no thread is started
     * without a connection.
     */
    public void trasmetti(){
    	// Controllo la connessione
    	if (!isOnline()) {
    		Toast.makeText(VenditaHome.this, "Richiesta connessione a internet", Toast.LENGTH_LONG).show();
    		return;
    	}
    	// Esegue l'invio in un thread separato
        new Thread(new Runnable() {
            public void run() {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                try {
                    // The server address and port come from MyPrefsFile and fall back to the given
                    // defaults when unset.
                    String pref = "MyPrefsFile";
                    SharedPreferences sp = getSharedPreferences(pref, MODE_PRIVATE);
                    
                    String ip = sp.getString("ip","accesso.server.example");
	        		String porta = sp.getString("porta", "443");
	        		sp.getString("username","");
	        		
                    if( porta.trim().equals("443") )
                        prot = "https";
                    
	        		String myUrl = prot + "://" + ip + ":" + porta + "/ByronWeb/seam/resource/rest/bene/creaVendita";
	        				        		
                    // Only fields marked with Gson's @Expose annotation are serialised.
                    String myJson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(venditaCorrente);
	        		
	        		Log.e( "DEBUG" , myJson );
                    
                    HttpPost post = new HttpPost(myUrl);
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
                    // The JSON travels as a single form field named vendita, URL-encoded as UTF-8.
                    pairs.add(new BasicNameValuePair("vendita",myJson));
                    post.setEntity( new UrlEncodedFormEntity(pairs, "UTF-8") );
                    HttpResponse response = httpClient.execute(post);
                    
                    HttpEntity entity = response.getEntity();
                    // The reply body is shown to the user as it is. A response without an entity
                    // shows nothing.
                    if (entity != null) {
                        byte[] bytes = IOUtils.toByteArray(entity.getContent());
                        String jsonString = new String(bytes);                           
                        Message msg = new Message();
                        msg.obj = jsonString;
                        handler.sendMessage(msg);                        
                    }
                    
                } catch (Exception e) {
                    // Any failure, network errors included, becomes the same generic error toast.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = "Errore durante la trasmissione";
                    handler.sendMessage(msg);
                } finally {
                    // Shutting down the connection manager releases the client's connections on
                    // both success and failure.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }).start();
    }
    
}
