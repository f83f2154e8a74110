/*
 * Shows each Presenza as two lines, its entry time and its exit time, in the presenza_row layout,
 * reusing recycled rows. The superclass holds the same list, while ids and row data are read from
 * lista.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.entity.Presenza;

import java.text.SimpleDateFormat;
import java.util.List;

public class PresenzaAdapter extends ArrayAdapter<Presenza> {

	private List<Presenza> lista;

	public PresenzaAdapter(Context context, int textViewResourceId, List<Presenza> objects) {
		super(context, textViewResourceId, objects);
		this.lista = objects;
	}

	public List<Presenza> getLista() {
		return lista;
	}

	@Override
	public long getItemId(int position) {
		return lista.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.presenza_row, null);
		}
		
		TextView start = (TextView)convertView.findViewById(R.id.start);
		TextView end = (TextView)convertView.findViewById(R.id.end);
		
		final Presenza p = lista.get(position);
		
		// Day/month/year with a 24-hour time, formatted in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		// A time is shown only when it is present and its flag is non-zero, so a stored start time
		// with entrata 0 still reads "Entrata non registrata".
		if (p.getPresenza_inizio() != null && p.getEntrata() != 0) {
			start.setText("Entrata "+sdf.format(p.getPresenza_inizio()));	
		} else {
			start.setText("Entrata non registrata");
		}
		
		if (p.getPresenza_fine() != null && p.getUscita() != 0) {
			end.setText("Uscita "+sdf.format(p.getPresenza_fine()));
		} else {
			end.setText("Uscita non registrata");
		}

		return convertView;
	}
}
