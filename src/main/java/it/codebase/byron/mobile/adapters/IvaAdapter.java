/*
 * Shows each Iva entry as its rate and description joined by a dash, so rate 22 with description
 * "Ordinaria" becomes "22-Ordinaria". The superclass holds the same list and inflates the row, so
 * the layout passed to the constructor must be a plain TextView for the cast to work.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.codebase.byron.mobile.entity.Iva;

import java.util.List;

public class IvaAdapter extends ArrayAdapter<Iva> {

	private List<Iva> lista;

	public IvaAdapter(Context context, int textViewResourceId, List<Iva> objects) {
		super(context, textViewResourceId, objects);
		this.lista = objects;
	}

	public List<Iva> getLista() {
		return lista;
	}

	@Override
	public long getItemId(int position) {
		return lista.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = super.getView(position, convertView, parent);

		String text = getItem(position).getAliquota()+"-"+getItem(position).getDescrizione();

		TextView textView = (TextView) view;
		textView.setText(text);

		return view;
	}
}
