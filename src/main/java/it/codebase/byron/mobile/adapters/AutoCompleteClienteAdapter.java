/*
 * Supplies ClienteFornitore rows, reading the count, the items and the row text from the list
 * given at construction. Recycled rows are reused by overwriting their single text field.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.entity.ClienteFornitore;

import java.util.List;

/**
 * Shows only the business name of each entry; the superclass holds no items, so the built-in
 * filtering sees nothing.
 */
public class AutoCompleteClienteAdapter extends ArrayAdapter<ClienteFornitore> {

	private List<ClienteFornitore> listaPosizione;

	public AutoCompleteClienteAdapter(Context context, int resource,
			List<ClienteFornitore> objects) {
		super(context, resource);
		this.listaPosizione = objects;
	}

	@Override
	public int getCount() {
		// The count and the items come from listaPosizione, so callers asking for an item by
		// position get the same entry the row was drawn from.
		return listaPosizione.size();
	}

	@Override
	public ClienteFornitore getItem(int position) {
		return listaPosizione.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			rowView = mInflater.inflate(R.layout.cliente_row_simple, null);
		} else {
			rowView = convertView;
		}

		TextView textView = (TextView) rowView.findViewById(R.id.cliente);
		ClienteFornitore posizione = listaPosizione.get(position);
		
		// A recycled row has its text replaced, so nothing from the previous entry remains.
		textView.setText(posizione.getRagione_sociale());

		return rowView;
	}
}
