/*
 * Lists discharged products with their description, quantity and unit in the prod_scarico layout.
 * Each row looks its item up by id, first through DbProdotti and then, if that finds nothing,
 * through DbAttrezzature, so one list can mix products and equipment. The superclass is given no
 * items; count, items and ids all come from lista.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbProdotti;
import it.codebase.byron.mobile.entity.Bene;
import it.codebase.byron.mobile.entity.ProdottoScarico;

import java.util.List;

public class ProdottoScaricatoAdapter extends ArrayAdapter<ProdottoScarico> {

	private List<ProdottoScarico> lista ;

	public ProdottoScaricatoAdapter(Context context, int textViewResourceId, List<ProdottoScarico> objects) {
		super(context, textViewResourceId );
		this.lista = objects ;
	}
	
	@Override
	public long getItemId(int position) {
		return lista.get(position).getId();
	}
	
	@Override
	public ProdottoScarico getItem(int position) {
		return lista.get(position);
	}
	
	@Override
	public int getCount() {
		return lista.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		try {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.prod_scarico, null);
			}

			// look the item up among products first, then among equipment
			DbProdotti dbp = new DbProdotti(getContext());
			// Both database helpers are created on every getView call, so each row drawn runs at
			// least one lookup.
			DbAttrezzature dba = new DbAttrezzature(getContext());
			Bene bene = dbp.selectById(lista.get(position).getId());
			// A miss is detected by a null id on the returned Bene, not by a null Bene.
			if (bene.getId() == null) {
				bene = dba.selectById(lista.get(position).getId());
			}
			
			TextView prodotto = (TextView)convertView.findViewById(R.id.prodotto);
			prodotto.setText(""+bene.getDescrizione());
			
			TextView qty = (TextView)convertView.findViewById(R.id.qty);
			// Any failure is only logged, and the row can be left partly
			// filled.
			qty.setText("QTY: "+lista.get(position).getQuantita()+" "+(bene.getUnita_di_misura() != null ? bene.getUnita_di_misura().name() : ""));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
}
