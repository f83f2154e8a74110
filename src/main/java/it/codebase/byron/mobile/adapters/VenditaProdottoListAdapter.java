/*
 * Shows the goods lines of a sale as description and quantity, each with a button that deletes the
 * line. A line's beneId may refer to either a product or a piece of equipment, so both tables are
 * queried, and the product wins when it has a nonzero id. After a deletion, the owning VenditaHome
 * is told to reload through caricaListView. The adapter never changes its own list.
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
import it.codebase.byron.mobile.VenditaHome;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbProdotti;
import it.codebase.byron.mobile.database.DbVenditaProdotto;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.Bene;
import it.codebase.byron.mobile.entity.PosizioneGps;
import it.codebase.byron.mobile.entity.Prodotto;
import it.codebase.byron.mobile.entity.VenditaProdotto;

import java.text.SimpleDateFormat;
import java.util.List;

public class VenditaProdottoListAdapter extends ArrayAdapter<PosizioneGps>
{

	private List<VenditaProdotto> listaVenditaProdotti;
	private VenditaHome venditaHome;
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	public VenditaProdottoListAdapter(Context context, int textViewResourceId, List<VenditaProdotto> list, VenditaHome venditaHome)
	{
		// No items go to the superclass; listaVenditaProdotti alone drives the count and the rows.
		super(context, textViewResourceId);
		
		listaVenditaProdotti = list;
		this.venditaHome = venditaHome;
	}
	
	public List<VenditaProdotto> getListaVenditaProdotti()
	{
		return listaVenditaProdotti;
	}

	public int getCount()
	{
		return listaVenditaProdotti.size();
	}

	public View getView(int pos, View view, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (view == null)
			view = inflater.inflate(R.layout.vendita_prodotto_row, null);
		
		TextView tv = (TextView) view.findViewById(R.id.txt);
		Button elimina = (Button) view.findViewById(R.id.elimina);
		
		final VenditaProdotto vendita = (VenditaProdotto) listaVenditaProdotti.get(pos);
		try 
		{
			final DbVenditaProdotto dbVenditaProdotto = new DbVenditaProdotto(this.getContext());
			DbProdotti dbProdotti = new DbProdotti(getContext());
			DbAttrezzature dbAttrezzature = new DbAttrezzature(getContext());

			// Both lookups use the same id. A record counts only when its id is non-null and
			// nonzero.
			Prodotto prodotto = dbProdotti.selectById(vendita.getBeneId());
			Attrezzatura attrezzatura = dbAttrezzature.selectById(vendita.getBeneId());
			Bene bene = null;
			if(prodotto != null && prodotto.getId() != null && prodotto.getId() != 0) bene = prodotto;
			else if(attrezzatura != null && attrezzatura.getId() != null && attrezzatura.getId() != 0) bene = attrezzatura;
			// For example, a description "Esca" with qty 3 displays "Esca X 3".
			tv.setText((bene != null ? bene.getDescrizione() : "")+" X "+vendita.getQty());
			
			// A new listener is set on every call. A recycled row's button therefore always acts
			// on the line it currently shows, captured through the final locals.
			elimina.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					// The database row is deleted first and the screen reload is requested after
					// it; this adapter's list is not touched here.
					dbVenditaProdotto.deleteById(vendita.getId());
					venditaHome.caricaListView();
				}
			});

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return view;
	}
}
