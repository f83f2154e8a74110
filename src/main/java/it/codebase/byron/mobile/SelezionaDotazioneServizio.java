/*
 * Lists the service appointments for the site of the visit held by the enclosing VistaActivity,
 * and opens a screen to create a new one. The list object is shared with the adapter, so showWeek
 * and showAll refill it in place, notify the adapter, and scroll to the first appointment dated
 * after the visit. onResume always reapplies the week filter, so coming back to this screen drops
 * a "show all" choice. creaServizio stops when the visit is locked. When the visit is not locked,
 * a successful result from the creation screen reloads the visit.
 */
package it.codebase.byron.mobile;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DbDotazioneServiziClienteSito;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.DotazioneServizioClienteSito;
import it.codebase.byron.mobile.util.UtilsVisita;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;

public class SelezionaDotazioneServizio extends ListActivity{
	/**
	 * This is the same instance given to the adapter in onCreate. It must be cleared and refilled,
	 * not replaced, or the adapter would keep showing the old list.
	 */
	private LinkedList<DotazioneServizioClienteSito> lista;
	private ServizioClientiSitoAdapter servizioClientiSitoAdapter;
	
	private DbDotazioneServiziClienteSito  dbDot;
	private DbVisite dbVisite;
	VistaActivity parent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbDot=new DbDotazioneServiziClienteSito(this);
		lista=new LinkedList<DotazioneServizioClienteSito>();
        setContentView(R.layout.dotazioneservizio_list);
        // This comes from getParent. Every method here reads the visit and its site through it, so
        // this activity only works hosted inside a VistaActivity.
        parent=(VistaActivity) this.getParent();
        servizioClientiSitoAdapter = new ServizioClientiSitoAdapter(this,R.layout.servizio_row, lista,parent.getVisita(),parent);
        dbVisite=new DbVisite(this);
        setListAdapter(servizioClientiSitoAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//di default mostro la settimana corrente
		showWeek(null);
	}
	/**
	 * Loads every appointment for the site by passing null bounds, then counts the entries not
	 * dated after the visit. With appointments on days 1, 3 and 5 and the visit on day 4, the loop
	 * stops at index 2. If no appointment is later, the index equals the list size. Nothing
	 * happens when the visit has no site.
	 */
	public void showAll(View view){
		if(parent.getVisita().getSito()!=null){
			lista.clear();
			LinkedList<DotazioneServizioClienteSito> temp=dbDot.selectBySitoId(parent.getVisita().getSito().getId(),null,null);
			
			lista.addAll(temp);
			//ora cerco in quale posizione devo posizionarmi (prima dotazione successiva alla data della visita):
			int i=0;
			for (Iterator iterator = temp.iterator(); iterator.hasNext();) {
				DotazioneServizioClienteSito type = (DotazioneServizioClienteSito) iterator.next();
				if(type.getDataAppuntamento().after(
						parent.getVisita().getData())){
					break;
				}
				i++;
			}
			this.getListView().setSelectionFromTop(i, 0);
			
			servizioClientiSitoAdapter.notifyDataSetChanged();
		}
		
	}
	public void showWeek(View view){
		if(parent.getVisita().getSito()!=null){
			lista.clear();
			// The window runs from midnight on the day before the locale's first day of week to
			// midnight on the first day of the next week. With Monday as first day, that is the
			// preceding Sunday 00:00 to the following Monday 00:00, eight days apart.
			Calendar calendar=Calendar.getInstance();
			//azzero ora, minuti, secondi e millisecondi
			calendar.set(Calendar.HOUR_OF_DAY, 0);
	        calendar.clear(Calendar.MINUTE);
	        calendar.clear(Calendar.SECOND);
	        calendar.clear(Calendar.MILLISECOND);
			calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			long inizio=calendar.getTimeInMillis();
			calendar.add(Calendar.WEEK_OF_YEAR, 1);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			long fine=calendar.getTimeInMillis();
			LinkedList<DotazioneServizioClienteSito> temp=dbDot.selectBySitoId(parent.getVisita().getSito().getId(),inizio,fine);
			lista.addAll(temp);
			//ora cerco in quale posizione devo posizionarmi (prima dotazione successiva alla data della visita):
			int i=0;
			for (Iterator iterator = temp.iterator(); iterator.hasNext();) {
				DotazioneServizioClienteSito type = (DotazioneServizioClienteSito) iterator.next();
				if(type.getDataAppuntamento().after(
						parent.getVisita().getData())){
					break;
				}
				i++;
			}
			this.getListView().setSelectionFromTop(i, 0);
		}
		// This runs even when the visit has no site, so the adapter redraws whatever the list
		// already holds.
		servizioClientiSitoAdapter.notifyDataSetChanged();
	}
		
		
	
	public void creaServizio(View view){
		//controllo i blocchi sulla visita:
		Boolean bloccoTrasmissione=false;
		
		// A true result from controlloBlocco means editing is blocked: only a toast is shown and
		// no screen opens. A null from either lock check counts as no lock.
		if(UtilsVisita.controlloBlocco(parent.getVisita(), this)){
			
			DBAzienda dbAzienda=new DBAzienda(this);
			Boolean bloccoGiorni = UtilsVisita.bloccoDopoGiorno(parent.getVisita(), bloccoTrasmissione,dbAzienda.selectAzienda());
			//nel caso ci fosse un blocco di più di un giorno metto l'aggiunta della frase:
			String rivolgersi="";
			if(bloccoGiorni!=null && bloccoGiorni){
				rivolgersi=" - dopo un giorno, rivolgersi all'amministrazione";
			}
			bloccoTrasmissione=false;
			// When the transmission lock applies, its message replaces the day-lock suffix.
			bloccoTrasmissione = UtilsVisita.bloccoDopoTrasmissione(bloccoGiorni,dbAzienda.selectAzienda());
			
			//il blocco dopo la trasmissione sostituisce la frase del blocco per giorni
			if(bloccoTrasmissione!=null && bloccoTrasmissione){
				rivolgersi=" - blocco dopo la trasmissione, rivolgersi all'amministratore";
			}
			
			Toast.makeText(this, "Modifica Inibita"+rivolgersi, 
					Toast.LENGTH_LONG).show();
			return;
		}
		if(parent.getVisita().getSito()!=null){
			Intent aService = new Intent(this, CreaServizioActivity.class);
			aService.putExtra("sitoId", parent.getVisita().getSito().getId());
			aService.putExtra("visitaId", parent.getVisita().getId());
			// Request code 1 is the value onActivityResult checks.
			startActivityForResult(aService, 1);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("creaSerivizio","requestCode "+requestCode);
		if(requestCode==1){
			// Replaces the parent's visit with a fresh copy read by id, so later reads of
			// parent.getVisita() include the service just created.
			if(resultCode==RESULT_OK){
				//ricarico la visita
				parent.setVisita(dbVisite.selectById(parent.getVisita().getId()));
			}
		}
	}

}
