/*
 * Array adapter that shows each Prodotto by its toString text, in both the closed view and the
 * dropdown, with wrapping allowed. It keeps the list it was given so item ids come from product
 * ids, not positions.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.codebase.byron.mobile.entity.Prodotto;

import java.util.LinkedList;

/**
 * ListAdapter personalizzato per visualizzare la lista dei prodotti
 *
 */
public class ProdottiAdapter extends ArrayAdapter<Prodotto> {
	
		
	
	private LinkedList<Prodotto>  lista;

	/**
	 * costruttore
	 * @param context
	 * @param textViewResourceId
	 * @param lista
	 */
	public ProdottiAdapter( Context context, int textViewResourceId, LinkedList<Prodotto> lista) {
		super(context, textViewResourceId, lista);
		this.lista = lista;
	}
	
	public LinkedList<Prodotto> getLista() {
		return lista;
	}

	@Override
	public long getItemId(int position) {
		// Returns the product's own id, so ids stay the same when rows move.
		return lista.get(position).getId();
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The dropdown reuses the normal row, so both use the layout resource passed to the
		// constructor. The cast below requires that layout's root to be a TextView.
		View v = super.getView(position, convertView, parent);
		
		final String prodotto = getItem(position).toString();
		
		TextView tv = (TextView) v;
		
		tv.setText(prodotto);
		// Lets long product names wrap over several lines rather than being cut off.
		tv.setSingleLine(false);
		
		return v;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		View v = super.getView(position, convertView, parent);
		
		final String prodotto = getItem(position).toString();
		
		
		TextView tv = (TextView) v;
		
		tv.setText(prodotto);
		tv.setSingleLine(false) ;

		return v;
	}
	
}
