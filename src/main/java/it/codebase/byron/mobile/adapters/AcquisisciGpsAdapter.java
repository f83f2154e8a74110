/*
 * Lists recorded GPS positions newest first, showing coordinates, a running number, a timestamp
 * and two status icons for whether a photo and a maintenance id are attached. The constructor
 * sorts the list oldest first once, and getView reads it back to front.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.entity.PosizioneGps;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AcquisisciGpsAdapter extends ArrayAdapter<PosizioneGps> {

	private List<PosizioneGps> listaPosizione;
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	public AcquisisciGpsAdapter(Context context, int textViewResourceId,
			List<PosizioneGps> listaPosizione) {
		// The base adapter receives no items, so getCount and getView work on listaPosizione
		// directly.
		super(context, textViewResourceId);

		// Sorts the caller's own list in place, ascending by the getData timestamp.
		Collections.sort(listaPosizione, new Comparator<PosizioneGps>() {
			public int compare(PosizioneGps pos1, PosizioneGps pos2) {
				return pos1.getData().compareTo(pos2.getData());
			}
		});

		this.listaPosizione = listaPosizione;

	}
	
	@Override
	public int getCount() {
		return this.listaPosizione.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		if (v == null) {
			v = vi.inflate(R.layout.acquisisci_gps_row, null);
		}
		
		TextView campoCoord= (TextView) v.findViewById(R.id.coord);
		TextView campoNumero= (TextView) v.findViewById(R.id.numero);
		TextView campoData= (TextView) v.findViewById(R.id.data);
		ImageView presenzaScarico= (ImageView) v.findViewById(R.id.imageScarico);
		ImageView presenzaFoto= (ImageView) v.findViewById(R.id.imageFoto);
		
		
		// newest position first
		int pos =(this.listaPosizione.size()-position) -1;
		PosizioneGps	pos1=listaPosizione.get(pos);
		Log.e("DEBUG", "pos "+pos1.getIdVisita()+" "+pos1.getManutenzioneId()+" "+pos1.getPathFoto());
		// An icon is set in both branches, so a recycled row never keeps the previous item's
		// state.
		if(pos1.getPathFoto()==null || pos1.getPathFoto().isEmpty()){
			presenzaFoto.setImageDrawable(v.getResources().getDrawable(android.R.drawable.presence_offline));
		}else{
			presenzaFoto.setImageDrawable(v.getResources().getDrawable(android.R.drawable.presence_online));
		}
		if(pos1.getManutenzioneId()==null || pos1.getManutenzioneId()==0){
			presenzaScarico.setImageDrawable(v.getResources().getDrawable(android.R.drawable.presence_offline));
		}else{
			presenzaScarico.setImageDrawable(v.getResources().getDrawable(android.R.drawable.presence_online));
		}
		// A failure while filling the text is swallowed, leaving whatever text the recycled row
		// already had.
		try {
			
			campoCoord.setText(pos1.getLatitudine()+" - "+pos1.getLongitudite());
			campoNumero.setText(""+(this.listaPosizione.size()-position));
			
			Calendar cal2=Calendar.getInstance();
			// getData is a millisecond timestamp, shown through sdf as day/month/year with 24-hour
			// time.
			cal2.setTimeInMillis(pos1.getData());
			
			campoData.setText(sdf.format(cal2.getTime()));
		} catch (Exception e) {
		}
		
		
		return v;
	}

}
