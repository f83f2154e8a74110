/*
 * Spinner adapter for Attrezzatura items that shows each item's toString text and uses the item's
 * own id as the row id. When truncation is on, longer text is cut to six characters followed by
 * "...". Both the closed view and the dropdown rows reuse the base row view and replace its text;
 * only dropdown rows are allowed to wrap onto several lines.
 */
package it.codebase.byron.mobile.attrezzature;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.codebase.byron.mobile.entity.Attrezzatura;

import java.util.LinkedList;

public class AttrezzaturaSpinnerAdapter  extends ArrayAdapter<Attrezzatura> {
	
	private LinkedList<Attrezzatura> lista ;
	private Context context;
	/**
	 * Only the four-argument constructor sets this, so the three-argument form never truncates.
	 */
	private Boolean truncate = false;
	
	public AttrezzaturaSpinnerAdapter(Context context, int textViewResourceId, LinkedList<Attrezzatura> objects) {
		super(context, textViewResourceId, objects);
		this.lista = (LinkedList<Attrezzatura>) objects;
		this.context = context;
	}

	public AttrezzaturaSpinnerAdapter(Context context, int textViewResourceId, LinkedList<Attrezzatura> objects, boolean truncate) {
		super(context, textViewResourceId, objects);
		this.lista = (LinkedList<Attrezzatura>) objects;
		this.context = context;
		this.truncate = truncate;
	}

    @Override
    public long getItemId(int position) {
      // lista is the same list handed to super, so a position here indexes the item the spinner
      // shows.
      return lista.get(position).getId();
    }
    
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        
         String txt = getItem(position).toString();
        // For example "Estintore" (9 characters) becomes "Estint..."; text of six characters or
        // fewer is left as is.
        if(truncate != null && truncate && txt != null){
        	if(txt.length() > 6)
        		txt = txt.substring(0, 6) + "...";	
        }
        
        ((TextView) v).setText(txt);
        return v;
    }
    
    @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The dropdown row is built by getView exactly like the closed view, then
        // setSingleLine(false) lets long text wrap.
        View v = super.getView(position, convertView, parent);
        String txt = getItem(position).toString();
        if(truncate != null && truncate && txt != null){
        	if(txt.length() > 6)
        		txt = txt.substring(0, 6) + "...";	
        }
        
        ((TextView) v).setText( txt );
        TextView tw = (TextView) v;
        tw.setSingleLine(false);
        return v;
    }
    
    
}
