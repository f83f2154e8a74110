/*
 * Lists the proofing measures recorded for the current visit's site and opens DettaglioProofing to
 * add or edit one. The activity runs embedded in a VistaActivity, whose visit supplies the site id
 * for both the query and the detail screen. Both entry points first ask UtilsVisita whether edits
 * are blocked and, if so, only show a toast explaining why. Whenever the detail screen returns,
 * the list is reloaded from the database and a new adapter replaces the old one.
 */
package it.codebase.byron.mobile;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DbProofing;
import it.codebase.byron.mobile.entity.MisureRatProofing;
import it.codebase.byron.mobile.util.UtilsVisita;

import java.util.LinkedList;

public class ProofingList extends ListActivity {
	private ProofingAdapter proofingAdapter;
	/**
	 * Rows currently shown. A fresh query replaces them in onCreate and after each return from the
	 * detail screen.
	 */
	LinkedList<MisureRatProofing> misure;
	private LinkedList<MisureRatProofing> misureRatProofing;
	private DbProofing dbProofing;
	private VistaActivity parent;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// The cast requires this activity to be hosted inside a VistaActivity, and every later
		// access to the visit goes through this reference.
		parent = (VistaActivity) getParent();

		setContentView(R.layout.proofing_list);
		dbProofing =  new DbProofing(this);
		misure = dbProofing.selectBySitoId(parent.getVisita().getSito().getId());
		
		proofingAdapter = new ProofingAdapter(this, R.layout.proofing_row, misure,parent);
		setListAdapter(proofingAdapter);
		
		 Button nuovo = (Button) findViewById(R.id.nuovo);
		    nuovo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					nuovo();			
				}
			});

	}

	/**
	 * Opens the detail screen on a new, empty measure for the site. The extra nuova set to si
	 * marks it as a creation rather than an edit.
	 */
	protected void nuovo() {
		// A true result means editing is locked. The toast suffix is chosen in order: the
		// after-transmission text when bloccoDopoTrasmissione returns true, which is fed the
		// day-lock result; else the after-one-day text when bloccoDopoGiorno returned true; else
		// the bare message.
		if (UtilsVisita.controlloBlocco(parent.getVisita(), this)) {
			DBAzienda dbaz = new DBAzienda(this);
			Boolean blocco = false;
			String dopo = "";
			blocco = UtilsVisita.bloccoDopoGiorno(parent.getVisita(), blocco,
					dbaz.selectAzienda());
			if (blocco != null && (boolean) blocco) {
				dopo = " - dopo un giorno, rivolgersi all'amministrazione";
			}
			Boolean dopoTras = false;
			dopoTras = UtilsVisita.bloccoDopoTrasmissione(blocco,
					dbaz.selectAzienda());
			if (dopoTras != null && (boolean) dopoTras) {
				String daOra = " - blocco dopo la trasmissione, rivolgersi all'amministratore";
				Toast.makeText(this, "Modifica Inibita" + daOra,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "Modifica Inibita" + dopo,
						Toast.LENGTH_LONG).show();
			}
			return;
		}
		Intent intent = new Intent(this, DettaglioProofing.class);
		MisureRatProofing mis = new MisureRatProofing();
		intent.putExtra("misura", mis);
		intent.putExtra("sitoId", parent.getVisita().getSito().getId());
		intent.putExtra("nuova", "si");
		startActivityForResult(intent, 1);
		
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Same lock check and message choice as nuovo. When unlocked, the clicked measure is
		// passed without the nuova extra, so the detail screen edits it.
		if (UtilsVisita.controlloBlocco(parent.getVisita(), this)) {
			DBAzienda dbaz = new DBAzienda(this);
			Boolean blocco = false;
			String dopo = "";
			blocco = UtilsVisita.bloccoDopoGiorno(parent.getVisita(), blocco,
					dbaz.selectAzienda());
			if (blocco != null && (boolean) blocco) {
				dopo = " - dopo un giorno, rivolgersi all'amministrazione";
			}
			Boolean dopoTras = false;
			dopoTras = UtilsVisita.bloccoDopoTrasmissione(blocco,
					dbaz.selectAzienda());
			if (dopoTras != null && (boolean) dopoTras) {
				String daOra = " - blocco dopo la trasmissione, rivolgersi all'amministratore";
				Toast.makeText(this, "Modifica Inibita" + daOra,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "Modifica Inibita" + dopo,
						Toast.LENGTH_LONG).show();
			}
			return;
		}
		Intent intent =  new Intent(this, DettaglioProofing.class);
		MisureRatProofing misura =(MisureRatProofing) l.getAdapter().getItem(position);
		intent.putExtra("misura", misura);
		intent.putExtra("sitoId", parent.getVisita().getSito().getId());
		startActivityForResult(intent, 1);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Runs for every result code, including a cancel, so the list always matches the database
		// after the detail screen closes.
		misure = dbProofing.selectBySitoId(parent.getVisita().getSito().getId());
		proofingAdapter = new ProofingAdapter(this, R.layout.proofing_row, misure,parent);
		setListAdapter(proofingAdapter);
		super.onActivityResult(requestCode, resultCode, data);
	}
	

}
