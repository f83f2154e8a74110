/*
 * Renders Bene rows with a description and two buttons, one for the safety sheet and one for the
 * technical sheet. A button is hidden when its file field is null. A click calls getScheda, which
 * on a new thread builds a PDF URL from the "ip" and "porta" preferences and passes it to
 * OpenFileHtml.openPdf. Rows alternate white and light grey by position parity.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.codebase.byron.mobile.entity.Bene;
import it.codebase.byron.mobile.util.OpenFileHtml;

import java.io.File;
import java.net.URL;
import java.util.LinkedList;

/**
 * List Adapter personalizzato per la lista dei beni con scheda tecnica e scheda di sicurezza
 *
 */
public class ProdottiAdapterStSs extends ArrayAdapter<Bene> implements  IconContextMenu.IconContextMenuOnClickListener, DialogInterface.OnClickListener {
	
	private static final int CONTEXT_MENU_ID = 0;
	private static final int st = 1;
	private static final int ss = 2;
	
	private LinkedList<Bene>  lista;
	
    private Context context;
	private IconContextMenu iconContextMenu = null;
	/**
	 * Overwritten by each getScheda call just before the URL is built.
	 */
	private String prot="http";
	

	/**
	 * costruttore
	 * @param context
	 * @param textViewResourceId
	 * @param lista
	 */
	public ProdottiAdapterStSs( Context context, int textViewResourceId, LinkedList<Bene> lista) {
		super(context, textViewResourceId, lista);
		this.context=context;
		this.lista = lista;
		
		// Built once here and reused for every row that getView inflates.
		inflater = LayoutInflater.from(context);
	}
	
	LayoutInflater inflater;

	/**
	 * id del bene alla posizione indicata
	 */
	@Override
	public long getItemId(int position) {
		// Looks up the id directly in the stored list, which is the same list handed to the
		// superclass.
		return lista.get(position).getId();
	}
	
	/**
	 * per ogni singola riga della lista
	 */
	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		
		final Bene prod = lista.get(position);
		
		if( prod == null ) {
			return null;
		}
		String prodotto = prod.getDescrizione();

		// A new row is inflated on every call and convertView is not reused, so each row's
		// listeners capture this position's Bene.
		View v=inflater.inflate(R.layout.prodotto_row, null);
		
		TextView tv = (TextView) v.findViewById(R.id.prodText);
		
        if (tv != null) {
         tv.setText(prodotto);
        }
        

		
		// If either button is missing from the row, the exception is printed and the remaining
		// button setup for that row is skipped.
		try {
			Button schedaSicurezza = (Button) v.findViewById(R.id.schedaSicurezza);
			schedaSicurezza.setOnClickListener(  new View.OnClickListener() {
				 public void onClick( View v ) {
					 schedaSicurezza(prod.getId());
				 }
			}); 
			// A null file reference means no sheet exists, so the button is removed from the
			// layout.
			if(prod.getSchedaDiSicurezzaFile()==null){
				schedaSicurezza.setVisibility(View.GONE);
			}
			
			Button schedaTecnica = (Button) v.findViewById(R.id.schedaTecnica);
			schedaTecnica.setOnClickListener(  new View.OnClickListener() {
				 public void onClick( View v ) {
					 schedaTecnica(prod.getId());
				 }
			}); 	  
			if(prod.getSchedaTecnicaFile()==null){
				schedaTecnica.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

        
        // Position 0 gets white and position 1 gets #ebebeb. Both the text's parent and
        // grandparent are painted, so the row layout must nest the TextView inside two
        // LinearLayouts.
        if (position % 2 == 0){
        	if (tv != null) {
    	        LinearLayout layout = ((LinearLayout) tv.getParent().getParent());
    	        ((LinearLayout)tv.getParent()).setBackgroundColor(Color.parseColor("#ffffff"));
    	        layout.setBackgroundColor(Color.parseColor("#ffffff"));
           }
    	}
        else{
        	if (tv != null) {
    			LinearLayout layout = ((LinearLayout) tv.getParent().getParent());
        		((LinearLayout)tv.getParent()).setBackgroundColor(Color.parseColor("#ebebeb"));
    	        layout.setBackgroundColor(Color.parseColor("#ebebeb"));
    	     }
        }
        return v;
	}
	
	public void onClick( final DialogInterface dialog, final int which ) {}
	
	public void onClick( final int item ) {	}

	
	public void schedaSicurezza(Long bene_id){
		// "downloadSSP" becomes both a path segment of the URL and the file-name prefix.
		getScheda(bene_id, "downloadSSP");
	}
	public void schedaTecnica(Long bene_id){
		// "downloadSTP" selects the technical sheet in the same URL scheme.
		getScheda(bene_id, "downloadSTP");
	}
	
	public void getScheda(final Long bene_id,final String tipo) {
		// Runs on a worker thread so the network access stays off the UI thread.
		Thread th = new Thread(new Runnable() { 
			public void run() {
				try {
					
				    // Creates <filesDir>/Byron/schedeTecSic if it does not exist yet.
				    File folder = new File(context.getFilesDir()+"/Byron/schedeTecSic");
				    if (!folder.exists()) {
				      folder.mkdirs();
					}

					File f = new File(folder,tipo+"_"+String.valueOf(bene_id)+".pdf");
					SharedPreferences settings = context.getSharedPreferences("MyPrefsFile",
							Context.MODE_PRIVATE);

					// These defaults apply when the preferences have never been saved.
					String i = settings.getString("ip", "accesso.example");
					String p = settings.getString("porta", "443");
					
					// Port 443 switches the field to https; any other port uses http.
					if (p.trim().equals("443")) {
						prot = "https";
					} else {
						prot = "http";
					}
					
					URL url = new URL(prot + "://" + i + ":"
							+ p + "/ByronWeb/seam/resource/rest/bene/"+tipo+"/"+String.valueOf(bene_id)+".pdf");
					System.out.println(url.toString());

					// Called from the worker thread, not from the UI thread.
					OpenFileHtml.openPdf(url.toString(), context);
			 } catch (Exception e) {
					// Failures are only printed, and the user gets no feedback.
					e.printStackTrace();
				
			 }
		}
	});
		th.start();
	}
	


}
