/*
 * Supplies sectors to a widget through the superclass's default TextView row, shortening each
 * label to six characters plus "..." unless truncation is turned off, and uses the sector id as
 * the item id.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.codebase.byron.mobile.entity.Settore;

import java.util.LinkedList;
import java.util.List;

public class SettoreAdapter extends ArrayAdapter<Settore> {

    private List<Settore> lista;
    /**
     * Defaults to true, so the three-argument constructor always truncates.
     */
    private Boolean truncate = true;
    private Context context;
    
    public SettoreAdapter(Context context, int textViewResourceId,
            LinkedList<Settore> lista) {
        super(context, textViewResourceId, lista);

        this.lista = lista;
        this.context = context;
    }

    public SettoreAdapter(Context context, int textViewResourceId,
            List<Settore> lista, boolean truncate) {
        super(context, textViewResourceId, lista);

        this.lista = lista;
        this.context = context;
        this.truncate  = truncate;
    }
    
    @Override
    public long getItemId(int position) {
        return lista.get(position).getId();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row resource must be a single TextView, because the superclass view is cast to one.
        View v = super.getView(position, convertView, parent);
        String text = getItem(position).toString();
        // For example, "Magazzino" (nine characters) becomes "Magazz..."; labels of six characters
        // or fewer are unchanged.
        if( truncate && text.length()>6){
            text = text.substring(0, 6)+"...";
        }
        ((TextView)v).setText(text);
        return v;
    }
}
