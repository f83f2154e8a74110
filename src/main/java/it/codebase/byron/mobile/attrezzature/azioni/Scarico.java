/*
 * Records how much of a product was unloaded for a maintenance action on one piece of site
 * equipment during a visit, and stores it as a Manutenzione. onCreate reads the dotazione and
 * attrezzatura ids, wires the two confirm buttons, the quantity and product spinners and the
 * search button, and decides whether the extend-to-all toggle is enabled. onResume rebuilds the
 * product list from the selected action's type and the products linked to the attrezzatura, and
 * onActivityResult moves the selection to a product found by the search screen. done and done2
 * both validate the quantity, build the record and insert it only when a dotazione is loaded. They
 * rely on state that Generica holds: azId, visitaId, barcode and dotazioneBeneClienteSito.
 */
package it.codebase.byron.mobile.attrezzature.azioni;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import it.codebase.byron.mobile.Cerca;
import it.codebase.byron.mobile.ProdottiAdapter;
import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.database.DBAttProdotto;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DBDipendenti;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbProdotti;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Prodotto;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.entity.enumer.TipoAzione;
import it.codebase.byron.mobile.entity.enumer.TipoProdotto;
import it.codebase.byron.mobile.util.OrdinaProdotto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Uses members that it does not declare: the database helpers dbAzioni, dbManutenzioni, dbSito and
 * dbDotazioneBeneClienteSito, the ids azId and visitaId, barcode, the estendiAzione and
 * scegliDotazioni views, and the done(result, record) overloads it hands saved records to.
 */
public class Scarico extends Generica 
{

	private Spinner 			spinnerQuantita, spinner;
	private EditText			qtaText,lotto;
	private ArrayAdapter<CharSequence> 			adapterQuantita;
	private DbProdotti 							dbProdotti;
	private DBAttProdotto 						dbAttProdotti;
	/**
	 * Backing list of prodottiAdapter; onResume clears and refills it in place and then notifies
	 * the adapter, so the list object is never replaced.
	 */
	private LinkedList<Prodotto> 				prodotti;
	private ProdottiAdapter 					prodottiAdapter;
	private TextView 							titolo, note_azione, etichettaQta;
	/**
	 * Dotazione id from the intent, 0 when the extra is absent; a value of 0 or less means no
	 * dotazione, which hides the extension toggle, skips the database insert and makes done return
	 * the record to the caller.
	 */
	private Long 								dotId;
	/**
	 * Starts as the intent's value but is replaced by the dotazione's own attrezzatura when a
	 * dotazione is loaded.
	 */
	private long 								attrezzatura_id;
	private ImageButton cercaButton;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.azione_scarico);
        Bundle b = getIntent().getExtras();
        dotId = b.getLong("dotazioneId");
        attrezzatura_id = b.getLong("attrezzatura_id");
        
        dotazioneBeneClienteSito=null;
        // Only a positive id loads a dotazione; otherwise dotazioneBeneClienteSito stays null, and
        // every later null check depends on that.
        if(dotId>0) {
        	dotazioneBeneClienteSito = dbDotazioneBeneClienteSito.selectById(dotId);
        	attrezzatura_id=dotazioneBeneClienteSito.getAttrezzaturaId();
        }
        
        // First confirm button runs done, which checks for an existing record and can finish the
        // activity; the second runs done2, which does neither.
        Button done = (Button)findViewById(R.id.ril_pos_fatto);
        done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				done();
				
			}
		});
        
        done = (Button)findViewById(R.id.ril_pos_fatto2);
        done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				done2();
				
			}
		});

        qtaText=(EditText)findViewById(R.id.quantitaT1);
    	spinnerQuantita = (Spinner)findViewById(R.id.spinner_quantita);
    	etichettaQta= (TextView) findViewById(R.id.etichettaQta);
        // Preset quantities come from a string-array resource; choosing one only copies its text
        // into qtaText, which stays editable and is the value the save methods actually parse.
        adapterQuantita = ArrayAdapter.createFromResource(this, R.array.qta_esca_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapterQuantita.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinnerQuantita.setAdapter(adapterQuantita);
        // Preselects the second preset, and the listener below copies it into qtaText, so the
        // field starts filled.
        spinnerQuantita.setSelection(1);
        spinnerQuantita.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				qtaText=(EditText)findViewById(R.id.quantitaT1);
				qtaText.setText(spinnerQuantita.getSelectedItem().toString()); 
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
      	
        spinner = (Spinner)findViewById(R.id.spinner_prodotto);
        dbProdotti=new DbProdotti(this);
        dbAttProdotti=new DBAttProdotto(this);
        prodotti = new LinkedList<Prodotto>();
        prodottiAdapter = new ProdottiAdapter(this, android.R.layout.simple_spinner_item, prodotti);
        // Specify the layout to use when the list of choices appears
        prodottiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(prodottiAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// Looks up the product by the row id the adapter reports and shows its unit of
				// measure for visit unloads beside the quantity field.
				Prodotto p = dbProdotti.selectById(id);
				etichettaQta.setText(" "+p.getUnita_di_misura_scarico_visita());
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
        titolo=(TextView)findViewById(R.id.azione);
        note_azione = (TextView)findViewById(R.id.note_azione);
        
        estendiAzione=(ToggleButton)findViewById(R.id.toggleButton1);
        scegliDotazioni = (Button)findViewById(R.id.scegliDotazioni);
        // Extending an action to other positions needs a dotazione, so without one the toggle and
        // its label are hidden.
        if(dotId==null || dotId<=0) {
			estendiAzione.setVisibility(View.GONE);
			findViewById(R.id.textView4).setVisibility(View.GONE);
		}
        SharedPreferences prefs = getSharedPreferences(
				"MyPrefsFile", MODE_PRIVATE);	
		String user_name = prefs.getString("username", "");
		
		// Starts disabled; the rules below enable it only for a matching employee flag or a
		// username with no dash at all.
		estendiAzione.setEnabled(false);
		// A username of the form "x-<id>" carries the employee id after the dash; with extra
		// dashes only the second piece is read, and a missing or non-numeric piece leaves the
		// toggle off.
		if(user_name.matches("[^-]*-\\d+(-.*)?")) {
			String[] chiave = user_name.split("-");		
			Long dipendente_id = Long.parseLong(chiave[1]);
			DBDipendenti dbDip = new DBDipendenti(this);
			// An employee allowed to extend to every position enables the toggle, but the customer
			// check below can switch it off again.
			if(dbDip.selectById(dipendente_id).getAbilita_estendi_a_tutte_postazioni())
				estendiAzione.setEnabled(true);
		
			// The customer check reads dotazioneBeneClienteSito, which is null when dotId was 0,
			// so it runs only when a dotazione is present.
			if(dotazioneBeneClienteSito!=null) {
			Long sitoId = dotazioneBeneClienteSito.getSitoId();
			// Walks from the dotazione to its site and from the site to its customer.
			Long clienteId = dbSito.selectById(sitoId).getClienteId();
			
			ClienteFornitore cliente = new DBClienti(this).selectById(clienteId);
			// An override value of exactly 1 blocks extension for this customer even when the
			// employee is allowed; null or any other value leaves the toggle as the employee rule
			// set it.
			if(cliente.getBloccoEstensioneOverride()!=null&&cliente.getBloccoEstensioneOverride()==1) {
				estendiAzione.setEnabled(false);
			}
			}
			
		}else if(!user_name.contains("-")) {
			estendiAzione.setEnabled(true);
		}
		
		lotto=(EditText)findViewById(R.id.lotto);
		cercaButton=(ImageButton)findViewById(R.id.cercaButton);
		cercaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cerca();
				
			}
		});
    }
    
    /**
     * Opens the product search with tipoRicerca 0 and request code 1; onActivityResult does not
     * compare the request code.
     */
    private void cerca() {

		Intent i = new Intent(this, Cerca.class);
		i.putExtra("tipoRicerca", 0);
		startActivityForResult(i, 1);
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	    	Log.e("DEBUG", "ENTRO");
    	    	Log.e("DEBUG", ""+(resultCode==RESULT_OK));
    	    	
    	        // Only a successful search changes anything; a cancelled one leaves the current
    	        // selection.
    	        if (resultCode == RESULT_OK) {
    	        	Bundle b=data.getExtras();
    	        	
    	        	String prodotto = b.getString("prodotto");
    	        	Log.e("DEBUG", "arriva "+prodotto+ " "+spinner.getAdapter().getCount() );
    	        	// Picks the first entry, in sorted list order, whose description contains the
    	        	// search text, ignoring case; searching "neon" would select the first product
    	        	// whose description contains "Neon". setSelection fires the product listener,
    	        	// which updates the unit label. If nothing matches, a toast is shown.
    	        	for(int i=0;i<spinner.getAdapter().getCount();i++) {
    	        		Log.e("DEBUG", ((Prodotto)spinner.getAdapter().getItem(i)).getDescrizione());
    	        		if(((Prodotto)(spinner.getAdapter().getItem(i))).getDescrizione().toLowerCase().contains(prodotto.toLowerCase())) {
    	        			spinner.setSelection(i, true);
    	        			return;
    	        		}
    	        	}
    	        	
    	        	Toast.makeText(this, "Prodotto non trovato", Toast.LENGTH_LONG).show();
    	        }
    }
    
    @Override
    protected void onResume() 
    {
    	Log.e("DEBUGMTT", "ONRESUME");
    	super.onResume();

        // The action chosen for this screen decides which product types are offered.
        Azione azione_selezionate = dbAzioni.selectById(azId);
        
        ArrayList<TipoProdotto> tp = new ArrayList<TipoProdotto>();
        // Action types with no case here, including rimozione_prodotto, leave tp empty, so no
        // products are loaded by type for them.
        switch (azione_selezionate.getTipo_azione()) {


		case inserimento_disinfettante:
			tp.add(TipoProdotto.Disinfettante);
			tp.add(TipoProdotto.Materiale_di_consumo);
			break;
		case sostituzione_tubo_neon:
			tp.add(TipoProdotto.Materiale_di_consumo);
			tp.add(TipoProdotto.Tubo_Neon);
			break;
		case inserimento_esca:
			tp.add(TipoProdotto.Esca);
			tp.add(TipoProdotto.Insetticida);
			tp.add(TipoProdotto.Rodenticida);
			break;
		case manutenzione:
		case rabocco:
			tp.add(TipoProdotto.Materiale_di_consumo);
			break;
		case Inserimento_feromone:
			tp.add(TipoProdotto.Materiale_di_consumo);
			tp.add(TipoProdotto.Esca);
			tp.add(TipoProdotto.Insetticida);
			tp.add(TipoProdotto.Rodenticida);
			tp.add(TipoProdotto.Feromone);
			break;
		case inserimento_insetticida:
			tp.add(TipoProdotto.Esca);
			tp.add(TipoProdotto.Insetticida);
			break;
		case inserimento_piastra_collante:
			tp.add(TipoProdotto.Materiale_di_consumo);
			tp.add(TipoProdotto.Piastra_Collante);
			break;
		case inserimento_antilarvale:
			tp.add(TipoProdotto.Materiale_di_consumo);
			tp.add(TipoProdotto.Insetticida);
			break;
		case Inserimento_altrattivo_alimentare:
			tp.add(TipoProdotto.Attrattivo_Alimentare);
			tp.add(TipoProdotto.Materiale_di_consumo);
			tp.add(TipoProdotto.Esca);
			break;
		
		
		
		}
        // Rebuilt on every resume, including after returning from the search screen.
        prodotti.clear();
        LinkedList<Prodotto> prodottiAtt = dbAttProdotti.selectByAttrezzaturaId(attrezzatura_id);
        for(Prodotto produ : prodottiAtt)
        	Log.e("DEBUG", "PRODOTTO COLLEGATO "+produ.getId());
	    LinkedList<Prodotto> lp = new LinkedList<Prodotto>();
	    for (TipoProdotto t : tp)
	    {
	    	Log.e("DEBUGMTT", t.name());
	    	lp.addAll(dbProdotti.selectByTipoProdotto(t));
	    }
	    // Keeps only the products of an allowed type that are also linked to the attrezzatura.
	    for(Prodotto p : lp)
	    {
	    	Log.e("DEBUGMTT", "CICLO PRODOTTO "+p.getDescrizione());
	    	if(prodottiAtt.contains(p))
	    	{	
	    		Log.e("DEBUG", "CI ENTRO ED INSERISCO "+p.getDescrizione());
	    		prodotti.add(p);
	    	}
		   
	    }
        
	    
        // For a removal, every product linked to the attrezzatura is offered; attrezzatura_id
        // holds the dotazione's attrezzatura when a dotazione is present.
        if(azione_selezionate.getTipo_azione().equals(TipoAzione.rimozione_prodotto)) {
        	Long att = attrezzatura_id;
        	LinkedList<Prodotto> lpp=dbAttProdotti.selectByAttrezzaturaId(att);
        	prodotti.addAll(lpp);
        }
        Log.e("DEBUG", "PRODOTTI VUOTO ? "+prodotti.isEmpty());
        // Falls back to every product of the allowed types when none of them is linked. For a
        // removal with no linked products, lp is also empty, so the spinner stays empty.
        if(prodotti.isEmpty())
        	prodotti.addAll(lp);
        
        // Sorted with the OrdinaProdotto comparator, so positions in the spinner follow that order
        // and not the query order.
        Collections.sort(prodotti, new OrdinaProdotto());
        prodottiAdapter.notifyDataSetChanged();
        titolo.setText(azione_selezionate.getTipo_azione().getValue());
        
    }
    
    /**
     * Saves the same record as done, but without the duplicate check or the rigeneraFormulario
     * flag. It shows a toast, passes false as the third argument to super.done, and never sets a
     * result or finishes when there is no dotazione.
     */
    public void done2() {
    	String qta = qtaText.getText().toString();
		Manutenzione o = new Manutenzione(); 
		Azione az = dbAzioni.selectById(azId);
	    o.setNote_azione(""+note_azione.getText());
	    o.setDotazioneBeneClienteSito(dotazioneBeneClienteSito);
	    o.setAzione(az);
	    o.setNote_stato(barcode);
		
		Visita v= new Visita();
		v.setId(visitaId);
		Log.d("database2", "visitaId "+visitaId);
		
		// A comma is turned into a decimal point, so "1,5" is stored as 1.5; empty or unparseable
		// text moves focus back to the field and returns before anything is saved.
		try {
			o.setQuantita_scaricata(Double.parseDouble(""+qta.trim().replace(',', '.')));
		} catch (NumberFormatException e) {
			qtaText.requestFocus();
			return;
		}
		Prodotto p = prodottiAdapter.getItem(spinner.getSelectedItemPosition());
		// For a removal the product is not stored as the used product; its name only goes into the
		// note, replacing whatever the user typed.
		if(!az.getTipo_azione().equals(TipoAzione.rimozione_prodotto)) {
			o.setProdottoUsato(p);
			if(lotto.getText().toString()!=null) {
				o.setLotto(lotto.getText().toString());
			}
		}else {
			 
			o.setNote_azione("Rimosso Prodotto "+p.getDescrizione());
		}
		Integer result = -1;
		// Without a dotazione nothing is inserted and result stays -1.
		if(dotazioneBeneClienteSito!=null) {
			// The record counts as scanned when a barcode is present or when esisteQrCode reports
			// a code for this visit.
			if(barcode!=null&&barcode.length()>0) {
				o.setLettoBarCodeInt(1L);
			}
			if(esisteQrCode(o,visitaId))
				o.setLettoBarCodeInt(1L);
						
			result = Long.valueOf(dbManutenzioni.insert(o, v)).intValue();
			Toast.makeText(this, "Scaricato "+p.getDescrizione(), Toast.LENGTH_SHORT).show();
			Log.d("database2", "manutenzioneid "+result);
			o.setLettoBarCodeInt(null);
			super.done(result,o,false);
		}
    	
    }
    
    /**
     * Asks whether to overwrite an existing unload of the selected product. Confirming deletes the
     * matching records and calls done again; cancelling leaves everything unchanged.
     */
    private void mostraDialog() {
    	AlertDialog.Builder bld = new AlertDialog.Builder(this);
    	bld.setTitle("Attenzione");
    	bld.setIcon(R.drawable.info);
    	
    	bld.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			
			

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				DBManutenzioni dbM = new DBManutenzioni(Scarico.this);
				LinkedList<Manutenzione> manutenzioni = dbM.selectByDotazioneId(dotazioneBeneClienteSito.getId(), visitaId);
				Prodotto prodotto = prodottiAdapter.getItem(spinner.getSelectedItemPosition());
				// Deletes every record for this dotazione and visit whose product id equals the
				// selected one. Afterwards checkGiaEsistente finds none, so the repeated done call
				// goes on to insert.
				for(Manutenzione man : manutenzioni) {
					if(man.getProdottoUsato()!=null&&man.getProdottoUsato().getId().equals(prodotto.getId())) {
						dbM.deleteByManutenzioneId(man.getId());
					}
				}
				done();
				
			}
		});
    	
    	bld.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
			
			

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				
			}
		});
    	
    	bld.setMessage("Esiste già un prodotto scaricato, vuoi sovrascriverlo ?");
    	bld.show();
    	this.onResume();
    	
    	
    }
    
    /**
     * Reports whether this dotazione already has a record in the current visit for the selected
     * product, comparing product ids.
     */
    private Boolean checkGiaEsistente() {
    	
    	
    	DBManutenzioni dbM = new DBManutenzioni(this);
		// Without a dotazione there is no existing record to compare, so it reports false.
		if(dotazioneBeneClienteSito==null)
			return false;
		LinkedList<Manutenzione> manutenzioni = dbM.selectByDotazioneId(dotazioneBeneClienteSito.getId(), visitaId);
		Prodotto prodotto = prodottiAdapter.getItem(spinner.getSelectedItemPosition());
		for(Manutenzione man : manutenzioni) {
			if(man.getProdottoUsato()!=null&&man.getProdottoUsato().getId().equals(prodotto.getId())) {
				// trovato che esiste una manutenzione con il prodotto usato
				return true;
			
			}
		}
		return false;
    	
    }

    /**
     * Any existing record for the same product is routed through the overwrite dialog first, and
     * the save resumes only if the user confirms.
     */
    public void done() 
    {
       if(checkGiaEsistente()) {
    	   mostraDialog();
    	   return;
    	   
       }
    			
        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The flag is written before the quantity is validated, so it stays set even when parsing
        // then aborts the save.
        editor.putBoolean("rigeneraFormulario", true);
        editor.commit();
        editor.apply();     
		
		String qta = qtaText.getText().toString();
		Manutenzione o = new Manutenzione(); 
		Azione az = dbAzioni.selectById(azId);
	    o.setNote_azione(""+note_azione.getText());
	    o.setDotazioneBeneClienteSito(dotazioneBeneClienteSito);
	    o.setAzione(az);
	    o.setNote_stato(barcode);
		
		Visita v= new Visita();
		v.setId(visitaId);
		Log.d("database2", "visitaId "+visitaId);
		
		try {
			o.setQuantita_scaricata(Double.parseDouble(""+qta.trim().replace(',', '.')));
		} catch (NumberFormatException e) {
			qtaText.requestFocus();
			return;
		}
		Prodotto p = prodottiAdapter.getItem(spinner.getSelectedItemPosition());
		if(!az.getTipo_azione().equals(TipoAzione.rimozione_prodotto)) {
			o.setProdottoUsato(p);
			if(lotto.getText().toString()!=null) {
				o.setLotto(lotto.getText().toString());
			}
		}else {
			 
			o.setNote_azione("Rimosso Prodotto "+p.getDescrizione());
		}
		Integer result = -1;
		if(dotazioneBeneClienteSito!=null) {
			if(barcode!=null&&barcode.length()>0) {
				o.setLettoBarCodeInt(1L);
			}
			if(esisteQrCode(o,visitaId))
				o.setLettoBarCodeInt(1L);
						
			result = Long.valueOf(dbManutenzioni.insert(o, v)).intValue();
			Log.d("database2", "manutenzioneid "+result);
			o.setLettoBarCodeInt(null);
			super.done(result,o);
		}
        
        // With no dotazione the record was not inserted, so it is returned unsaved in the "result"
        // extra. result is still -1, which equals RESULT_OK, so the caller receives a success
        // code.
        if(dotId==null || dotId<=0) {
        	Intent data = new Intent();
	    	 
	    	setResult(RESULT_OK, data);
	    	

	    	data.putExtra("result", o);
	    	
	    	setResult(result, data);
 	        finish();
        }
     	
    }


}
