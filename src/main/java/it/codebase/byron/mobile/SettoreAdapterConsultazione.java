/*
 * Lists sectors by their description in settore_row rows with alternating white and light grey
 * backgrounds, reusing recycled views and returning each sector's id as the item id. The list kept
 * here is the same one passed to the superclass, so positions match.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.codebase.byron.mobile.entity.Settore;

import java.util.LinkedList;

public class SettoreAdapterConsultazione extends ArrayAdapter<Settore> {

    private LinkedList<Settore> lista;
    private Context context;
    
    public SettoreAdapterConsultazione(Context context, int textViewResourceId,
            LinkedList<Settore> lista) {
        super(context, textViewResourceId, lista);

        this.context = context;
        this.lista = lista;
    }

    @Override
    public long getItemId(int position) {
        // The sector id is unboxed, so a null id would throw here.
        return lista.get(position).getId();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        String settore = lista.get(position).getDescrizione();
        
        View v = convertView;

        // settore_row is inflated only when no recycled view is supplied.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = vi.inflate(R.layout.settore_row, null);
        }
       
        TextView text1 = (TextView) v.findViewById(R.id.text1);
        
        // The text, and the colouring below, are skipped if the layout has no text1 view.
        if (text1 != null) {

            text1.setText(settore);
        }
        // Even positions are white and odd ones light grey. The colour is set on text1's parent
        // and grandparent, which must both be LinearLayouts or the casts fail.
        if (position % 2 == 0) {
            if (text1 != null) {
                LinearLayout vista = (LinearLayout)  text1.getParent().getParent();
                LinearLayout gruppo = ((LinearLayout) text1.getParent());
                gruppo.setBackgroundColor(Color.parseColor("#ffffff"));
                vista.setBackgroundColor(Color.parseColor("#ffffff"));

            }
        } else {
            if (text1 != null) {
                LinearLayout vista = (LinearLayout)  text1.getParent().getParent();
                LinearLayout gruppo = ((LinearLayout) text1.getParent());
                gruppo.setBackgroundColor(Color.parseColor("#ebebeb"));
                vista.setBackgroundColor(Color.parseColor("#ebebeb"));

            }
        }
        
        return v;
    }
    
}
