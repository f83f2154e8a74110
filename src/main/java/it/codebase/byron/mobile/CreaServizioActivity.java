/*
 * Lets the user add a service to a client site during a visit, with a service spinner, sector and
 * system spinners, a price, notes, a sale checkbox and an unlock code. onCreate reads the sitoId
 * and visitaId extras, loads the services, the site's sectors and the visit, and fills the
 * spinners. Choosing a service rebuilds the system list for that service and prefills the price
 * and the sale flag. The Cerca screen can pick a service by its description instead. salva writes
 * one DbDotazioneServiziClienteSito row, stores the visit through dbVisite and closes with
 * RESULT_OK.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import it.codebase.byron.mobile.adapters.SistemaAdapter;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DBDipendenti;
import it.codebase.byron.mobile.database.DbDotazioneServiziClienteSito;
import it.codebase.byron.mobile.database.DbServizi;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.database.DbSistema;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.Servizio;
import it.codebase.byron.mobile.entity.Settore;
import it.codebase.byron.mobile.entity.Sistema;
import it.codebase.byron.mobile.entity.Visita;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CreaServizioActivity extends Activity implements AdapterView.OnItemSelectedListener {
	/**
	 * Every service from dbServizi.selectAll, in spinner order; it backs servizioAdapter, which
	 * onActivityResult and salva read by position.
	 */
	private LinkedList<Servizio> serviziL = null;
	ServizioAdapter servizioAdapter;
	EditText note;
	Spinner spinner;
	private Long sitoId;
	private DbServizi dbServizi;
	private DbSettori dbSettori;
	private DbSistema dbSistema;
	private DbDotazioneServiziClienteSito dbDotazioneServiziClienteSito;
	private EditText codiceSblocco;

	private EditText prezzo;
	private Long visitaId;
	private DbVisite dbVisite;
	private Visita visita;
	private Spinner spinnerSettore;
	private Spinner spinnerSistema;
	private LinearLayout rigaSblocco;
	
	private CheckBox checkVendita;

	private SharedPreferences pref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crea_servizio);
		spinnerSettore =(Spinner) findViewById(R.id.spinner_settore);
		spinnerSistema=(Spinner) findViewById(R.id.spinner_sistema);
		
		// Read again in the service listener to get the logged-in username.
		pref= getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		
		Bundle extras=getIntent().getExtras();
		// Bundle.getLong gives 0 for a missing key, so an absent sitoId or visitaId becomes 0
		// rather than null.
		this.sitoId=extras.getLong("sitoId");
		this.visitaId=extras.getLong("visitaId");
		checkVendita=(CheckBox) findViewById(R.id.checkVendita);
		rigaSblocco=(LinearLayout) findViewById(R.id.rigaSblocco);
		
		dbServizi=new DbServizi(this);
		dbSettori=new DbSettori(this);
		dbSistema=new DbSistema(this);
		dbDotazioneServiziClienteSito=new DbDotazioneServiziClienteSito(this);
		serviziL = dbServizi.selectAll();
		dbVisite=new DbVisite(this);
		// The visit must be loaded here, because rigaCodiceSblocco at the end of onCreate and
		// salva both use it.
		visita=dbVisite.selectById(visitaId);
		spinner = (Spinner) findViewById(R.id.spinner_servizio);
		codiceSblocco=(EditText) findViewById(R.id.codiceSblocco);
		servizioAdapter = new ServizioAdapter(CreaServizioActivity.this, R.layout.simple_spinner_item_mtt, serviziL);
		servizioAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(servizioAdapter);
		// The anonymous listener set further down replaces this one on the same spinner, so the
		// activity's own empty callbacks are not the ones that run.
		spinner.setOnItemSelectedListener(this);
		
		
		
		
		note =(EditText)findViewById(R.id.note_azione_servizio);
		prezzo=(EditText) findViewById(R.id.prezzo);
		Button cerca =(Button)findViewById(R.id.cerca);
		cerca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cercaServizio();
				
			}

		
		});
		
		Button salva=(Button) findViewById(R.id.salva);
		salva.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				salva();
				
			}
		});
		
		// A "Nessuno" placeholder with id -1 goes first, so the default sector is none; salva
		// turns -1 into null.
		LinkedList<Settore> sl = new LinkedList<Settore>();
		Settore s= new Settore();
		s.setDescrizione("Nessuno");
		s.setId(-1l);
		sl.add(s);
		sl.addAll(dbSettori.selectBySitoId(sitoId,false));
		SettoreAdapter adapter=new SettoreAdapter(this, R.layout.simple_spinner_item_mtt, sl,false);
		spinnerSettore.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Rebuilding the system list on every service change resets the system choice to
				// its "Nessuno" placeholder.
				ricaricaSpinnerSistema();
				Log.e("DEBUG", "ENTRO DENTROOOOOO");
				Servizio ss=dbServizi.selectById(id);
				
				Boolean mostraPrezzoSistema=true;
				
				String user=pref.getString("username", "");
				
				// A username with a dash carries an employee id after the first dash, e.g.
				// "abc-42" gives 42, and that employee's getVisualizza_prezzi decides whether the
				// catalogue price is shown; without a dash the price is always allowed.
				if (user.contains("-")){
					String [] spl=user.split("-");
					Long idDip=Long.parseLong(spl[1]);
					
					mostraPrezzoSistema=new DBDipendenti(CreaServizioActivity.this).selectById(idDip).getVisualizza_prezzi();
					
				}
				// Only a service whose vendibile value is 1 gets the sale box enabled and ticked;
				// any other value disables and clears it, so it can't be ticked by hand.
				if (ss.getVendibileInt()==1){
					checkVendita.setEnabled(true);
					checkVendita.setChecked(true);
				}else{
					checkVendita.setEnabled(false);
					checkVendita.setChecked(false);
					
				}
				
				// The price is prefilled only when it is set, non-zero and allowed, e.g. 25.0
				// shows as "25.0"; otherwise the field is cleared so an earlier service's price
				// doesn't linger.
				if (ss.getPrezzo()!=null && ss.getPrezzo()!=0 && mostraPrezzoSistema)
				{
					prezzo.setText(""+ss.getPrezzo());
				}else{
					prezzo.setText("");
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				ricaricaSpinnerSistema();
				
			}
		});
		
		// Fills the system spinner for the first service once, since the adapter's initial
		// selection is the first item.
		ricaricaSpinnerSistema();
		rigaCodiceSblocco();
	}
	private void rigaCodiceSblocco() {
		DBClienti dbClienti=new DBClienti(this);
		ClienteFornitore c=dbClienti.selectById(visita.getClienteFornitore().getId());
		// The unlock-code row stays visible only when the client's flag is non-zero; null counts
		// as off.
		if (c.getRichiestaAutorizzazioneServiziStraordinariInt()==null || c.getRichiestaAutorizzazioneServiziStraordinariInt()==0){
			rigaSblocco.setVisibility(View.GONE);
		}
	}
	private void ricaricaSpinnerSistema() {
		// Relies on a service being selected, because its id picks the systems to list.
		Servizio selectedItem = (Servizio)this.spinner.getSelectedItem();
		Sistema s=new Sistema();
		s.setId(-1l);
		s.setDescrizione_estesa("Nessuno");
		s.setSigla("Nessuno");
		s.setSigla("Nessuno");
		List<Sistema> sistemi=new ArrayList<Sistema>();
		sistemi.add(s);
		sistemi.addAll(dbSistema.selectByServizioId(selectedItem.getId()));
		SistemaAdapter adapter=new SistemaAdapter(this, R.layout.simple_spinner_item_mtt, sistemi,false);
		spinnerSistema.setAdapter(adapter);
		
	}
	public void salva() {
		// The service is taken from the adapter at the selected position.
		Servizio servizioSel=this.servizioAdapter.getItem(this.spinner.getSelectedItemPosition());
		String note=this.note.getText().toString();
		Long idSistema=null;
		Long idSettore=null;
		// getSelectedItem is null when the spinner has nothing selected, and then the id stays
		// null.
		if (((Sistema)spinnerSistema.getSelectedItem())!=null){
			idSistema=((Sistema)spinnerSistema.getSelectedItem()).getId();
		}
		if (((Settore)spinnerSettore.getSelectedItem())!=null){
			idSettore=((Settore)spinnerSettore.getSelectedItem()).getId();
		}
		// The -1 placeholder ids become null, so choosing "Nessuno" saves no sector or system.
		if (idSistema==-1l){idSistema=null;}
		if (idSettore==-1){idSettore=null;}
		Double prezzo=null;
		try {
			// "12.5" gives 12.5; empty or non-numeric text throws, the exception is caught and
			// prezzo stays null.
			prezzo=Double.parseDouble(this.prezzo.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("DEBUG", ""+checkVendita.isChecked());
		String codiceSblocco=null;
		// The code is kept only when it is not blank after trimming, but it is stored as typed,
		// spaces included.
		if (this.codiceSblocco.getText().toString()!=null && this.codiceSblocco.getText().toString().trim().length()>0){
			codiceSblocco=this.codiceSblocco.getText().toString();
		}

		// Returns the new row's id; the selected service's id is passed in two positions, with the
		// sector, system, price, sale flag and unlock code.
		Long id_ds=dbDotazioneServiziClienteSito.insert(0l, servizioSel.getId(), new Date(), sitoId, false, servizioSel.getId(), null, true,0l, null, note, null, idSettore, idSistema, null, null, null,prezzo, null,null, null, checkVendita.isChecked(), codiceSblocco, null, null, 0l, 1l);
		// Tells the calling screen that a service was added.
		setResult(RESULT_OK);
		// Needs the id returned by the insert just above, so it must run after it.
		dbDotazioneServiziClienteSito.aggiornaIdServizioStraordinarioMobile(id_ds);
		// Writes back the Visita loaded in onCreate through dbVisite.insert before closing.
		dbVisite.insert(this.visita);
		this.finish();
	}
	
	public void cercaServizio (){
    	Intent i = new Intent(this, Cerca.class);
    	// Request code 1; onActivityResult does not check the code, so any RESULT_OK reply
    	// carrying a "prodotto" extra is handled.
    	i.putExtra("tipoRicerca", 2);
    	startActivityForResult(i, 1);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      Log.e("DEBUG","ENTRO");
      Log.e("DEBUG",""+(resultCode==RESULT_OK));
      if(resultCode==RESULT_OK){
    	  Bundle b=data.getExtras();
    	  String prodotto=b.getString("prodotto");
    	  Log.e("DEBUG", "arriva "+prodotto);
    	  SpinnerAdapter sa=spinner.getAdapter();
    	  for (int i=0;i<sa.getCount();i++){
    		  Servizio p=(Servizio)spinner.getAdapter().getItem(i);
    		  // Matches the whole description ignoring case, e.g. "FILTRO" matches "Filtro"; the
    		  // first match wins, and with no match the selection is left unchanged.
    		  if (p.getDescrizione().toLowerCase().equals(prodotto.toLowerCase())){
    			  // A changed selection fires the listener set in onCreate, which reloads the
    			  // systems and the price.
    			  spinner.setSelection(i,true);
    			  return;
    		  }
    	  }
      }
    }
	/**
	 * Left empty; the spinner uses the anonymous listener registered in onCreate.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		
	}
	/**
	 * Accessors over fields that onCreate fills.
	 */
	public Long getVisitaId() {
		return visitaId;
	}
	public void setVisitaId(Long visitaId) {
		this.visitaId = visitaId;
	}
	public Visita getVisita() {
		return visita;
	}
	public void setVisita(Visita visita) {
		this.visita = visita;
	}
	public Spinner getSpinnerSettore() {
		return spinnerSettore;
	}
	public void setSpinnerSettore(Spinner spinnerSettore) {
		this.spinnerSettore = spinnerSettore;
	}
	public Spinner getSpinnerSistema() {
		return spinnerSistema;
	}
	public void setSpinnerSistema(Spinner spinnerSistema) {
		this.spinnerSistema = spinnerSistema;
	}
	public EditText getPrezzo() {
		return prezzo;
	}
	public void setPrezzo(EditText prezzo) {
		this.prezzo = prezzo;
	}
	public LinearLayout getRigaSblocco() {
		return rigaSblocco;
	}
	public void setRigaSblocco(LinearLayout rigaSblocco) {
		this.rigaSblocco = rigaSblocco;
	}

}
