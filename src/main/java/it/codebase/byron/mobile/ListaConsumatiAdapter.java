/*
 * List adapter showing, for each Manutenzione, the description of the product used and the
 * quantity unloaded, with alternating row colours. It reads items from its own reference to the
 * list it is given, which is also the list passed to ArrayAdapter, so changes to that list show
 * through both. The Visita is only stored and exposed through the getter and setter.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Visita;

import java.util.LinkedList;

public class ListaConsumatiAdapter extends ArrayAdapter<Manutenzione>  {

	private LinkedList<Manutenzione> lista ;
	private Context context = null;
	private Visita visita;
	

	public ListaConsumatiAdapter(Context c, int id, LinkedList<Manutenzione> objects, Visita v) {
		super(c, id, objects);
		this.lista= objects;
		this.context = c;
		visita = v;
	}

	@Override
	public long getItemId(int position) 
	{     
		// Row ids come from each Manutenzione's id rather than from its position.
		return lista.get(position).getId();      
	}

	@Override 
	public Manutenzione getItem(int position) 
	{
		Log.d("pos3", "posizione: "+position);
		return lista.get(position);    
	} 

	@Override 
	public View getView(int position, View convertView,ViewGroup parent) { 
		Log.d("pos3", "getview: "+position);
		View row = convertView; 

		// Reuses the recycled row and inflates manutenzione_row only when none is supplied.
		if(row == null) { 
			LayoutInflater inflater= ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			row = inflater.inflate(R.layout.manutenzione_row, null); 
		}

		Manutenzione impegno = lista.get(position); 

		if(impegno != null) {

			TextView riga1Text = (TextView) row.findViewById(R.id.manu_riga1);
			TextView riga3Text = (TextView) row.findViewById(R.id.manu_riga3);
			
			// The quantity is set only when the description view exists, and it gets a leading
			// space.
			if(riga1Text != null){
				riga1Text.setText(impegno.getProdottoUsato().getDescrizione());
				riga3Text.setText(" "+ impegno.getQuantita_scaricata());
			}

			// Even positions get grey #ebebeb and odd ones white, so position 0 is grey and 1 is
			// white. Both branches set a colour because recycled rows keep their previous one. The
			// colour goes on the text's parent and grandparent, which are cast to LinearLayout, so
			// the row layout must nest the texts that way.
			if(position%2==0){
				//colore manutenzione pari
				if(riga1Text != null){
                    LinearLayout contRiga = ((LinearLayout)riga1Text.getParent().getParent());
                    ((LinearLayout)riga1Text.getParent()).setBackgroundColor(Color.parseColor("#ebebeb"));
                    contRiga.setBackgroundColor(Color.parseColor("#ebebeb"));
				}else{
                    // Falls back to the quantity view when the description view is absent.
                    if(riga3Text != null){
                        LinearLayout contRiga = ((LinearLayout)riga3Text.getParent().getParent());
                        ((LinearLayout)riga3Text.getParent()).setBackgroundColor(Color.parseColor("#ebebeb"));
                        contRiga.setBackgroundColor(Color.parseColor("#ebebeb"));
                    }
				}
				
			}else{
				//colore manutenzione dispari (bianco)
				if(riga1Text != null){
                    LinearLayout contRiga = ((LinearLayout)riga1Text.getParent().getParent());
                    ((LinearLayout)riga1Text.getParent()).setBackgroundColor(Color.parseColor("#ffffff"));
                    contRiga.setBackgroundColor(Color.parseColor("#ffffff"));
				}else{
                    if(riga3Text != null){
                        LinearLayout contRiga = ((LinearLayout)riga3Text.getParent().getParent());
                        ((LinearLayout)riga3Text.getParent()).setBackgroundColor(Color.parseColor("#ffffff"));
                        contRiga.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
				}
			}

		} 

		return row; 
	}

	public void setVisita(Visita visita) {
		this.visita = visita;
	}
	
	public Visita getVisita() {
		return visita;
	}

}
