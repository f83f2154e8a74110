/*
 * Builds one notebook row per site id. Each id is loaded as a Sito, and its client supplies the
 * business name; the site's operating instructions are shown only when they are present. The row
 * also lists that site's appointments on the adapter's date whose stato matches 'true', each with
 * its service description and an optional time. The id list is held apart from ArrayAdapter's own
 * storage, so getCount and getView both read it. setLista swaps the list without notifying the
 * list view.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DbDotazioneServiziClienteSito;
import it.codebase.byron.mobile.database.DbServizi;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.entity.Alarm;
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.DotazioneServizioClienteSito;
import it.codebase.byron.mobile.entity.Sito;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TaccuinoAdapter extends ArrayAdapter<Alarm> {
	private List<Integer> lista;
	private Date data;

	public TaccuinoAdapter(Context context, int textViewResourceId,
			List<Integer> alarms, Date data) {
		// No items are given to the superclass, so the count and the row content come entirely
		// from lista, which must be non-null before the list is shown.
		super(context, textViewResourceId);
		setLista(alarms);
		this.data = data;
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	/**
	 * @return the lista
	 */
	public List<Integer> getLista() {
		return lista;
	}

	/**
	 * @param lista
	 *            the lista to set
	 */
	public void setLista(List<Integer> lista) {
		this.lista = lista;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		// Rows are recycled, and a reused view keeps its old texts and visibilities. For that
		// reason every branch below sets visibility explicitly.
		if (convertView == null) view = inflater.inflate(R.layout.taccuino_row, null);
		else view = convertView;
		try {
			TextView nomeCliente = (TextView) view.findViewById(R.id.nomeCliente);
			TextView nomeSito = (TextView) view.findViewById(R.id.nomeSito);
			TextView testoTaccuino = (TextView) view.findViewById(R.id.testoTaccuino);
			TextView interventiImprorogabili = (TextView) view.findViewById(R.id.interventiImprorogabili);
			nomeSito.setText("");
			nomeCliente.setText("");
			testoTaccuino.setVisibility(View.GONE);
			interventiImprorogabili.setVisibility(View.GONE);
			// Each entry is a site id; the Alarm type parameter of the superclass is not used for
			// content.
			Integer key = (Integer) lista.get(pos);
			Sito sito = (new DbSiti(getContext())).selectById(key.longValue());
			ClienteFornitore cliente = (new DBClienti(getContext()))
					.selectById(sito.getClienteId());
			nomeSito.setText(sito.getDescrizione());
			nomeCliente.setText(cliente.getRagione_sociale());
			if (sito.getIstruzioniOperativeSito() != null
					&& !sito.getIstruzioniOperativeSito().isEmpty()) {
				testoTaccuino.setText(sito.getIstruzioniOperativeSito());
				testoTaccuino.setVisibility(View.VISIBLE);
			} else
				testoTaccuino.setVisibility(View.GONE);
		
			
			//interventi improrogabili
			Calendar gc = Calendar.getInstance();
			// The date is clamped to its whole local day. For a data at 14:30 the bounds become
			// 00:00:00.000 and 23:59:59.999 of that day, and the query includes both ends.
			gc.setTime(data);
			gc.set(Calendar.HOUR_OF_DAY, 0);
			gc.set(Calendar.MINUTE, 0);
			gc.set(Calendar.SECOND, 0);
			gc.set(Calendar.MILLISECOND, 0);
			Long inizioGiorno=gc.getTimeInMillis();
			gc.set(Calendar.HOUR_OF_DAY, 23);
			gc.set(Calendar.MINUTE, 59);
			gc.set(Calendar.SECOND, 59);
			gc.set(Calendar.MILLISECOND, 999);
			Long fineGiorno=gc.getTimeInMillis();
			// The bounds are epoch milliseconds, and dataAppuntamento is compared against them
			// numerically.
			String query="select * from dotazioneServizioClienteSito dscs where dscs.sitoId="+sito.getId()+" and dscs.dataAppuntamento>="+
					inizioGiorno+" and dscs.dataAppuntamento<="+fineGiorno+" and dscs.stato like 'true'";
			LinkedList<DotazioneServizioClienteSito> interventi=(new DbDotazioneServiziClienteSito(getContext())).selectByQuery(query);
			String testoHTML="";
			DbServizi database=new DbServizi(getContext());
			// Lines are joined by newlines, with none after the last. For example, two hits give
			// "Intervento improrogabile A ore 9:00\nIntervento improrogabile B". The time is added
			// only when it is not blank.
			for(int i=0;i<interventi.size();i++) {
				DotazioneServizioClienteSito interv=interventi.get(i);
				testoHTML+=("Intervento improrogabile "+database.selectById(interv.getServizioId()).getDescrizione());
				if(interv.getOrario()!=null&&!interv.getOrario().trim().isEmpty()) testoHTML+=(" ore "+interv.getOrario());
				if(i!=interventi.size()-1) testoHTML+="\n";
			}
			// An empty result hides the field, so a recycled row never keeps another site's
			// appointments visible.
			if(testoHTML==null || testoHTML.trim().isEmpty()) interventiImprorogabili.setVisibility(View.GONE);
			else {
				interventiImprorogabili.setText(testoHTML);
				interventiImprorogabili.setVisibility(View.VISIBLE);
			}
			
		} catch (Exception e) {
			// Any failed lookup is only logged. The row is returned with whatever fields were set
			// before the failure.
			e.printStackTrace();
		}
		return view;
	}

}
