/*
 * Shows one row per AllegatoVisita with four buttons that hand the item to the
 * AllegatoVisitaActivity: vedi, allega, scattaFoto and cancellaAllegato. Rows whose
 * getRapportoAllegatoFile is non-empty show the saved-attachment layout and hide the control
 * layout. The superclass holds no items; the count, ids and row data all come from the lista
 * field.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import it.codebase.byron.mobile.AllegatoVisitaActivity;
import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.entity.AllegatoVisita;
import it.codebase.byron.mobile.entity.Movimentazione;

import java.util.List;

public class AllegatoVisitaAdapter extends ArrayAdapter<Movimentazione> {
	
	private List<AllegatoVisita> lista;
	private AllegatoVisitaActivity allegatoVisitaActivity;
	
	public AllegatoVisitaAdapter(Context context, int resource,
			List<AllegatoVisita> lista, AllegatoVisitaActivity allegatoVisitaActivity) {
		super(context, resource);
		this.lista = lista;
		this.allegatoVisitaActivity = allegatoVisitaActivity; 
	}
	
	public List<AllegatoVisita> getLista() {
		return lista;
	}
	
	@Override
	public long getItemId(int position) {
		// Row ids are the entities' getId values, not their positions.
		return lista.get(position).getId();
	}
	
	@Override
	public int getCount() {
		return lista.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A fresh row is inflated on every call and convertView is ignored, so visibility set for
		// one item never carries over to another row. Rows without a file keep whatever visibility
		// the layout declares.
		View rowView =  mInflater
				.inflate(R.layout.row_allegato_visita, null);

		final AllegatoVisita all = lista.get(position);
		
		Button allegaVisita = (Button) rowView.findViewById(R.id.allegaVisita);
		Button scattaFoto = (Button) rowView.findViewById(R.id.scattaFotoVisita);
		Button cancellaAll = (Button) rowView.findViewById(R.id.cancellaAllegato);
		LinearLayout laySalvato = (LinearLayout) rowView.findViewById(R.id.layAllegato);
		LinearLayout layControlli = (LinearLayout) rowView.findViewById(R.id.layUpper);
		Button vedi = (Button) rowView.findViewById(R.id.vediAllegato);
		
		// A null or empty file name counts as not yet attached.
		if(all.getRapportoAllegatoFile()!=null && !all.getRapportoAllegatoFile().isEmpty()){
			laySalvato.setVisibility(View.VISIBLE);
			layControlli.setVisibility(View.GONE);
		}
		// All four listeners are set on every row whatever the visibility, and each captures the
		// final all for this position.
		vedi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				allegatoVisitaActivity.vedi(all);
			}
		});
		allegaVisita.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				allegatoVisitaActivity.allega(all);
			}
		});
		
		scattaFoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				allegatoVisitaActivity.scattaFoto(all);
			}
		});

		cancellaAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				allegatoVisitaActivity.cancellaAllegato(all);
			}
		});

		return rowView;
	}
}
