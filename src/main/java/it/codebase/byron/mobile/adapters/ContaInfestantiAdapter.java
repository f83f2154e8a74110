/*
 * Binds a list of ContaInfestanti entries to rows that show the problem's label and an editable
 * removal count with plus and minus buttons. The constructor gives the superclass no items, so
 * getCount and getView both index the lista field instead. Every edit, typed or from a button, is
 * written straight into the entity, so once the user is done the list itself holds the results,
 * reachable through getLista.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.entity.ContaInfestanti;

import java.util.List;

public class ContaInfestantiAdapter extends ArrayAdapter<ContaInfestanti> {

	private List<ContaInfestanti> lista;
	
	public ContaInfestantiAdapter(Context context, int textViewResourceId, List<ContaInfestanti> objects) {
		super(context, textViewResourceId );
		this.lista = objects;
	}
	
	public List<ContaInfestanti> getLista() {
		return lista;
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the ordinal of the entry's problem, so two entries for the same problem report
		// the same id.
		return lista.get(position).getProblemaChiamata().ordinal();
	}
	
	@Override
	public int getCount() {
		return lista.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Recycled rows get their previous TextWatcher removed before the new one is added, so
		// only the current row's entity is written.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.conta_infestanti_row, null);
		}
		
		final ContaInfestanti ci = lista.get(position);
		
		TextView infestante = (TextView)convertView.findViewById(R.id.infestante);
		infestante.setText(ci.getProblemaChiamata().getValue());
		
		final EditText qty = (EditText)convertView.findViewById(R.id.quantitaRimossa);
		// The watcher stored in this tag is the one attached when this recycled row last showed a
		// different entity.
		TextWatcher vecchio = (TextWatcher)qty.getTag(R.id.quantitaRimossa);
		if (vecchio != null) {
			qty.removeTextChangedListener(vecchio);
		}
		// A null count empties the field.
		if (ci.getNumRimozione() != null) {
			qty.setText(""+ci.getNumRimozione());
		} else {
			qty.setText("");
		}
		
		Button meno = (Button)convertView.findViewById(R.id.meno);
		// setOnClickListener replaces the listener from the row's earlier use, so a recycled
		// button always acts on the current entity.
		meno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sommaSottrai(1, qty, ci);
			}
		});
		
		Button piu = (Button)convertView.findViewById(R.id.piu);
		piu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sommaSottrai(0, qty, ci);
			}
		});
		
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// The text is trimmed only for the emptiness test and parsed untrimmed, so "
					// 5" or a value outside the int range throws, the exception is swallowed, and
					// the stored count keeps its previous value.
					if (s != null && s.toString() != null && !s.toString().trim().isEmpty()) {
						ci.setNumRimozione(Integer.parseInt(s.toString()));
					} else {
						ci.setNumRimozione(null);
					}
				} catch (Exception e) {
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		};
		// Attached only after setText above, so filling the field in code does not write back into
		// the entity; the tag lets the next recycle detach it.
		qty.addTextChangedListener(watcher);
		qty.setTag(R.id.quantitaRimossa, watcher);
		
		Log.e("DEBUG", "CICLO "+ci.getProblemaChiamata().getValue());
		
		return convertView;
	}
	
	// sommaSottrai == 0 adds one, any other value subtracts one without going below zero
	public void sommaSottrai(int sommaSottrai, EditText qty, ContaInfestanti ci) {
		try {
			// Worked example: an empty field is read as 0, so plus gives 1 and minus stays 0; "3"
			// gives 4 or 2.
			String text = qty.getText().toString().trim();
			if (text.isEmpty()) {
				text = "0";
			}
			int num = Integer.parseInt(text);
			if (sommaSottrai == 0) {
				num++;
			} else if (num > 0) {
				num--;
			}
			// setText also fires this row's watcher, which stores the same number, so the direct
			// set below agrees with it.
			qty.setText(""+num);
			ci.setNumRimozione(num);
		} catch (Exception e) {
		}
	}
}
