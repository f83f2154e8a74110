/*
 * Activity for a generic action with a free-text note, built on Generica. onCreate loads the
 * action by azId, sets the title, binds the widgets into the base fields and decides whether the
 * extend toggle is enabled, using the stored username, the employee's permission and the client's
 * override. done either deletes a placement whose progressivo is -1 for an equipment removal, or
 * inserts one Manutenzione and passes its count to Generica.done for optional extension.
 */
package it.codebase.byron.mobile.attrezzature.azioni;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DBDipendenti;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.entity.enumer.TipoAzione;

public class GenericaNote extends Generica {
	private EditText note_azione;
	private Azione azione = null ;
	private TextView titolo;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// The layout must be set before the findViewById calls below.
		setContentView(R.layout.azione_generica);		
		
		Button done = (Button) findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				done();	
			}
		});
		
		titolo = (TextView) findViewById(R.id.azione);
		azione = dbAzioni.selectById(azId);
		TipoAzione t = azione.getTipo_azione();
		setTitle(t.getValue());
		
		note_azione = (EditText) findViewById(R.id.note_stato);
		
		// Assigned here so the base onPostCreate can attach its listeners.
		estendiAzione = (ToggleButton) findViewById(R.id.toggleButton1);
		
		scegliDotazioni = (Button) findViewById(R.id.scegliDotazioni); 
		
		SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String dipendenteCodice = prefs.getString("username", "");
		// Disabled by default, so each early return below leaves extension off.
		estendiAzione.setEnabled(false);
		
		// A username without "-" enables extension outright. With one, for example "ab-42",
		// employee 42 must have the extend permission.
		if (dipendenteCodice.contains("-")) {
			String[] dip = dipendenteCodice.split("-");
			// Only the second dash-separated part is read; if it is missing or non-numeric,
			// extension stays disabled.
			if (dip.length < 2) {
				return;
			}
			Long dipendenteId;
			try {
				dipendenteId = Long.parseLong(dip[1]);
			} catch (NumberFormatException e) {
				return;
			}
			DBDipendenti dbDipendenti = new DBDipendenti(this);
			
			if (dbDipendenti.selectById(dipendenteId).getAbilita_estendi_a_tutte_postazioni()) {
				estendiAzione.setEnabled(true);
			}
			// The client is reached through the placement's site; a client override equal to 1
			// disables the toggle again, even if the employee is allowed.
			Long sitoId = dotazioneBeneClienteSito.getSitoId();
			Long clienteId = dbSito.selectById(sitoId).getClienteId();
			DBClienti dbClienti = new DBClienti(this);
			ClienteFornitore c = dbClienti.selectById(clienteId);
			
			if (c.getBloccoEstensioneOverride() != null && c.getBloccoEstensioneOverride().longValue() == 1) {
				estendiAzione.setEnabled(false);
			}
			
		} else {
			estendiAzione.setEnabled(true);
		}
	}
	
	public void done(){
		// For sostituzione and Rilievo_Stato_Postazione this sets rigeneraFormulario in the same
		// preferences file that holds the username.
		if (azione.getTipo_azione().equals(TipoAzione.sostituzione) || azione.getTipo_azione().equals(TipoAzione.Rilievo_Stato_Postazione)){
			SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("rigeneraFormulario", true);
			editor.commit();
			editor.apply();
		}
		// una dotazione con progressivo -1 rimossa viene eliminata insieme alle sue manutenzioni
		if (dotazioneBeneClienteSito.getProgressivo().intValue() == -1 && azione.getTipo_azione().equals(TipoAzione.Rimozione_Attrezzatura)) {
			for (Manutenzione man : dbManutenzioni.selectByDotazioneId(dotazioneBeneClienteSito.getId())) {
				dbManutenzioni.deleteByManutenzioneId(man.getId());
			}
			dbDotazioneBeneClienteSito.deleteByDotazioneId(dotazioneBeneClienteSito.getId());
			
			// -1 tells the caller the placement was deleted rather than giving a count of inserts.
			setResult(-1);
			finish();
		} else {
			Manutenzione m = new Manutenzione();
			// The barcode is stored as note_stato. A non-empty barcode, or an existing scanned
			// record in this visit, marks the new record as read.
			m.setNote_stato(barcode);
			Visita v = new Visita();
			Azione a = dbAzioni.selectById(azId);
			titolo.setText(a.getTipo_azione().getValue());
			v.setId(visitaId);
			m.setDotazioneBeneClienteSito(dotazioneBeneClienteSito);
			m.setAzione(a);
			if (barcode != null && barcode.length() > 0) {
				m.setLettoBarCodeInt(Long.valueOf(1));
			}
			if (esisteQrCode(m, visitaId)) {
				m.setLettoBarCodeInt(Long.valueOf(1));
			}
			
			m.setNote_azione(""+note_azione.getText());
			long i = dbManutenzioni.insert(m,v);
			// The same object becomes the base class's manutenzione, the template for extension
			// copies, so its barcode flag is cleared after the insert.
			m.setLettoBarCodeInt(null);
			// Uses the two-argument form, so termina is true and the activity finishes unless the
			// extension dialog opens.
			super.done(i,m);
		}
	}

}
