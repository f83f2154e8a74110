/*
 * Shows a visit's header and the products used during it, inside a parent VistaActivity whose
 * views and current visit it reads and updates. onCreate fills the header, wires the menu button
 * and the header to the options menu, and sets a default operator. onResume refreshes the site and
 * client labels and rebuilds the list of used products, summing quantities per product. After the
 * result code MOD_DATA_CHIUSURA_RETURN, the visit is reloaded from the database and its times are
 * recomputed.
 */
package it.codebase.byron.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.util.ListActivityMtt;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;

public class ClienteSelezionato extends ListActivityMtt {

	/**
	 * Assigned in onResume and read by onActivityResult. onCreate uses local casts of getParent()
	 * instead.
	 */
	private VistaActivity parent;
	private DbVisite dbvisite;
	private SharedPreferences pref; 
	private LinkedList<Manutenzione> lista;
	private DBManutenzioni dbManutenzioni;
	private HashMap<Long, Manutenzione> mappa = new HashMap<Long, Manutenzione>();
	private TextView sito;
	private TextView rag_soc;
	private ListaConsumatiAdapter listaConsumatiAdapter;
	public static final int MOD_DATA_CHIUSURA_RETURN = 100;
	/**
	 * df formats the start and end clock times and df2 the visit date in the header.
	 */
	SimpleDateFormat df = new SimpleDateFormat("HH:mm");
	SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yy");
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		VistaActivity parent = (VistaActivity) getParent();
		VistaActivity parent1 = (VistaActivity) getParent();
		lista = new LinkedList<Manutenzione>();
		setContentView(R.layout.info_visita);
		sito = (TextView) getParent().findViewById(R.id.sito);
		rag_soc = (TextView) getParent().findViewById(R.id.rag_soc);
			
		TextView intestazione = (TextView) getParent().findViewById(R.id.intestazione);
		// Null and empty are checked here, so only a non-numeric duration throws on parse. onResume
		// guards against this case.
		if (parent1.getVisita().getDurata_in_minuti() != null && !"".equals(parent1.getVisita().getDurata_in_minuti())) {
		    // Example: a visit starting at 09:30 with duration "45" gets an end time of 10:15, and
		    // the header shows the date followed by "- 45 min. (09:30-10:15)".
		    Calendar d = new GregorianCalendar();
		    d.setTime(parent1.getVisita().getData());
		    d.add(Calendar.MINUTE, Integer.parseInt(parent1.getVisita().getDurata_in_minuti()));
		    Date dataFine = d.getTime();
		    intestazione.setText(df2.format(parent1.getVisita().getData()) + " - " + parent1.getVisita().getDurata_in_minuti()
			    + " min. (" + df.format(parent1.getVisita().getData()) + "-" + df.format(dataFine) + ")");
		} else {
		    intestazione.setText(getResources().getString(R.string.visitaincorso));
		}
		ImageButton imageMenuRosko = (ImageButton) getParent().findViewById(R.id.imageMenuRosko);
		imageMenuRosko.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		
		intestazione.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openOptionsMenu();
					}
				});
		
		listaConsumatiAdapter = new ListaConsumatiAdapter(this, R.layout.manutenzione_row, lista, parent1.getVisita());
		
		setListAdapter(listaConsumatiAdapter);
		
		dbvisite = new DbVisite(this);
		dbManutenzioni = new DBManutenzioni(this);
		
		// An operator is filled in only when missing, from the "username" preference, or as an
		// empty string when that preference is unset.
		if(parent1.getVisita().getOperatore()==null){
			String codiceOperatore = pref.getString("username", "");
			parent1.getVisita().setOperatore(codiceOperatore);
		}
		
		setTitle(R.string.visita);
	}
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		parent = (VistaActivity) getParent();
		
		if (parent.getVisita().getDurata_in_minuti() != null && !"".equals(parent.getVisita().getDurata_in_minuti())) {
			// Stays 0 when the duration is not numeric, so the start and end times shown are
			// equal.
			Integer durataInt = 0;
			try {
			    durataInt = Integer.parseInt(parent.getVisita().getDurata_in_minuti());
			} catch (Exception ex) {

			}
			Date dataInizio = parent.getVisita().getData();
			Calendar d = new GregorianCalendar();
			d.setTime(dataInizio);
			d.add(Calendar.MINUTE, durataInt.intValue());
			Date dataFine = d.getTime();
			String visita = df2.format(dataInizio) + " - " + parent.getVisita().getDurata_in_minuti() + " min. (" + df.format(new Date(dataInizio.getTime())) + "-"
				+ df.format(new Date(dataFine.getTime())) + ")";
			TextView intestazione = (TextView) getParent().findViewById(R.id.intestazione);
			intestazione.setText(visita);
		}
		
		if (parent.getVisita().getSito() != null) {
		    sito.setText(parent.getVisita().getSito().getDescrizione());
		} else {
		    String noSito = getResources().getString(R.string.no_sito);
		    sito.setText(noSito);
		}
		if (parent.getCliente() != null) {
		    rag_soc.setText(parent.getCliente().getRagione_sociale());
		} else {
		    String noCliente = getResources().getString(R.string.no_cliente);
		    rag_soc.setText(noCliente);
		}
				
		// lista is the list given to the adapter, so it is refilled in place before
		// notifyDataSetChanged. mappa is cleared too, so totals from an earlier resume are not
		// added again.
		lista.clear();
	    mappa.clear();
		LinkedList<Manutenzione> manutenzioni = dbManutenzioni.selectByVisitaIdProdotto(parent.getVisita().getId(), true);
		
		
		for(Manutenzione m: manutenzioni){
			//creo una copia della manutenzione
			Manutenzione manu = new Manutenzione();
			manu.setId(m.getId());
			manu.setProdottoUsato(m.getProdottoUsato());
			manu.setQuantita_scaricata(m.getQuantita_scaricata());
			if(manu.getProdottoUsato()!=null){
				// Rows that share a product id are merged into the first copy. Example: two rows
				// of product 7 with quantities 2 and 3 become one row with 5. Rows with no product
				// are left out of the list.
				Manutenzione ma = mappa.get(manu.getProdottoUsato().getId());
				
				if(ma != null) {
					ma.setQuantita_scaricata(ma.getQuantita_scaricata() + manu.getQuantita_scaricata());
				} else {
					mappa.put(manu.getProdottoUsato().getId(), manu);
				}
			}
		}
		
		// Row order follows the HashMap iteration, not the order of the query.
		Collection<Manutenzione> manutenzioni2 = mappa.values();
		lista.addAll(manutenzioni2);
		
		
		listaConsumatiAdapter.notifyDataSetChanged();
	    setTitle(R.string.visita);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==MOD_DATA_CHIUSURA_RETURN){
			// Replaces the parent's visit with the stored record, so the closing data saved by the
			// launched screen is picked up.
			parent.setVisita(dbvisite.selectById(parent.getVisita().getId()));
			
			Integer durataInt = 0;
			try {
				
			    durataInt = Integer.parseInt(parent.getVisita().getDurata_in_minuti());
			} catch (Exception ex) {
				
			}
			
			Date dataInizio = parent.getVisita().getData();
			Calendar d = new GregorianCalendar();
			d.setTime(dataInizio);
			d.add(Calendar.MINUTE, durataInt.intValue());
			Date dataFine = d.getTime();
			// The closing text takes the start and end times, the duration or the "aperta" string
			// when it is null, and the operator.
			String visita = getResources().getString(R.string.visita_chiusa_txt,
				df.format(new Date(dataInizio.getTime())),
				df.format(new Date(dataFine.getTime())),
				(parent.getVisita().getDurata_in_minuti() == null) ? "" + getResources().getString(R.string.aperta) : (parent.getVisita().getDurata_in_minuti() + " min"),
				parent.getVisita().getOperatore());
		}
	}
}
