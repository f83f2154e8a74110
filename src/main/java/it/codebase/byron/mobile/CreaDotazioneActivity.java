/*
 * Form that creates DotazioneBeneClienteSito records for a site during a visit. onCreate reads
 * "visitaId" and "sitoId", then fills spinners for sector, equipment (sorted with
 * OrdinaAttrezzatura and also searchable through an autocomplete field sharing the same adapter)
 * and risk grade. The create button calls done, which inserts qty records and, for each one, a
 * first-insertion maintenance linked to the visit. Any RESULT_OK coming back from a screen started
 * here also closes this one with RESULT_OK.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import it.codebase.byron.mobile.attrezzature.AttrezzaturaSpinnerAdapter;
import it.codebase.byron.mobile.database.DBAzioni;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Settore;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.entity.enumer.GradoRischio;
import it.codebase.byron.mobile.util.OrdinaAttrezzatura;

import java.util.Collections;
import java.util.LinkedList;

public class CreaDotazioneActivity  extends Activity {

	
	private ImageButton settorePlus;
	private SettoreAdapter settoreAdapter;

	private ImageButton cercaButton;
	private AutoCompleteTextView cercaAttrezzatura; 
	private Long visitaId;
	private Long sitoId;
	private DbDotazioneBeneClienteSito dbDotazioneBeneClienteSito;
	private DBAzioni dbAzioni;
	private EditText qty;
	private Spinner spinnerRischio;
	private Spinner spinner;
	private Spinner spinner2;
	private LinkedList<Settore> settori;
	private DbSettori dbSettori;
	private AttrezzaturaSpinnerAdapter attrezzaturaSpinnerAdapter;
	private LinkedList<Attrezzatura> attrezzature;
	private DbAttrezzature dbAttrezzature;
	private DBManutenzioni dbManutenzioni;
	
	/**
	 * Sectors are reloaded on every resume, including the first after onCreate, so changes made
	 * while another screen was on top appear in the spinner.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		settori = new LinkedList<>();
		settori.addAll(dbSettori.selectBySitoId(sitoId,false));
		settoreAdapter = new SettoreAdapter(this,android.R.layout.simple_spinner_item,settori, false);
		settoreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(settoreAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});	
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crea_dotazione);
		Bundle extras = getIntent().getExtras();
		 // The extras bundle must be present; a missing key reads as 0.
		 visitaId =extras.getLong("visitaId");
		 sitoId=extras.getLong("sitoId");
		spinner = (Spinner) findViewById(R.id.spinnerSettore);
		spinner2 = (Spinner) findViewById(R.id.spinnerAttrezzature);
		cercaButton = (ImageButton) findViewById(R.id.cercaButton);
		cercaAttrezzatura = (AutoCompleteTextView) findViewById(R.id.cercaAttrezzatura);
		settorePlus = (ImageButton) findViewById(R.id.settorePlus);
		settori = new LinkedList<>();
		dbSettori = new DbSettori(this);
		dbAzioni  = new DBAzioni(this);
		dbManutenzioni = new DBManutenzioni(this);
		settori.addAll(dbSettori.selectBySitoId(sitoId,false));
		qty = (EditText) findViewById(R.id.qty);
		// The array has a fixed length of 11, filled with the GradoRischio names in enum order;
		// done turns the selected label back into a value with GradoRischio.valueOf.
		String []  rischio = new String[11];
		for (int i = 0; i < GradoRischio.values().length; i++) {
			rischio[i] = GradoRischio.values()[i].name();
			Log.e("DEBUG", rischio[i]);
		}
		spinnerRischio  = (Spinner) findViewById(R.id.spinnerRischio);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, rischio);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerRischio.setAdapter(spinnerArrayAdapter);
		
		settoreAdapter = new SettoreAdapter(this,android.R.layout.simple_spinner_item,settori, false);
		settoreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(settoreAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});	
		
		
		attrezzature=new LinkedList<>();
		dbDotazioneBeneClienteSito= new DbDotazioneBeneClienteSito(this);
		dbAttrezzature=new DbAttrezzature(this);
		
		attrezzature.addAll(dbAttrezzature.selectAll(false));
		// Sorting before the adapter is built means spinner positions follow the
		// OrdinaAttrezzatura order.
		Collections.sort(attrezzature, new OrdinaAttrezzatura());

		attrezzaturaSpinnerAdapter= new AttrezzaturaSpinnerAdapter(this,android.R.layout.simple_spinner_item,attrezzature, false);
		attrezzaturaSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(attrezzaturaSpinnerAdapter);
		
		// With threshold 1, suggestions appear after the first typed character.
		cercaAttrezzatura.setThreshold(1);
		cercaAttrezzatura.setAdapter(attrezzaturaSpinnerAdapter);
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});	
		

		
		// Swaps tableRow2 for tableRow22 and clears, enables and focuses the search field;
		// choosing a suggestion swaps the rows back.
		cercaButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.tableRow2).setVisibility(View.GONE);
				findViewById(R.id.tableRow22).setVisibility(View.VISIBLE);
				cercaAttrezzatura.setText("");
				cercaAttrezzatura.setEnabled(true);
				cercaAttrezzatura.requestFocus();

			}
		});
		
		settorePlus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The site id is read from the stored visit rather than from sitoId; request code
				// 0 means any OK result from the sector list also closes this screen through
				// onActivityResult.
				Intent i = new Intent(CreaDotazioneActivity.this, SettoriListConsultazione.class);
				
				DbVisite dbVisite=new DbVisite(CreaDotazioneActivity.this);
				i.putExtra("sitoId",dbVisite.selectById(visitaId).getSito().getId());
				startActivityForResult(i, 0);
			}
		});
		cercaAttrezzatura.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
					Log.e("DEBUG", "ENTRO DENTRO2");
					// The clicked position is applied to spinner2, which is bound to the same
					// adapter as the search field.
					CreaDotazioneActivity.this.spinner2.setSelection(position);
					findViewById(R.id.tableRow22).setVisibility(View.GONE);
					findViewById(R.id.tableRow2).setVisibility(View.VISIBLE);
			}
		});
		
		Button buttonCrea = (Button) findViewById(R.id.buttonCrea);
		buttonCrea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				done();
			}
		});
		
		// le tre opzioni di provenienza si escludono a vicenda
		final CheckBox cbpro = (CheckBox) findViewById(R.id.proprieta);
		final CheckBox cbvend = (CheckBox) findViewById(R.id.vendita);
		final CheckBox cbcomo = (CheckBox) findViewById(R.id.comodato);
		cbpro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				if(checked){
					cbcomo.setChecked(false);
					cbvend.setChecked(false);}
			}
		});
		
		cbvend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				if(checked){
					cbpro.setChecked(false);
					cbcomo.setChecked(false);}
			}
		});
		
		cbcomo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = ((CheckBox) v).isChecked();
				if(checked){
					cbpro.setChecked(false);
					cbvend.setChecked(false);}
			}
		});		

	}
	
	/**
	 * Collects the selected equipment, the sector and the starting plant number and opens
	 * CreaDotazioneMultiplaActivity with request code 1; nothing is started when no equipment is
	 * selected.
	 */
	protected void creazioneMultipla() {

		EditText editTextNPianta = (EditText)findViewById(R.id.editTextNPianta);
		EditText editTextPosizione = (EditText)findViewById(R.id.editTextPosizione);

		Long attrezzatura_id = null;
		Long settore_id = null;
		Integer nPianta = null;
		
		// getSelectedItemPosition returns -1 when nothing is selected, as with an empty list, and
		// the id then stays null.
		if(spinner2.getSelectedItemPosition()>=0)
			attrezzatura_id = attrezzaturaSpinnerAdapter.getItem(spinner2.getSelectedItemPosition()).getId();
		if(spinner.getSelectedItemPosition()>=0)
			settore_id = settoreAdapter.getItem(spinner.getSelectedItemPosition()).getId();
		
		try {
			// A blank or non-numeric plant number leaves nPianta null.
			nPianta = new Integer(editTextNPianta.getText().toString());
		} catch(Exception e) {}
		if(attrezzatura_id != null){
			Intent intent = new Intent(this, CreaDotazioneMultiplaActivity.class);
			intent.putExtra("pos", editTextPosizione.getText().toString());
			intent.putExtra("attrezzatura_id", attrezzatura_id);
			intent.putExtra("sitoId", sitoId);
			intent.putExtra("settore_id", settore_id);
			intent.putExtra("posI", nPianta);
			intent.putExtra("visitaId", visitaId);
			
			startActivityForResult(intent,1);
		}

	}


	/**
	 * Reads the form, inserts the records and their maintenances, and finishes with RESULT_OK.
	 * When no equipment is selected, nothing is inserted and the result carries no extras.
	 */
	private void done(){
		Long attrezzatura_id;
		EditText editTextNPianta = (EditText)findViewById(R.id.editTextNPianta);
		EditText editTextEtNPianta = (EditText)findViewById(R.id.editTextEtNPianta);
		EditText editTextPosizione = (EditText)findViewById(R.id.editTextPosizione);
		boolean proprieta = ((CheckBox) findViewById(R.id.proprieta)).isChecked();
		boolean vendutaDaAltri = ((CheckBox) findViewById(R.id.vendita)).isChecked();
		boolean perProveninezaTerzi = ((CheckBox) findViewById(R.id.comodato)).isChecked();
		
		Long settore_id = null;
		if(spinner2.getSelectedItemPosition()>=0)
			attrezzatura_id = attrezzaturaSpinnerAdapter.getItem(spinner2.getSelectedItemPosition()).getId();
		else 
			attrezzatura_id = null;
		if(spinner.getSelectedItemPosition()>=0)
			settore_id = settoreAdapter.getItem(spinner.getSelectedItemPosition()).getId();

		Integer nPianta =  null;
		try {
			// If the plant number is not an integer, nPianta stays null and every record is
			// inserted without one.
			nPianta = new Integer(editTextNPianta.getText().toString());
		} catch(Exception e) {}
		
		Intent data = new Intent();
		
		if(attrezzatura_id != null) { 
			GradoRischio rischio = GradoRischio.valueOf(spinnerRischio.getSelectedItem().toString());
			long dotazioneId = -1;
			int qty = 1;
			try {
				// qty falls back to 1 when the field is not an integer; 0 or a negative value
				// inserts nothing, yet the screen still finishes with RESULT_OK.
				qty = Integer.parseInt(this.qty.getText().toString());
			} catch(Exception e) {}
			
			for (int i = 0; i < qty; i++) {
				// Each pass inserts a record with the same form values except the plant number,
				// which goes up by one after each insert: nPianta 5 with qty 3 gives 5, 6 and 7.
				dotazioneId = dbDotazioneBeneClienteSito.insert(null, null, rischio, editTextPosizione.getText().toString(),-1,
						attrezzatura_id, 
						sitoId,
						settore_id,
						nPianta,
						null, null, null, null,
						null, 
						proprieta, 
						vendutaDaAltri, 
						perProveninezaTerzi,
						editTextEtNPianta.getText().toString(),null,true,null,null,null,false);
				// The new id is returned to the caller only when exactly one record is created.
				if(qty==1) data.putExtra("idDotazione", dotazioneId);
				// The record is read back by its new id so that the maintenance refers to the
				// stored record.
				DotazioneBeneClienteSito d = dbDotazioneBeneClienteSito.selectById(dotazioneId); 
				this.creaMnutenzione(d);
				Log.d("database2", "dbDotazioneBeneClienteSitoId "+ dotazioneId);
				if(nPianta != null) nPianta +=1;
			}
		}
		setResult(RESULT_OK, data);
		finish();
	}

	
	/**
	 * Crea la manutenzione di primo inserimento per la dotazione indicata.
	 * @param db la dotazione appena inserita
	 */
	public void creaMnutenzione(DotazioneBeneClienteSito db){
		Manutenzione bindable = new Manutenzione();

		// Durante la visita viene inserita la manutenzione automaticamente id 9, descrizione primo inserimento
		try{
			Azione azione =dbAzioni.selectById(9L);
			bindable.setDotazioneBeneClienteSito(db);
			bindable.setAzione(azione);
			// Only the id is set on this Visita; it is enough to link the maintenance to the
			// current visit in DBManutenzioni.insert.
			Visita visita = new Visita();
			visita.setId(visitaId);
			
			Log.d("database2", "visitaId "+ visitaId);
			// The note is the two string resources joined by a space.
			bindable.setNote_azione(getResources().getString(R.string.primo)+" "+getResources().getString(R.string.inserimento));
			long manutenzioneId = dbManutenzioni.insert(bindable, visita);
			Log.d("database2", "manutenzioneid "+manutenzioneId);
		}catch (Exception e) {
			e.printStackTrace();
		}

		
	}

	/**
	 * Any OK result, whether from the sector list (request 0) or the multiple creation (request
	 * 1), closes this screen with RESULT_OK and no data extras.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK)
			{
				setResult(RESULT_OK);
				finish();
			}
	}
}
