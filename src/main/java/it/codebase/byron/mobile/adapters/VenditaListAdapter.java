/*
 * Lists sales newest first, showing for each the client's business name, an optional site
 * description and the sale date. The constructor sorts the caller's list in place and keeps that
 * same list. Count and rows read from it rather than from ArrayAdapter's storage. Each row
 * resolves its client and site through new database helpers.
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
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.entity.PosizioneGps;
import it.codebase.byron.mobile.entity.Vendita;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class VenditaListAdapter extends ArrayAdapter<PosizioneGps>
{

	private List<Vendita> lista_vendite;
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	public VenditaListAdapter(Context context, int textViewResourceId, List<Vendita> list)
	{
		super(context, textViewResourceId);
		
		// The comparator swaps its arguments to sort by dataMobile in descending order. With
		// values 200 and 100, the 200 entry comes first.
		Collections.sort(list, new Comparator<Vendita>() 
			{
			    public int compare(Vendita arg0, Vendita arg1) 
			    {
			        return arg1.getDataMobile().compareTo(arg0.getDataMobile());	        
			    }
			});
		
		// The caller's list itself is stored, so later changes to it show up here once the list
		// view redraws.
		lista_vendite = list;
	}
	
	public List<Vendita> getListaVendite()
	{
		return lista_vendite;
	}

	public int getCount()
	{
		return lista_vendite.size();
	}

	public View getView(int pos, View view, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null)
			view = inflater.inflate(R.layout.vendita_row, null);
		
		TextView cliente = (TextView) view.findViewById(R.id.cliente);
		TextView sito = (TextView) view.findViewById(R.id.sito);
		TextView data_evento = (TextView) view.findViewById(R.id.data);
		
		Vendita vendita = (Vendita) lista_vendite.get(pos);
		try 
		{
			DBClienti dbClienti = new DBClienti(this.getContext());
			DbSiti dbSiti = new DbSiti(this.getContext());
			
			String ragione_sociale = dbClienti.selectById(vendita.getClienteId()).getRagione_sociale();
			String sito_descrizione = "";
			// The site is optional. A null sitoId leaves the site text empty, which also clears
			// any text left in a recycled row.
			if(vendita.getSitoId() != null)
				sito_descrizione = dbSiti.selectById(vendita.getSitoId()).getDescrizione();
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(vendita.getDataMobile());
			Date date = calendar.getTime();
			// Only the day is displayed; this local date-only pattern is used instead of the field
			// that includes the time.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			
			cliente.setText(ragione_sociale);
			sito.setText(sito_descrizione);
			data_evento.setText(sdf.format(date));
		}
		catch (Exception e)
		{
			// Failures are logged and the view is still returned, with its text cleared so it
			// does not show the row it was recycled from.
			cliente.setText("");
			sito.setText("");
			data_evento.setText("");
			e.printStackTrace();
		}

		return view;
	}
}
