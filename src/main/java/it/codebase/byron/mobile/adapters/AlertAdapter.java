/*
 * Binds a list of Alert objects to row_alert rows, one per alert, showing its getProblemaChiamata
 * value and up to five level texts, each with a button. A click on a level button passes the alert
 * and a level index from 0 to 4 through cliccaBottone to the ActivityCallbackAc given at
 * construction. The superclass is built with no items, so the row count and row data come only
 * from the lista field. Replacing lista with setLista changes what later getCount and getView
 * calls read.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.entity.Alarm;
import it.codebase.byron.mobile.entity.Alert;
import it.codebase.byron.mobile.util.ActivityCallbackAc;

import java.util.List;

public class AlertAdapter extends ArrayAdapter<Alarm> {
	/**
	 * Backing data for every row; getCount and getView read it directly, so a null list makes
	 * getCount throw.
	 */
	private List<Alert> lista;
	/**
	 * Receiver of every level-button click, reached through getAct.
	 */
	private ActivityCallbackAc act;

	public AlertAdapter(Context context, int resource, List<Alert> objects, ActivityCallbackAc act) {
		super(context, resource);
		setLista(objects);
		setAct(act);
	}

	@Override
	public int getCount() {
		// Counts lista rather than the superclass items, which stay empty because the constructor
		// passes none.
		return lista.size();
	}

	public List<Alert> getLista() {
		return lista;
	}

	public void setLista(List<Alert> lista) {
		this.lista = lista;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Recycled rows are reused as they are; the branches below clear the text and listener
		// of any level this alert leaves null.
		if (convertView == null) {
			rowView = mInflater.inflate(R.layout.row_alert, null);
		} else {
			rowView = convertView;
		}
		try {

			final TextView infestante = (TextView) rowView
					.findViewById(R.id.infestante);
			// The position indexes lista directly; getCount keeps it within that list's range.
			final Alert alert = lista.get(position);
			infestante.setText(alert.getProblemaChiamata().getValue());
			
			// A level shows "Livello N" followed by its value only when the value is non-null; for
			// example, getBianco of 5 shows "Livello 0 5", and its button reports level 0.
			if (alert.getBianco() != null) {
				TextView bianco = (TextView) rowView.findViewById(R.id.bianco);
				bianco.setText("Livello 0 " + alert.getBianco());
				Button btBianco = (Button) rowView.findViewById(R.id.btBianco);
				btBianco.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						cliccaBottone(alert, 0);
					}

				});
			} else {
				((TextView) rowView.findViewById(R.id.bianco)).setText("");
				rowView.findViewById(R.id.btBianco).setOnClickListener(null);
			}
			if (alert.getVerde() != null) {
				TextView verde = (TextView) rowView.findViewById(R.id.verde);
				verde.setText("Livello 1 " + alert.getVerde());
				Button btVerde = (Button) rowView.findViewById(R.id.btVerde);
				btVerde.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						cliccaBottone(alert, 1);
					}

				});

			} else {
				((TextView) rowView.findViewById(R.id.verde)).setText("");
				rowView.findViewById(R.id.btVerde).setOnClickListener(null);
			}
			if (alert.getGiallo() != null) {
				TextView giallo = (TextView) rowView.findViewById(R.id.giallo);
				giallo.setText("Livello 2 " + alert.getGiallo());
				Button btGiallo = (Button) rowView.findViewById(R.id.btGiallo);
				btGiallo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						cliccaBottone(alert, 2);
					}

				});
			} else {
				((TextView) rowView.findViewById(R.id.giallo)).setText("");
				rowView.findViewById(R.id.btGiallo).setOnClickListener(null);
			}
			if (alert.getArancione() != null) {
				TextView arancione = (TextView) rowView
						.findViewById(R.id.arancione);
				arancione.setText("Livello 3 " + alert.getArancione());
				Button btArancione = (Button) rowView
						.findViewById(R.id.btArancione);
				btArancione.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						cliccaBottone(alert, 3);
					}

				});
			} else {
				((TextView) rowView.findViewById(R.id.arancione)).setText("");
				rowView.findViewById(R.id.btArancione).setOnClickListener(null);
			}
			// The fifth level reads getQuantita rather than a colour getter, labels itself
			// "Livello MAX" and reports index 4.
			if (alert.getQuantita() != null) {
				TextView rosso = (TextView) rowView.findViewById(R.id.rosso);
				rosso.setText("Livello MAX " + alert.getQuantita());
				Button btRosso = (Button) rowView.findViewById(R.id.btRosso);
				btRosso.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						cliccaBottone(alert, 4);
					}

				});
			} else {
				((TextView) rowView.findViewById(R.id.rosso)).setText("");
				rowView.findViewById(R.id.btRosso).setOnClickListener(null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}

	/**
	 * Forwards to the activity callback; i is the level index from 0 to 4, fixed by the button
	 * that was clicked.
	 */
	private void cliccaBottone(Alert alert, int i) {
		getAct().callback(alert, i);

	}

	public ActivityCallbackAc getAct() {
		return act;
	}

	public void setAct(ActivityCallbackAc act) {
		this.act = act;
	}

}
