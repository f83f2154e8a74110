/*
 * Supplies MagAut entries to a list or drop-down, showing each entry's description in the mag_auto
 * layout for both the closed view and the drop-down rows. Items, count and ids all come from the
 * lista field; the superclass receives only the layout id and no items.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.entity.MagAut;

import java.util.List;

public class MagAutAdapter extends ArrayAdapter<MagAut> {

	private List<MagAut> lista;
	
	public MagAutAdapter(Context context, int textViewResourceId, List<MagAut> objects) {
		super(context, textViewResourceId);
		this.lista = objects;
	}
	
	public List<MagAut> getListaVendite() {
		return lista;
	}
	
	@Override
	public long getItemId(int position) {
		return lista.get(position).getId();
	}
	
	@Override
	public MagAut getItem(int position) {
		return lista.get(position);
	}
	
	@Override
	public int getCount() {
		return lista.size();
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Recycled rows are reused as they are and only their text is replaced; an exception is
		// printed and the view is returned in whatever state it reached.
		try {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mag_auto, null);
			}
			
			TextView text = (TextView)convertView.findViewById(R.id.magAutText);
			text.setText(lista.get(position).getDescrizione());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Same binding as getDropDownView, so the closed view and the drop-down rows look the
		// same.
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		try {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mag_auto, null);
			}
			
			TextView text = (TextView)convertView.findViewById(R.id.magAutText);
			text.setText(lista.get(position).getDescrizione());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
}
