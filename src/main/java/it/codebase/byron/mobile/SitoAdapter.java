/*
 * Shows a site list where each row has the site description, a second line of address and city,
 * and a site icon. The row for the site currently chosen in the given VistaActivity is marked with
 * " (sel)", and row backgrounds alternate between white and light grey. getItemId returns the
 * site's own id, so list clicks report site ids rather than positions.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.codebase.byron.mobile.entity.Sito;

import java.util.LinkedList;

public class SitoAdapter extends ArrayAdapter<Sito> {

    public SitoAdapter(Context context, int resource,
			LinkedList<Sito> lista2, VistaActivity visitaActivity) {

    	super(context, resource, lista2);
		this.lista = lista2;
		this.context = context;
		this.visita = visitaActivity;
	
	}


	private LinkedList<Sito> lista;

	private Context context;
	
	private VistaActivity visita;

    @Override
    public long getItemId(int position) {
    	// Returning the entity id lets click handlers look the site up directly. A site with a
    	// null id would throw here when unboxed.
    	return lista.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are. Every field below is therefore reset on each
            // call, so a reused row doesn't keep the text or colour of the previous site.
            View v = convertView;
            if (v == null) {
                    LayoutInflater vi;
                    vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.sito_row, null);

                    }

            Sito p = lista.get(position);

            if (p != null) {
                    TextView tt = (TextView) v.findViewById(R.id.text1);
                    TextView bt = (TextView) v.findViewById(R.id.text2);
                    
                    if (tt != null) {
                    	
                    	String descrizione = p.getDescrizione();
                    	
                    	String indirizzo="";
                    	// Each present part is prefixed with a space: address "Via Roma 1" and
                    	// city "Milano" give " Via Roma 1 Milano", and a city alone gives "
                    	// Milano".
                    	if(p.getIndirizzo()!=null)
                    		indirizzo = indirizzo + " " + p.getIndirizzo();
                    	String citta ="";
                    	if (p.getCitta() != null) 
                    		citta = indirizzo + " " + p.getCitta();
                    	else
                    		citta = indirizzo;
                    	// The plain description is set first so a recycled row loses any earlier "
                    	// (sel)" mark. The mark is added back below only for the matching site.
                    	tt.setText(descrizione);
                    	bt.setText(citta);
                    	
                    	// Sites are matched by id, not by object identity. A visit with no site
                    	// marks nothing.
                    	if(visita!=null && visita.getVisita().getSito() !=null &&
                        		visita.getVisita().getSito().getId().equals(p.getId())){
                        	tt.setText(p.getDescrizione()+" (sel)");
                        }
                    	
                            }

                    ImageView icon = (ImageView)v.findViewById(R.id.icon);
     
                    Long id = p.getId();
                    icon.setTag(id);
                    icon.setImageResource(R.drawable.sito_bar);

                                    
                    // Even positions are white and odd ones light grey. Both the text's parent and
                    // its grandparent are coloured, and both are cast to LinearLayout, so sito_row
                    // must nest the text views two LinearLayouts deep.
                    if(position%2==0){
                    	
                    	if(tt!=null){
                    		LinearLayout l = (LinearLayout)tt.getParent().getParent();
                    		((LinearLayout)tt.getParent()).setBackgroundColor(Color.parseColor("#ffffff"));
                            l.setBackgroundColor(Color.parseColor("#ffffff"));
                            }else if(bt!=null){
                        		LinearLayout l = (LinearLayout)bt.getParent().getParent();
                        		((LinearLayout)bt.getParent()).setBackgroundColor(Color.parseColor("#ffffff"));
                                l.setBackgroundColor(Color.parseColor("#ffffff"));
                                }
                    	}else{
                    		if(tt!=null){
	                    		LinearLayout l = (LinearLayout)tt.getParent().getParent();
	                    		((LinearLayout)tt.getParent()).setBackgroundColor(Color.parseColor("#ebebeb"));
	                            l.setBackgroundColor(Color.parseColor("#ebebeb"));
	                            }else if(bt!=null){
	                        		LinearLayout l = (LinearLayout)bt.getParent().getParent();
	                        		((LinearLayout)bt.getParent()).setBackgroundColor(Color.parseColor("#ebebeb"));
	                                l.setBackgroundColor(Color.parseColor("#ebebeb"));
	                                }
                    		}
                            }
             return v;
    }


}
