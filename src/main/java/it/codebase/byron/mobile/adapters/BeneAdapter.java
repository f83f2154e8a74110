/*
 * Lists Bene items through the stock ArrayAdapter, which holds the same list, and reports each
 * item's getId as its row id.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.codebase.byron.mobile.entity.Bene;

import java.util.List;

public class BeneAdapter extends ArrayAdapter<Bene> {

	private List<Bene> lista;

	public BeneAdapter(Context context, int resource, List<Bene> objects) {
		super(context, resource, objects);
		this.lista = objects;
	}

	public List<Bene> getLista() {
		return lista;
	}

	@Override
	public long getItemId(int position) {
		return lista.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass builds the row, and the cast requires the resource to be a bare TextView
		// layout; the text is then set again from toString.
		View row = super.getView(position, convertView, parent);
		TextView textView = (TextView) row;
		String text = getItem(position).toString();
		textView.setText(text);
		return row;
	}
}
