/*
 * Adapts a list of Servizio entities, using each entity's id as the row id and its description as
 * the row text. Both view methods cast the base view to TextView, so the row layout's root must be
 * a TextView.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.codebase.byron.mobile.entity.Servizio;

import java.util.LinkedList;

public class ServizioAdapter extends ArrayAdapter<Servizio> {
	private LinkedList<Servizio> lista;
	
	public ServizioAdapter(Context context, int textViewResourceId,
			LinkedList<Servizio> lista) {
		super(context, textViewResourceId, lista);
		this.lista=lista;
	}
	
	/**
	 * Reads from the constructor's list, which is the same list the base adapter holds, so
	 * positions match.
	 */
	@Override
	public long getItemId(int position) {
		return lista.get(position).getId();
	}
	
	/**
	 * Reuses the base TextView, replaces its text with the description, and lets long descriptions
	 * wrap.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView)super.getView(position, convertView, parent);
		String descrizione=getItem(position).getDescrizione();
		tv.setText(descrizione);
		tv.setSingleLine(false);
	    return tv;

	}
	
	/**
	 * Builds the same view as the drop-down: the base TextView with the description and wrapping
	 * allowed.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView)super.getView(position, convertView, parent);
		String descrizione=getItem(position).getDescrizione();
		tv.setText(descrizione);
		tv.setSingleLine(false);
	    return tv;

	}

}
