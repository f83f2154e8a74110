/*
 * Adapter for rat-proofing measures. Each row shows the effective description and the opening
 * date, adds the closing date when the measure is resolved, and picks a signal icon by level or a
 * check icon once resolved. Rows are recycled through convertView, and backgrounds alternate grey
 * and white by position.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.codebase.byron.mobile.database.DbProofing;
import it.codebase.byron.mobile.entity.MisureRatProofing;

import java.text.SimpleDateFormat;
import java.util.LinkedList;

/**
 * ListAdapter personalizzato per visualizzare la lista delle misure di rat proofing
 *
 */
public class ProofingAdapter extends ArrayAdapter<MisureRatProofing> {
	
	private LinkedList<MisureRatProofing>  lista;
	private Context context;
	
	private DbProofing dbProofing=null;
	

	/**
	 * costruttore
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 */
	public ProofingAdapter( Context context, int textViewResourceId, LinkedList<MisureRatProofing> objects,VistaActivity notificaActivity) {
		super(context, textViewResourceId, objects);
		this.lista = objects;
		this.context = context;
		this.dbProofing = new DbProofing(this.context);
	}

	@Override
	public long getItemId(int position) {
		return lista.get(position).getId();
	}
	
	@Override
	public MisureRatProofing getItem(int position) {
		// Logs every item lookup under the tag "pos2".
		Log.d("pos2", "posizione: "+position);
		return lista.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		ImageView icon=null;
		TextView tv = null;
		// Inflates a row only when there is no recycled view to reuse.
		if (v == null) {
		    LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    v = vi.inflate(R.layout.proofing_row,   null);
		}
		final MisureRatProofing notifica = lista.get(position);

		if( notifica != null ) {
			TextView data = (TextView) v.findViewById( R.id.data );
			tv = (TextView) v.findViewById( R.id.desc );
			icon = (ImageView) v.findViewById( R.id.icon );

			if( tv  != null) {
				 // Formats as day/month/two-digit year.
				 SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy");
				 tv.setText(notifica.getDescrizioneEff());
				 data.setText( "Aperto il "+formatter.format( notifica.getData() ));
				 
				 // A resolution time of 0 (the epoch) means the measure is still open.
				 // getDataRisoluzione must never be null.
				 if(notifica.getDataRisoluzione().getTime()!=0){
					 data.setText( "Aperto il "+formatter.format( notifica.getData() ) +" chiuso "+
							 formatter.format( notifica.getDataRisoluzione() ));
				 }
				 
				 // Green is the default. Levels 2, 3 and 4 switch it to yellow, orange and red,
				 // and any other level stays green. A resolved measure gets the check icon
				 // whatever its level, so level 4 with a resolution date shows the check.
				 icon.setImageResource(R.drawable.segnaleverde);
				 if(notifica.getLivello()==2){
					 icon.setImageResource(R.drawable.segnalegiallo);
		         }
		         if(notifica.getLivello()==3){
		        	 icon.setImageResource(R.drawable.segnalearancio);
		         }
		         if(notifica.getLivello()==4){
		        	 icon.setImageResource(R.drawable.segnalerosso);
		         }
		         if(notifica.getDataRisoluzione().getTime()!=0){
		        	 icon.setImageResource(R.drawable.cheked);
		         }
				 
			} 
       }
        
        // Even rows are grey and odd rows are white, the reverse of ProdottiAdapterStSs. The icon
        // is assumed present whenever the description view is found.
        if (position % 2 == 0){
	        if (tv != null) {
	        	LinearLayout layout = ((LinearLayout) tv.getParent().getParent());
	        	((LinearLayout)tv.getParent()).setBackgroundColor(Color.parseColor("#ebebeb"));
		        layout.setBackgroundColor(Color.parseColor("#ebebeb"));
		        icon.setBackgroundColor(Color.parseColor("#ebebeb"));
	        }
        }else{
        		if (tv != null) {
					LinearLayout layout = ((LinearLayout) tv.getParent().getParent());
					((LinearLayout)tv.getParent()).setBackgroundColor(Color.parseColor("#ffffff"));
					layout.setBackgroundColor(Color.parseColor("#ffffff"));
					icon.setBackgroundColor(Color.parseColor("#ffffff"));
        		}
        }
		return v;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
