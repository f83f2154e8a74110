package it.codebase.byron.mobile.attrezzature.azioni;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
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
		// allowed to and the client does not block it; other users always may.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String username = settings.getString("username", "");
		estendiAzione.setEnabled(false);
		if (username.contains("-")) {
			Long idDipendente = Long.parseLong(username.split("-")[1]);
			Boolean abilita = new DBDipendenti(this).selectById(idDipendente).getAbilita_estendi_a_tutte_postazioni();
			if (abilita != null && abilita) {
				estendiAzione.setEnabled(true);
			}
			ClienteFornitore cliente = new DBClienti(this).selectById(sito.getClienteId());
			if (cliente.getBloccoEstensioneOverride() != null && cliente.getBloccoEstensioneOverride().longValue() == 1) {
				estendiAzione.setEnabled(false);
			}
		} else {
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

		// The visit's alert check sends these records, so it is asked again.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("loadAlert", true);
		editor.commit();

		if (estendiAzione.isChecked()) {
			chiediEstensione(inserite);
		} else {
			setResult((int) ultimoId);
			finish();
		}
	}

	/**
	 * The placements the records are copied to: the checked ones of the manual choice, otherwise
	 * every other placement of the same equipment in the visit's list.
	 */
	private List<DotazioneBeneClienteSito> dotazioniEstensione() {
		List<DotazioneBeneClienteSito> ret = new ArrayList<DotazioneBeneClienteSito>();
		List<DotazioneBeneClienteSito> manuale = getDotazioniManuale();
		if (manuale != null && !manuale.isEmpty()) {
			for (DotazioneBeneClienteSito d : manuale) {
				if (d.getCheckSceliDot() != null && d.getCheckSceliDot()) {
					ret.add(d);
				}
			}
		} else if (dotazioni != null) {
			for (DotazioneBeneClienteSito d : dotazioni) {
				if (d.getAttrezzaturaId().longValue() == dotazioneBeneClienteSito.getAttrezzaturaId().longValue()
						&& d.getId().longValue() != dotazioneBeneClienteSito.getId().longValue()) {
					ret.add(d);
				}
			}
		}
		return ret;
	}

	private void chiediEstensione(final List<Manutenzione> inserite) {
		final List<DotazioneBeneClienteSito> destinazioni = dotazioniEstensione();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.estendi_azione_txt, destinazioni.size()))
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						estendi(inserite, destinazioni);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						setResult(inserite.size());
						finish();
					}
				});
		builder.create().show();
	}

	/**
	 * Copies each record to each placement that has no record of the same type and pest in this
	 * visit yet, like Generica.estendiAzione does for a single record.
	 */
	private void estendi(final List<Manutenzione> inserite, final List<DotazioneBeneClienteSito> destinazioni) {
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage(getResources().getString(R.string.sb_estensione_in_corso));
		progress.setCancelable(false);
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int copie = 0;
				for (DotazioneBeneClienteSito d : destinazioni) {
					LinkedList<Manutenzione> esistenti = dbManutenzioni.selectByDotazioneId(d.getId(), visitaId);
					for (Manutenzione manu : inserite) {
						boolean trovata = false;
						for (Manutenzione m : esistenti) {
							if (m.getAzione() != null && m.getAzione().getTipo_azione() != null
									&& m.getAzione().getTipo_azione().equals(manu.getAzione().getTipo_azione())
									&& manu.getInfestante() != null && manu.getInfestante().equals(m.getInfestante())) {
								trovata = true;
								break;
							}
						}
						if (trovata) {
							continue;
						}
						manu.setNote_stato("");
						manu.setEstendiAzione(true);
						manu.setDotazioneBeneClienteSito(d);
						manu.setLettoBarCodeInt(null);
						if (esisteQrCode(manu, visitaId)) {
							manu.setLettoBarCodeInt(1L);
						}
						dbManutenzioni.insert(manu, visitaId);
						manu.setLettoBarCodeInt(null);
						copie++;
					}
				}
				final int totale = inserite.size() + copie;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progress.isShowing()) {
							progress.dismiss();
						}
						setResult(totale);
						finish();
					}
				});
			}
		}).start();
	}
}
