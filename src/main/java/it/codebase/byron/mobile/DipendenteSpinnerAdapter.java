/*
 * Adapter that shows each Dipendente as surname, a space, then name, in both the closed spinner
 * and its drop-down, reusing convertView when given and inflating dipendente_row otherwise. The
 * list passed in is kept in lista and read directly by position. truncate defaults to true and is
 * changed only by the four-argument constructor.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.codebase.byron.mobile.entity.Dipendente;

import java.util.List;

public class DipendenteSpinnerAdapter extends ArrayAdapter<Dipendente>{
	private List<Dipendente> lista = null;
	private Context context;
	private Boolean truncate=true;
	
	public DipendenteSpinnerAdapter(Context context, int textViewResourceId, List<Dipendente> objects) {
		super(context, textViewResourceId, objects);
		this.lista=objects;
		this.context = context;
	}
	
	public DipendenteSpinnerAdapter(Context context, int textViewResourceId, List<Dipendente> objects, boolean truncate) {
		super(context, textViewResourceId, objects);
		this.lista=objects;
		this.context = context;
		this.truncate=truncate;
	}
	

	/**
	 * Returns the employee's own id instead of the position, so the spinner reports the entity id
	 * for the selected row.
	 */
	@Override
	public long getItemId(int position) {
		return lista.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if(row==null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.dipendente_row, null);
		}
		TextView label = (TextView)row.findViewById(R.id.dipen);
		
		Dipendente dip=lista.get(position);
		String nome="";
		nome = dip.getCognome() + " " + dip.getNome();
		label.setText(nome);
		return row;
	}
	
	/**
	 * Uses the same row layout and label as getView, so drop-down rows match the closed view.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if(row==null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.dipendente_row, null);
		}
		TextView label = (TextView)row.findViewById(R.id.dipen);
		
		Dipendente dip=lista.get(position);
		String nome="";
		nome = dip.getCognome() + " " + dip.getNome();
		label.setText(nome);
		return row;
	}
}
