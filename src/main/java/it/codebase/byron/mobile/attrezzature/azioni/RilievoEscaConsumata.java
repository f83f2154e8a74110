/*
 * Records how much bait was consumed at one piece of equipment during a visit. onCreate fills a
 * quantity spinner, titles the screen with the action type, and decides whether the extend toggle
 * is usable from the stored username, the employee's flag and the client's override. done builds a
 * Manutenzione from the spinner, notes and scan state, inserts it for the visit and hands the new
 * row id and record to the superclass.
 */
package it.codebase.byron.mobile.attrezzature.azioni;

import android.content.SharedPreferences;
import android.os.Bundle;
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

public class RilievoEscaConsumata extends Generica {
	private EditText note_azione;
	private Spinner spinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rilievo_esca_consumata);
		Button fatto = (Button) findViewById(R.id.ril_pos_fatto);

		fatto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				done();

			}
		});
		spinner = (Spinner) findViewById(R.id.spinner_stato_attrezzature);

		ArrayAdapter<CharSequence> spinner_adapter = ArrayAdapter
				.createFromResource(this, R.array.qta_esca_array,
						android.R.layout.simple_spinner_item);
		spinner_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinner_adapter);
		spinner.setSelection(0);

		note_azione = (EditText) findViewById(R.id.note_azione);
		Azione dbazione = dbAzioni.selectById(azId);
		setTitle(dbazione.getTipo_azione().getValue());
		
		estendiAzione = (ToggleButton)findViewById(R.id.toggleButton1);
		scegliDotazioni = (Button)findViewById(R.id.scegliDotazioni);
		
		// The username is read as "name-id"; only the part after the first dash is parsed as the
		// Dipendente id, so a name with a missing or non-numeric second part leaves extension off.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String username = settings.getString("username", "");
		// Disabled by default; the branches below may enable it.
		estendiAzione.setEnabled(false);
		// For example "ops-42" and "ops-42-x" both match and give id 42, while "ops-x" fails this
		// test and the next one, so the toggle stays off.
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
			// A client override equal to 1 wins over the employee's flag, but it is only checked
			// for usernames that carry an employee id.
			if (cliente.getBloccoEstensioneOverride()!=null && cliente.getBloccoEstensioneOverride()== 1l){
				estendiAzione.setEnabled(false);
			}
		}else if(!username.contains("-")){
			estendiAzione.setEnabled(true);
		}
		
		
	}

	public void done() {
		Manutenzione manu = new Manutenzione();
		manu.setNote_stato(barcode);
		Azione ac = dbAzioni.selectById(azId);
		manu.setDotazioneBeneClienteSito(dotazioneBeneClienteSito);
		manu.setAzione(ac);
		manu.setNote_azione("" + note_azione.getText());
		Visita v = new Visita();
		v.setId(visitaId);
		// Every entry in qta_esca_array must be a plain integer string, or parseInt throws here
		// before anything is saved.
		manu.setQuantita_esca(Integer.parseInt(spinner.getSelectedItem().toString()));
		
		if(manu.getQuantita_esca() == null)
		manu.setQuantita_esca(0);
		if (barcode != null && barcode.length() > 0)
			manu.setLettoBarCodeInt(1l);
		// Either a non-empty barcode or esisteQrCode for this record and visit marks the row as
		// scanned.
		if(esisteQrCode(manu, visitaId))
			manu.setLettoBarCodeInt(1l);
		long id = dbManutenzioni.insert(manu, v);
		// The flag is cleared after the insert, so the record handed to super.done no longer
		// carries it.
		manu.setLettoBarCodeInt(null);
		super.done(id, manu);
	}

	

}
