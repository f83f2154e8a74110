/*
 * Shows and edits the waste movements (Movimentazione) recorded for one visit, whose id arrives as
 * the "visitaid" intent extra. On creation it loads the visit's movements. It then makes sure
 * every TipoRifiuto value has a NewRifiuto and a zero-quantity movement, creating and storing both
 * when missing. Rows flagged as mobile-deleted are dropped and the rest are bound to a
 * MovimentazioniAdapter. Save writes every adapter row back, confirm saves and then marks the
 * visit's form as accepted, and the notes button edits the visit's DDT note in a dialog; all of
 * them key on visitaid and re-read rows through fresh DB helpers.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import it.codebase.byron.mobile.adapters.MovimentazioniAdapter;
import it.codebase.byron.mobile.database.DbMovimentazione;
import it.codebase.byron.mobile.database.DbRifiuti;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.Movimentazione;
import it.codebase.byron.mobile.entity.NewRifiuto;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.entity.enumer.TipoRifiuto;
import it.codebase.byron.mobile.entity.enumer.UnitaDiMisura;
import it.codebase.byron.mobile.util.ActivityMtt;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class MovimentazioniActivity extends ActivityMtt {

	private Button conferma;
	private Button salva;
	private ImageButton menu = null;
	private ListView listaMov;
	/**
	 * Stays null when the intent has no extras; every database lookup in the class uses it as the
	 * visit key.
	 */
	private Long visitaid;
	private Button note;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movimentazioni);
		if(getIntent().getExtras()!=null)
		{
			visitaid = getIntent().getExtras().getLong("visitaid");
		}
		initComponents();
		// Runs after initComponents because the listeners are attached to the views that method
		// looks up, including menu, which it assigns last.
		attaccaMetodi();
	}

	public ListView getListaMov() {
		return listaMov;
	}

	private void attaccaMetodi() {
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MovimentazioniActivity.this.openOptionsMenu();
			}
		});
		salva.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				salva(); 
			}
		});
		conferma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {  
				conferma();
			}
		});
		note.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				note(); 
			}
		});
	}

	/**
	 * Reads the visit again so the dialog starts from the stored note; only the Salva button
	 * passes the typed text on to salvaNote, and Annulla leaves everything unchanged.
	 */
	private void note() {
		Visita v = new DbVisite(this).selectById(visitaid);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Note");
		alert.setMessage("Inserisci note");
		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		input.setText(v.getNoteDDT());
		input.setLines(3);
		input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		alert.setView(input);
		alert.setPositiveButton("Salva", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				salvaNote(input.getText().toString());
			}
		});
		alert.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}

	/**
	 * Re-reads the visit by id, changes only its DDT note and passes the whole object back to
	 * insert.
	 */
	private void salvaNote(String note) {
		DbVisite mydb = new DbVisite(this);
		Visita v = mydb.selectById(visitaid);
		Log.e("DEBUG", "NOTE SONO "+note);
		v.setNoteDDT(note);
		mydb.insert(v);
	}

	/**
	 * Saves the rows first so the movements are written before the visit gets formularioAccettato
	 * 1; it then closes without setting a result, unlike onBackPressed.
	 */
	private void conferma() {
		if(listaMov.getAdapter() == null)
		{
			return;
		}
		salva();
		DbVisite dv = new DbVisite(this);
		Visita v = dv.selectById(visitaid);
		v.setFormularioAccettato(1);
		dv.insert(v);
		finish();
	}

	/**
	 * Writes every row the adapter currently holds, including zero-quantity placeholders; a
	 * failure on one row is printed and the loop goes on with the next.
	 */
	private void salva() {

		MovimentazioniAdapter ad = (MovimentazioniAdapter)listaMov.getAdapter();
		if(ad == null)
		{
			return;
		}
		DbMovimentazione dbmov = new DbMovimentazione(this);
		for(Movimentazione mov : ad.getLista())
		{
			try {
				dbmov.insert(mov); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Everything except the menu lookup sits in one try, so a loading failure leaves the list
	 * without an adapter while the menu button is still found.
	 */
	private void initComponents() {

		try {

			conferma = (Button)findViewById(R.id.conferma);
			salva = (Button)findViewById(R.id.salva);
			note = (Button)findViewById(R.id.note);
			listaMov = (ListView)findViewById(R.id.listaMov);
			DbMovimentazione dbmovimentazioni = new DbMovimentazione(this);

			LinkedList<Movimentazione> movimentazioni = dbmovimentazioni.selectByVisitaId(visitaid);
			// Placeholders are added before filtering, so they pass through the same deleted-row
			// check as stored movements.
			aggiungiMovGenerici(movimentazioni);
			List<Movimentazione> lista = new ArrayList<>();
			for(Movimentazione m : movimentazioni)
			{
				boolean canc = false;
				try {
					// Only cancellatoMobile equal to 1 skips a row: null and 0 are both kept.
					if(m.getCancellatoMobile()!= null)
					{
						canc = (m.getCancellatoMobile().intValue()==1);
					}
					if(canc)
					{
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				lista.add(m);
			}
			MovimentazioniAdapter adapter = new MovimentazioniAdapter(this, -1, lista, this);
			listaMov.setAdapter(adapter);

		}catch(Exception e){
			e.printStackTrace();
		}
		menu = (ImageButton) findViewById(R.id.imageMenuRosko);

	}
	/**
	 * Rebuilds the adapter from the current database rows with the same deleted-row filter as
	 * initComponents, but without adding placeholders.
	 */
	public void ricaricaListView()
	{
		DbMovimentazione dbmovimentazioni = new DbMovimentazione(this);
		LinkedList<Movimentazione> movimentazioni = dbmovimentazioni.selectByVisitaId(visitaid);
		List<Movimentazione> lista = new ArrayList<>();
		for(Movimentazione m : movimentazioni)
		{
			boolean canc = false;
			try {
				if(m.getCancellatoMobile()!= null)
				{
					canc = (m.getCancellatoMobile().intValue()==1);
				}
				if(canc)
				{
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			lista.add(m);
		}
		MovimentazioniAdapter adapter = new MovimentazioniAdapter(this, -1, lista, this);
		listaMov.setAdapter(adapter);
	}

	/**
	 * For each TipoRifiuto it finds or creates the matching NewRifiuto and scans the list for a
	 * movement whose mobile NewRifiuto has the same id. With three types and movements only for
	 * the first, two movements get appended.
	 */
	private void aggiungiMovGenerici(LinkedList<Movimentazione> movimentazioni) {


		for(TipoRifiuto t : TipoRifiuto.values())
		{

			NewRifiuto nr = cercaRifiuto(t, t.getUnitaDiMisura());
			boolean trovato = false;
			for(Movimentazione m : movimentazioni)
			{
				NewRifiuto nrf = (NewRifiuto) m.getNewRifiutoFromMobile();
				if(nrf != null && nrf.getId().equals(nr.getId())) {
					trovato = true;
				}
			}
			if( !trovato ){
				Movimentazione nuovaMov = generaMovimentazione(nr);
				movimentazioni.add(nuovaMov);

			}

		}


	}
	/**
	 * Returns the visit's stored movement for this rifiuto when there is one. Otherwise it inserts
	 * a new one with quantity 0, a random UUID and this visit, then re-reads it so the caller gets
	 * the stored row; if the insert fails, the unsaved object is returned.
	 */
	private Movimentazione generaMovimentazione(NewRifiuto n) {

		DbMovimentazione dbMov = new DbMovimentazione(this);
		Movimentazione m = dbMov.selectByVisitaIdTipoRifiuto(visitaid, n);
		if(m == null)
		{
			m = new Movimentazione();
			m.setBeneId(n.getId());
			m.setQuantita(0d);
			m.setUuid(UUID.randomUUID().toString());
			m.setVisitaId(visitaid);
			try {

				dbMov.insert(m);
				m = dbMov.selectByVisitaIdTipoRifiuto(visitaid, n);
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
		return m;
	}

	/**
	 * Returns the first stored rifiuto of the given type. When none exists, it creates a
	 * non-generic one whose description is the type's value and whose unit is u, inserts it and
	 * re-reads the first match; on failure it returns the locally built object.
	 */
	public NewRifiuto cercaRifiuto(TipoRifiuto tipoRifiuto, UnitaDiMisura u) {


		DbRifiuti dbRif = new DbRifiuti(this);
		NewRifiuto rifiuto = null;
		LinkedList<NewRifiuto> lista = dbRif.selectByTipoRifiuto(tipoRifiuto);

		if(lista.isEmpty())
		{

			try {
				rifiuto = new NewRifiuto();
				rifiuto.setGenerico(false);
				rifiuto.setUuid(UUID.randomUUID().toString());
				rifiuto.setDescrizione(""+tipoRifiuto.getValue());
				rifiuto.setGenericoInt(0l);
				rifiuto.setTipoRifiuto(tipoRifiuto);
				rifiuto.setUnita_di_misura(u);
				dbRif.insert(rifiuto);
				//ricarico rifiuto
				rifiuto = dbRif.selectByTipoRifiuto(tipoRifiuto).get(0);

			} catch (Exception e) {  
				e.printStackTrace();  
			}
		}else
		{
			rifiuto = lista.get(0);
		}


		return rifiuto;
	}
	public Button getSalva() {
		return salva;
	}

	public void setSalva(Button salva) {
		this.salva = salva;
	}

	public Button getConferma() {
		return conferma;
	}

	public void setConferma(Button conferma) {
		this.conferma = conferma;
	}

	/**
	 * Closes with RESULT_OK but does not save, so rows are written only if salva or conferma ran
	 * before.
	 */
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);  
		finish();
	}
}
