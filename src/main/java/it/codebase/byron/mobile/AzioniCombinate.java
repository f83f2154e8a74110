/*
 * Loads the combined action, the placement and its site from the extras and shows the action's
 * lines with LineaAzioneAdapter; salva later reads those same line objects, so values entered in
 * the rows must be stored on them. On save every line is validated before anything is written,
 * then each line's action type is mapped to an Azione and one Manutenzione per line is inserted
 * into the visit. The "rigeneraFormulario" and "loadAlert" preferences are set when any written
 * line needs them, and the screen closes.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.codebase.byron.mobile.adapters.LineaAzioneAdapter;
import it.codebase.byron.mobile.database.DBAzioni;
import it.codebase.byron.mobile.database.DBAzioniCombinate;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbProdotti;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.AzioneCombinata;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.LineaAzioneCombinata;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Prodotto;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.entity.enumer.TipoAzione;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Combined action on one placement: the lines of the chosen AzioneCombinata are shown with
 * LineaAzioneAdapter (product and quantity for unloads, level for monitoring) and saving writes
 * one Manutenzione per line in the visit.
 */
public class AzioniCombinate extends Activity {

	/**
	 * Intent extra keys that callers use to open this screen.
	 */
	public static final String NOME_AZIONE_EXTRA = "azioneCombinataId";
	public static final String NOME_DOTAZIONE_ID = "dotazioneId";
	public static final String NOME_VISITA_ID = "visitaId";
	public static final String NOME_BARCODE_ID = "barcode";

	private AzioneCombinata azioneCombinata;
	private DotazioneBeneClienteSito dotazione;
	private long visitaId;
	private String barcode;
	private List<LineaAzioneCombinata> linee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_azioni_combinate);

		Bundle extras = getIntent().getExtras();
		// Missing long extras read as 0 and are then looked up as id 0.
		Long azioneId = extras.getLong(NOME_AZIONE_EXTRA);
		Long dotazioneId = extras.getLong(NOME_DOTAZIONE_ID);
		visitaId = extras.getLong(NOME_VISITA_ID);
		barcode = extras.getString(NOME_BARCODE_ID);

		azioneCombinata = new DBAzioniCombinate(this).selectById(azioneId);
		dotazione = new DbDotazioneBeneClienteSito(this).selectById(dotazioneId);
		Sito sito = new DbSiti(this).selectById(dotazione.getSitoId());

		// The list is separate from the action's own, but the line objects in it are shared.
		linee = new ArrayList<LineaAzioneCombinata>();
		if (azioneCombinata.getLinee() != null) {
			linee.addAll(azioneCombinata.getLinee());
		}

		TextView titolo = (TextView) findViewById(R.id.azioniCombinateTitolo);
		if (azioneCombinata.getDescrizione() != null) {
			titolo.setText(azioneCombinata.getDescrizione());
			setTitle(azioneCombinata.getDescrizione());
		}

		ListView lista = (ListView) findViewById(R.id.azioniCombinateLinee);
		lista.setAdapter(new LineaAzioneAdapter(this, R.layout.linea_combinata_row, linee, dotazione.getAttrezzaturaId(), sito));

		Button salva = (Button) findViewById(R.id.azioniCombinateSalva);
		salva.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				salva();
			}
		});
	}

	/**
	 * Every unload line needs a product and a quantity and every monitoring line a level; if one
	 * is missing nothing is saved. The action row of each line is the equipment's action of that
	 * type (or the first action of that type); lines whose type has no action are skipped.
	 */
	private void salva() {
		DbProdotti dbProdotti = new DbProdotti(this);
		// Products found in the check pass are kept per line, so the write pass neither queries
		// them again nor meets a null product.
		Map<LineaAzioneCombinata, Prodotto> prodotti = new HashMap<LineaAzioneCombinata, Prodotto>();
		for (LineaAzioneCombinata l : linee) {
			if (LineaAzioneAdapter.isAzioneDiScarico(l.getTipoAzione())) {
				Prodotto p = null;
				try {
					// For unload lines the value is the product id as text; a null, empty or
					// non-numeric value leaves the product null and stops the save.
					p = dbProdotti.selectById(Long.parseLong(l.getValoreAzione()));
				} catch (Exception e) {
					// no product chosen
				}
				if (l.getQta() == null || p == null || p.getId() == null) {
					Toast.makeText(this, getString(R.string.sb_combinata_manca_quantita, l.getTipoAzione().getValue()), Toast.LENGTH_LONG).show();
					// Returning here aborts the whole save, so a partly filled form writes no
					// rows.
					return;
				}
				prodotti.put(l, p);
			}
			// Only a null level is refused; an empty string passes.
			if (TipoAzione.monitoraggio.equals(l.getTipoAzione()) && l.getValoreAzione() == null) {
				Toast.makeText(this, getString(R.string.sb_combinata_manca_livello, l.getTipoAzione().getValue()), Toast.LENGTH_LONG).show();
				return;
			}
		}

		DBAzioni dbAzioni = new DBAzioni(this);
		DBManutenzioni dbManutenzioni = new DBManutenzioni(this);
		// Actions of the placement's equipment, searched first for each line's type.
		List<Azione> azioniAttrezzatura = dbAzioni.selectByAttrezzatura(dotazione.getAttrezzaturaId(), true);

		// A barcode passed in, or one already read for this placement in the visit, marks the
		// new rows as read, as the single-action editors do.
		boolean letto = barcode != null && barcode.length() > 0;
		// Any earlier record of this placement in this visit with read flag 1 makes every new row
		// read too.
		for (Manutenzione m : dbManutenzioni.selectByDotazioneId(dotazione.getId(), visitaId)) {
			if (m.getLettoBarCodeInt() != null && m.getLettoBarCodeInt() == 1) {
				letto = true;
			}
		}

		// Unloads, monitoring, replacement and status survey ask for the form to be rebuilt;
		// monitoring, pest removal and pest count ask for the alerts to be reloaded; the flags are
		// gathered over all lines and written once.
		boolean rigeneraFormulario = false;
		boolean ricaricaAlert = false;
		int inserite = 0;
		for (LineaAzioneCombinata l : linee) {
			Azione azione = azioneDi(l.getTipoAzione(), azioniAttrezzatura, dbAzioni);
			if (azione == null) {
				continue;
			}
			Manutenzione m = new Manutenzione();
			m.setAzione(azione);
			m.setDotazioneBeneClienteSito(dotazione);
			// The barcode goes into note_stato even when it is null.
			m.setNote_stato(barcode);
			if (letto) {
				m.setLettoBarCodeInt(1L);
			}
			TipoAzione tipo = l.getTipoAzione();
			if (LineaAzioneAdapter.isAzioneDiScarico(tipo)) {
				Prodotto p = prodotti.get(l);
				m.setQuantita_scaricata(l.getQta());
				// Product removal keeps the product only in the note text, as "Rimosso Prodotto "
				// plus its description, while other unloads link the product itself; both store
				// the quantity.
				if (tipo.equals(TipoAzione.rimozione_prodotto)) {
					m.setNote_azione("Rimosso Prodotto " + p.getDescrizione());
				} else {
					m.setProdottoUsato(p);
				}
				rigeneraFormulario = true;
			} else if (tipo.equals(TipoAzione.monitoraggio)) {
				m.setPercentuale_monit(l.getValoreAzione());
				rigeneraFormulario = true;
				ricaricaAlert = true;
			} else if (tipo.equals(TipoAzione.rimozione_infestanti) || tipo.equals(TipoAzione.Conta_Infestanti)) {
				ricaricaAlert = true;
			} else if (tipo.equals(TipoAzione.sostituzione) || tipo.equals(TipoAzione.Rilievo_Stato_Postazione)) {
				rigeneraFormulario = true;
			}
			// Lines without a matching action are neither inserted nor counted in the total shown
			// to the user.
			dbManutenzioni.insert(m, visitaId);
			inserite++;
		}

		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if (rigeneraFormulario) {
			editor.putBoolean("rigeneraFormulario", true);
		}
		if (ricaricaAlert) {
			editor.putBoolean("loadAlert", true);
		}
		// commit writes synchronously, so the flags are stored before the screen closes.
		editor.commit();

		Toast.makeText(this, getString(R.string.sb_combinata_salvata, inserite), Toast.LENGTH_SHORT).show();
		finish();
	}

	private Azione azioneDi(TipoAzione tipo, List<Azione> azioniAttrezzatura, DBAzioni dbAzioni) {
		if (tipo == null) {
			return null;
		}
		// The equipment's action of the type wins; if several match, the first in list order is
		// used.
		for (Azione a : azioniAttrezzatura) {
			if (tipo.equals(a.getTipo_azione())) {
				return a;
			}
		}
		// Otherwise the general action of that type is used; a result without an id counts as
		// none.
		Azione a = dbAzioni.selectByTipoAzione(tipo);
		return a.getId() != null ? a : null;
	}

}
