/*
 * Screen for recording a payment collected during a visit. It reads the visit id from the intent
 * extra "visitaId", loads any IncassoMobile already saved for that visit, and fills the type
 * spinner, amount and notes from it. On save it updates that record, or creates a new one, then
 * closes. When it opens, it gathers the non-empty payment notes of the visit's equipment entries
 * and shows them together in an alert.
 */
package it.codebase.byron.mobile;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import it.codebase.byron.mobile.database.DbIncassoMobile;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.DotazioneServizioClienteSito;
import it.codebase.byron.mobile.entity.IncassoMobile;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.entity.enumer.TipoIncassoMobile;
import it.codebase.byron.mobile.util.ActivityMtt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class IncassoActivity extends ActivityMtt{

	IncassoMobile incassoMobile = null;
	private Spinner spinnerTipo;
	private EditText importo;
	private EditText note;
	private Button salva;
	private Long idVisita;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incasso);

        // -1 is used when the extra is missing.
        idVisita = getIntent().getLongExtra("visitaId",-1);
        // A null result here makes salva build a new record instead of updating this one.
        incassoMobile = new DbIncassoMobile(this).selectByVisitaId(idVisita);

		initComponents();

		// Must run after initComponents, which assigns the salva button.
		attaccaMetodi();
		
		//mostra in un alert tutte le noteIncasso del cliente
		Visita visita = new DbVisite(this).selectById(idVisita);
		Collection<DotazioneServizioClienteSito> dotazioni = visita.getDotazioneServizioClienteSito();
		// Ids already seen, so an entry listed more than once adds its note only once; for
		// example, ids 5, 7, 5 give the notes of 5 and 7.
		List<Long> usateId = new ArrayList<Long>();
		String messaggio = "";
		for (DotazioneServizioClienteSito dot : dotazioni) {
			if(usateId.contains(dot.getId())){
				//gia usata
			}else{
				usateId.add(dot.getId());
				if(dot.getNoteIncasso()!=null && !dot.getNoteIncasso().isEmpty()){
					messaggio+=dot.getNoteIncasso()+"\n";
				}
			}
		}
		Log.e("DEBUG", messaggio);
		// The alert appears only when at least one note has non-blank text.
		if(messaggio!=null && !messaggio.trim().isEmpty()){
			AlertDialog.Builder builder = new AlertDialog.Builder(IncassoActivity.this);
			builder.setMessage(messaggio);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	private void attaccaMetodi() {
		salva.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				salva();
			}
		});
	}
	
	private void salva() {
		// Only a new record gets a random UUID and the visit id; an existing one keeps its UUID
		// and is passed to insert again with the updated fields.
		if(incassoMobile == null)	{
			incassoMobile = new IncassoMobile();
			incassoMobile.setUuid(UUID.randomUUID().toString());
			incassoMobile.setIdVisita(idVisita);
		}
		
		incassoMobile.setNote(note.getText().toString());
		try{
		// A comma is read as the decimal separator; unparsable or empty amount text flags the
		// field and the record is not saved.
		incassoMobile.setImporto(Double.parseDouble(importo.getText().toString().trim().replace(',', '.')));
		}catch(Exception ex){
			importo.setError("Importo non valido");
			return;
		}
		// Spinner entries come from each constant's toString(), while valueOf matches constant
		// names, so the two must agree for the selection to resolve.
		incassoMobile.setTipoIncassoMobile(TipoIncassoMobile.valueOf(spinnerTipo.getSelectedItem().toString()));
		
		new DbIncassoMobile(this).insert(incassoMobile);
		
		
		// Closes the screen only after the insert.
		finish();
	}

	private void initComponents() {
		importo = (EditText) findViewById(R.id.importo);
		spinnerTipo = (Spinner) findViewById(R.id.spinnerTipo);
		salva = (Button) findViewById(R.id.salva);
		note = (EditText) findViewById(R.id.note);
		
		IncassoMobile incassoMobile = new DbIncassoMobile(this).selectByVisitaId(idVisita);
		
		// Spinner labels follow the enum's declaration order.
		TipoIncassoMobile[] items = TipoIncassoMobile.values();
		String[] itemstring = new String[items.length];
		int i = 0;
		for(TipoIncassoMobile t:items){
			itemstring[i]=t.toString();
			i++;
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itemstring);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTipo.setAdapter(dataAdapter);
		
		// Pre-fills only the fields that the stored record actually has.
		if(incassoMobile!=null){
			if(incassoMobile.getTipoIncassoMobile()!=null){
				spinnerTipo.setSelection(getIndex(spinnerTipo, incassoMobile.getTipoIncassoMobile().toString()));
			}
			if(incassoMobile.getImporto()!=null){
				// Concatenation prints the Double, e.g. 12.5 becomes "12.5", which salva parses
				// back.
				importo.setText(""+incassoMobile.getImporto());
			}
			if(incassoMobile.getNote()!=null){
				note.setText(incassoMobile.getNote());
			}
		}
		
	}
	
	/**
	 * Case-insensitive linear scan of the spinner items; with no match it returns 0, so the first
	 * type is selected.
	 */
	private int getIndex(Spinner spinner, String texto){
		
		for(int i = 0; i < spinner.getCount(); i++){
			 
			if(spinner.getItemAtPosition(i).toString().equalsIgnoreCase(texto)){
			return i;
			}
			}
		return 0;
	}


}
