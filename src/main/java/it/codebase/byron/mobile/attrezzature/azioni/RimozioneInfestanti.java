package it.codebase.byron.mobile.attrezzature.azioni;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;
import android.widget.Toast;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.adapters.ContaInfestantiAdapter;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DBDipendenti;
import it.codebase.byron.mobile.database.DbInfestantiTarget;
import it.codebase.byron.mobile.database.DbTipoInfestanteClasse;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.ContaInfestanti;
import it.codebase.byron.mobile.entity.InfestantiTarget;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.entity.TipoInfestanteClasse;
import it.codebase.byron.mobile.entity.enumer.ProblemaChiamata;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Editor for rimozione_infestanti and Conta_Infestanti: one counter per pest (the pest classes of
 * the equipment, then the site's target pests; every pest when neither is set). Saving writes one
 * Manutenzione per pest with a count, with the pest and the number removed. When the site forces
 * zero on its target pests, their counters start at 0 and are saved as well.
 */
public class RimozioneInfestanti extends Generica {

	private EditText note_azione;
	private ContaInfestantiAdapter adapter;
	private Azione azione;
	private final LinkedList<Manutenzione> daEstendere = new LinkedList<Manutenzione>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.azione_rimozione_infestanti);

		azione = dbAzioni.selectById(azId);
		setTitle(azione.getTipo_azione().getValue());

		Sito sito = dbSito.selectById(dotazioneBeneClienteSito.getSitoId());
		boolean forzaZero = sito.getForzaZeroInfestantiTargetSuMobile() != null
				&& sito.getForzaZeroInfestantiTargetSuMobile().longValue() == 1;

		List<ProblemaChiamata> target = new ArrayList<ProblemaChiamata>();
		for (InfestantiTarget t : new DbInfestantiTarget(this).selectBySitoId(dotazioneBeneClienteSito.getSitoId())) {
			target.add(t.getProblemaChiamata());
		}

		List<ProblemaChiamata> infestanti = new ArrayList<ProblemaChiamata>();
		for (TipoInfestanteClasse t : new DbTipoInfestanteClasse(this).selectByAttrezzaturaId(dotazioneBeneClienteSito.getAttrezzaturaId())) {
			if (t.getProblemaChiamata() != null && !infestanti.contains(t.getProblemaChiamata())) {
				infestanti.add(t.getProblemaChiamata());
			}
		}
		for (ProblemaChiamata p : target) {
			if (p != null && !infestanti.contains(p)) {
				infestanti.add(p);
			}
		}
		if (infestanti.isEmpty()) {
			for (ProblemaChiamata p : ProblemaChiamata.values()) {
				infestanti.add(p);
			}
		}

		List<ContaInfestanti> righe = new ArrayList<ContaInfestanti>();
		for (ProblemaChiamata p : infestanti) {
			ContaInfestanti ci = new ContaInfestanti();
			ci.setProblemaChiamata(p);
			if (forzaZero && target.contains(p)) {
				ci.setNumRimozione(0);
			}
			righe.add(ci);
		}
		adapter = new ContaInfestantiAdapter(this, R.layout.conta_infestanti_row, righe);
		ListView lista = (ListView) findViewById(R.id.rimozioneInfestantiLista);
		lista.setAdapter(adapter);

		note_azione = (EditText) findViewById(R.id.rimozioneInfestantiNote);

		Button fatto = (Button) findViewById(R.id.rimozioneInfestantiFatto);
		fatto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});

		estendiAzione = (ToggleButton) findViewById(R.id.rimozioneInfestantiEstendi);
		scegliDotazioni = (Button) findViewById(R.id.rimozioneInfestantiScegliDot);

		// Same rule as the other editors: a "name-id" user may extend only if the employee is
		// allowed to and the client does not block it; a dashed name without a numeric id never
		// may; other users always may.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String username = settings.getString("username", "");
		estendiAzione.setEnabled(false);
		if (username.matches("[^-]*-\\d+(-.*)?")) {
			Long idDipendente = Long.parseLong(username.split("-")[1]);
			Boolean abilita = new DBDipendenti(this).selectById(idDipendente).getAbilita_estendi_a_tutte_postazioni();
			if (abilita != null && abilita) {
				estendiAzione.setEnabled(true);
			}
			ClienteFornitore cliente = new DBClienti(this).selectById(sito.getClienteId());
			if (cliente.getBloccoEstensioneOverride() != null && cliente.getBloccoEstensioneOverride().longValue() == 1) {
				estendiAzione.setEnabled(false);
			}
		} else if (!username.contains("-")) {
			estendiAzione.setEnabled(true);
		}
	}

	public void done() {
		String note = "" + note_azione.getText();
		final List<Manutenzione> inserite = new ArrayList<Manutenzione>();
		long ultimoId = 0;
		for (ContaInfestanti ci : adapter.getLista()) {
			if (ci.getNumRimozione() == null) {
				continue;
			}
			Manutenzione m = new Manutenzione();
			m.setNote_stato(barcode);
			m.setDotazioneBeneClienteSito(dotazioneBeneClienteSito);
			m.setAzione(azione);
			m.setInfestante(ci.getProblemaChiamata());
			m.setQuantita_infestante_rimosso(ci.getNumRimozione());
			m.setNote_azione(note);
			if (barcode != null && barcode.length() > 0) {
				m.setLettoBarCodeInt(1L);
			}
			if (esisteQrCode(m, visitaId)) {
				m.setLettoBarCodeInt(1L);
			}
			ultimoId = dbManutenzioni.insert(m, visitaId);
			m.setLettoBarCodeInt(null);
			inserite.add(m);
		}

		if (inserite.isEmpty()) {
			Toast.makeText(this, R.string.sb_nessun_infestante_contato, Toast.LENGTH_LONG).show();
			return;
		}

		// The visit's alert check sends these records, so it is asked again, and the counted pests
		// rebuild the waste form.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("loadAlert", true);
		editor.putBoolean("rigeneraFormulario", true);
		editor.commit();

		// Generica asks, copies the first record and closes; finish copies the others first.
		daEstendere.addAll(inserite.subList(1, inserite.size()));
		done(ultimoId, inserite.get(0));
	}

	/**
	 * Once Generica has copied a record to the other placements, the next counted pest is
	 * copied in turn, with the same choice of placements; the screen closes after the last.
	 */
	@Override
	public void finish() {
		if (getDialog() != null && !daEstendere.isEmpty()) {
			estendiAzione(daEstendere.remove());
		} else {
			super.finish();
		}
	}
}
