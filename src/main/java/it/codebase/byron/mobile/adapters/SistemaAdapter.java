/*
 * Adapts a list of Sistema objects to single-TextView rows: ArrayAdapter inflates the row from the
 * resource id passed in, and getView replaces that row's text with the item's toString.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.codebase.byron.mobile.entity.Sistema;

import java.util.List;

public class SistemaAdapter extends ArrayAdapter<Sistema> 
{

	private Context context;
	private List<Sistema> lista;
	private Boolean truncate = true;

	public SistemaAdapter(Context c, int textViewResourceId, List<Sistema> objects) 
	{
		super(c, textViewResourceId, objects);
		lista = objects;
		context = c;
	}
	
	public SistemaAdapter(Context c, int textViewResourceId, List<Sistema> objects, boolean truncTxt) 
	{
		super(c, textViewResourceId, objects);
		lista = objects;
		context = c;
		truncate = truncTxt;
	}
	
	/**
	 * Row ids are the entity ids rather than positions, so a click listener receives the Sistema
	 * id directly.
	 */
	@Override
	public long getItemId(int position) 
	{
		return lista.get(position).getId();
	}
	
	@Override
	public View getView(int pos, View row, ViewGroup parent) 
	{
		 View v = super.getView(pos, row, parent);
	     
		 Sistema sistema = getItem(pos);
		 TextView col1 = (TextView) v;
		 col1.setText(sistema.toString());
		 return v;
	}
}
