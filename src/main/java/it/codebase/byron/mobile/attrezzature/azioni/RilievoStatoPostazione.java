/*
 * Records the state of a station, chosen from a fixed list, during a visit. onCreate fills the
 * spinner from the state array and sets the extend toggle by the same username, employee and
 * client rules as the bait screen. done saves a Manutenzione with the chosen state, notes and scan
 * flag, then passes the new id and record to the superclass. If the chosen label contains "rotta",
 * done first sets a preference flag.
 */
package it.codebase.byron.mobile.attrezzature.azioni;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DBDipendenti;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.Dipendente;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.entity.Visita;

public class RilievoStatoPostazione extends Generica {
	
	private Spinner spinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rilievo_postazione);
		Button fatto = (Button) findViewById(R.id.ril_pos_fatto);

		fatto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				done();

			}
		});
		spinner = (Spinner) findViewById(R.id.spinner_stato_attrezzature);

		ArrayAdapter<CharSequence> spinner_adapter = ArrayAdapter
				.createFromResource(this, R.array.stato_attrezzature_array,
						android.R.layout.simple_spinner_item);
		spinner_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// No selection is set, so the spinner starts on the array's first entry.
		spinner.setAdapter(spinner_adapter);	
		
		estendiAzione = (ToggleButton) findViewById(R.id.toggleButton1);
		scegliDotazioni = (Button)findViewById(R.id.scegliDotazioni);
		
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String username = settings.getString("username", "");
		// Off unless a branch below enables it.
		estendiAzione.setEnabled(false);
		// A username containing a dash is "name-id"; the id after the first dash selects the
		// employee whose flag may enable extension. Without a numeric id it stays off.
		if(username.matches("[^-]*-\\d+(-.*)?")){
			Long idDipendente = Long.parseLong(username.split("-")[1]);
			DBDipendenti dbDip = new DBDipendenti(this);
			Dipendente dip = dbDip.selectById(idDipendente);
			Boolean abilita_estendi = dip.getAbilita_estendi_a_tutte_postazioni();
			if (abilita_estendi){
				estendiAzione.setEnabled(true);
			}
			
			Long sitoId = dotazioneBeneClienteSito.getSitoId();
			Sito sito = dbSito.selectById(sitoId);
			Long clienteid = sito.getClienteId();
			DBClienti dclienti=new DBClienti(this);
			ClienteFornitore cliente = dclienti.selectById(clienteid);
			if (cliente.getBloccoEstensioneOverride()!=null && cliente.getBloccoEstensioneOverride()== 1l){
				estendiAzione.setEnabled(false);
			}
		}else if(!username.contains("-")){
			estendiAzione.setEnabled(true);
		}
	}

	public void done() {
		// The match ignores case, so "Rotta" and "ROTTA" both set rigeneraFormulario to true in
		// the same preferences file that holds the username; nothing here sets it back to false.
		if(spinner.getSelectedItem().toString().toLowerCase().contains("rotta")){
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("rigeneraFormulario", true);
			editor.commit(); 
			editor.apply();
		}
		Manutenzione manu = new Manutenzione();
		manu.setNote_stato(barcode);	
		Azione ac = dbAzioni.selectById(azId);
		manu.setDotazioneBeneClienteSito(dotazioneBeneClienteSito);
		manu.setAzione(ac);		
		Visita v = new Visita();
		v.setId(visitaId);
		Log.d("database2","visitaId "+ visitaId);
		manu.setNote_azione("" + ((EditText) findViewById(R.id.note_azione)).getText());		
		// The state is stored as the spinner's display text, not an index, so renaming an array
		// entry changes what is saved.
		manu.setStato(spinner.getSelectedItem().toString());
		if (barcode != null && barcode.length() > 0)
			manu.setLettoBarCodeInt(1l);
		// Either a non-empty barcode or esisteQrCode for this record and visit marks the row as
		// scanned.
		if(esisteQrCode(manu, visitaId))
			manu.setLettoBarCodeInt(1l);
		long id = dbManutenzioni.insert(manu, v);
		Log.d("database2","manutenzioneid " +id);			
		// Cleared after the insert, so the record passed to super.done no longer carries the flag.
		manu.setLettoBarCodeInt(null);
		super.done(id, manu);
	}

}
