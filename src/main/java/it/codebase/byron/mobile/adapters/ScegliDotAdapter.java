/*
 * Renders each DotazioneBeneClienteSito as a checkbox labelled with the equipment's description,
 * number on the plan and position, and records each tick in the entity's checkSceliDot flag. The
 * caller reads the selection from the same list objects it passed in. The superclass is given no
 * items, so the count comes from listaDotazioni.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;

import java.util.List;

public class ScegliDotAdapter extends ArrayAdapter<DotazioneBeneClienteSito> {

	private List<DotazioneBeneClienteSito> listaDotazioni;
	
	public ScegliDotAdapter(Context context, int textViewResourceId, List<DotazioneBeneClienteSito> objects) {
		super(context, textViewResourceId);
		this.listaDotazioni = objects;
	}
	
	@Override
	public int getCount() {
		return listaDotazioni.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, so no checkbox listener from another position is
		// ever attached to it.
		View row = inflater.inflate(R.layout.scegli_dot_dialog_row, null);
		
		CheckBox check = (CheckBox)row.findViewById(R.id.checkDot);
		
		final DotazioneBeneClienteSito dotazioneBeneClienteSito = listaDotazioni.get(position);
		
		if (dotazioneBeneClienteSito.getCheckSceliDot()) {
			check.setChecked(true);
		} else {
			check.setChecked(false);
		}
		
		DbAttrezzature dbAtt = new DbAttrezzature(getContext());
		Long id = dotazioneBeneClienteSito.getAttrezzaturaId();
		// The equipment description is fetched from DbAttrezzature by attrezzaturaId each time the
		// row is drawn.
		String text = dbAtt.selectById(id).getDescrizione();
		
		
		// Example: description "Trappola", number 3 and position "Cucina" give "Trappola N. 3 -
		// Cucina"; a null part is skipped.
		if (dotazioneBeneClienteSito.getNumero_in_pianta() != null) {
			text = text+" N. "+dotazioneBeneClienteSito.getNumero_in_pianta();
		}
		
		if (dotazioneBeneClienteSito.getPosizione() != null) {
			text = text+" - "+dotazioneBeneClienteSito.getPosizione();
		}
		
		check.setText(text);
		
		// Attached after setChecked above, so restoring the saved state does not fire it.
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.e("DEBUG", "CHECCO "+dotazioneBeneClienteSito.getNumero_in_pianta()+" "+isChecked);
				dotazioneBeneClienteSito.setCheckSceliDot(isChecked);
			}
		});
		
		
		return row;
	}
}
