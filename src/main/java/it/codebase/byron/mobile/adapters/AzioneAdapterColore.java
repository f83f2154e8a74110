/*
 * Presents a list of colour names in a spinner-style widget, both closed and in the drop-down,
 * each as text with a matching alert icon. Although the adapter is typed on
 * ManutenzioneAzioneMobile, it draws every row from its own list of strings, and the superclass
 * holds none. getView and getDropDownView both inflate or reuse azione_adapter_colore_row and
 * apply the same lowercase match.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.entity.ManutenzioneAzioneMobile;

import java.text.SimpleDateFormat;
import java.util.List;

public class AzioneAdapterColore extends ArrayAdapter<ManutenzioneAzioneMobile> {

	private List<String> lista;
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	public AzioneAdapterColore(Context context, int viewResourceId,
			List<String> lista) {
		super(context, viewResourceId);
		this.lista = lista;

	}

	@Override
	public int getCount() {
		// The count comes from lista because the superclass was given no items.
		return lista.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			rowView = mInflater.inflate(R.layout.azione_adapter_colore_row,
					null);
		} else {
			rowView = convertView;
		}
		
		ImageView icona = (ImageView) rowView.findViewById(R.id.iconaAllarme);
		TextView colore = (TextView) rowView.findViewById(R.id.colore);
		String colore_allarme = lista.get(position);

		colore.setText(colore_allarme);
		// Visibility is reset to VISIBLE first, because a recycled row may have been hidden for an
		// unknown colour.
		icona.setVisibility(View.VISIBLE);

		// "Verde" and "VERDE" both pick green_alert. Any other string, including an empty one,
		// hides the icon, and a null entry throws at toLowerCase.
		if (colore_allarme.toLowerCase().equals("verde")) {
			icona.setImageResource(R.drawable.green_alert);
		} else
		if (colore_allarme.toLowerCase().equals("giallo")) {
			icona.setImageResource(R.drawable.yellow_alert);
		} else
		if (colore_allarme.toLowerCase().equals("arancione")) {
			icona.setImageResource(R.drawable.orange_alert);
		} else
		if (colore_allarme.toLowerCase().equals("rosso")) {
			icona.setImageResource(R.drawable.red_alert);
		} else {
			icona.setVisibility(View.GONE);
		}
		return rowView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			rowView = mInflater.inflate(R.layout.azione_adapter_colore_row,
					null);
		} else {
			rowView = convertView;
		}
		
		ImageView icona = (ImageView) rowView.findViewById(R.id.iconaAllarme);
		TextView colore = (TextView) rowView.findViewById(R.id.colore);
		String colore_allarme = lista.get(position);

		colore.setText(colore_allarme);
		icona.setVisibility(View.VISIBLE);

		// Like the drop-down, the closed spinner matches colour names without regard to case.
		if (colore_allarme.toLowerCase().equals("verde")) {
			icona.setImageResource(R.drawable.green_alert);
		} else
		if (colore_allarme.toLowerCase().equals("giallo")) {
			icona.setImageResource(R.drawable.yellow_alert);
		} else
		if (colore_allarme.toLowerCase().equals("arancione")) {
			icona.setImageResource(R.drawable.orange_alert);
		} else
		if (colore_allarme.toLowerCase().equals("rosso")) {
			icona.setImageResource(R.drawable.red_alert);
		} else {
			icona.setVisibility(View.GONE);
		}
		return rowView;
	}

}
