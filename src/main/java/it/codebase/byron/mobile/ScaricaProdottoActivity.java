/*
 * Records a product used during a visit as a Manutenzione with no equipment and no action, saved
 * against the visit id received in the intent. The user picks a product from a sorted spinner, or
 * finds it by name through the Cerca screen. The quantity is typed by hand, or chosen from a
 * second spinner of presets that copies its value into the text field. The product spinner also
 * drives the unit label and whether the safety and technical data sheet buttons are visible. done
 * parses the quantity, inserts the record and closes the screen with RESULT_OK.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbProdotti;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Prodotto;
import it.codebase.byron.mobile.util.OrdinaProdotto;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;

public class ScaricaProdottoActivity extends Activity implements
		AdapterView.OnItemSelectedListener {

	private EditText qtaText;
	private Long visitaId;
	private ArrayAdapter<CharSequence> adapterQuantita;
	private TextView etichettaQta;
	private DbProdotti dbProdotti;
	private DBManutenzioni dbManutenzioni;
	private TextView note_azione;
	private Spinner spinnerQuantita;
	private EditText lotto;
	private LinkedList<Prodotto> prodottiL = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scarica_prodotto);
		Bundle extras = getIntent().getExtras();
		// getLong yields 0 when the key is absent, and that value becomes the visit the record is
		// inserted under.
		visitaId = extras.getLong("visitaId");
		qtaText = (EditText) findViewById(R.id.quantitaT1);

		spinnerQuantita = (Spinner) findViewById(R.id.spinner_quantita);
		etichettaQta = (TextView) findViewById(R.id.etichettaQta);
		adapterQuantita = ArrayAdapter.createFromResource(this,
				R.array.qta_esca_array, android.R.layout.simple_spinner_item);
		adapterQuantita
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerQuantita.setAdapter(adapterQuantita);
		spinnerQuantita.setSelection(1);
		// Choosing a preset overwrites whatever was typed in the quantity field with the preset's
		// text.
		spinnerQuantita.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				qtaText = (EditText) findViewById(R.id.quantitaT1);
				qtaText.setText(spinnerQuantita.getSelectedItem().toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		note_azione = (TextView) findViewById(R.id.note_azione);
		dbProdotti = new DbProdotti(this);
		dbManutenzioni = new DBManutenzioni(this);
		prodottiL = dbProdotti.selectAll();
		// Sorted once here. Positions in prodottiL are used as spinner indexes in
		// onActivityResult, so the adapter must keep this order.
		Collections.sort(prodottiL, new OrdinaProdotto());
		spinner = (Spinner) findViewById(R.id.spinner_prodotto);
		prodottiAdapter = new ProdottiAdapter(this,
				android.R.layout.simple_spinner_item, prodottiL);

		prodottiAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(prodottiAdapter);
		spinner.setOnItemSelectedListener(this);
		// This listener replaces the one set on the line above, since a Spinner keeps a single
		// listener. It loads the product by row id to show its unloading unit, and shows each data
		// sheet button only when the selected product has a non-empty file name for it.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View arg1,
					int position, long idProd) {
				Prodotto prod = dbProdotti.selectById(idProd);
				etichettaQta
						.setText(" " + prod.getUnita_di_misura_scarico_visita()
								+ "");
				Prodotto sel = prodottiAdapter.getItem(position);
				findViewById(R.id.schedaSicurezza).setVisibility(sel.getSchedaDiSicurezzaFile() == null
						|| sel.getSchedaDiSicurezzaFile().equals("") ? View.INVISIBLE : View.VISIBLE);
				findViewById(R.id.schedaTecnica).setVisibility(sel.getSchedaTecnicaFile() == null
						|| sel.getSchedaTecnicaFile().equals("") ? View.INVISIBLE : View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		note_azione = (TextView) findViewById(R.id.note_azione);
		// Sets the initial button visibility from the product selected at start. Any exception
		// here is ignored. One thrown before the listeners are attached, for instance by the
		// lookup at an invalid position, leaves the sheet buttons without click handlers.
		try {
			final Prodotto prodS = prodottiAdapter.getItem(spinner
					.getSelectedItemPosition());

			Button schedaSic = (Button) findViewById(R.id.schedaSicurezza);
			schedaSic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					schedaSicurezza();

				}
			});

			if (prodS.getSchedaDiSicurezzaFile() == null
					|| prodS.getSchedaDiSicurezzaFile().equals("")) {
				schedaSic.setVisibility(View.INVISIBLE);
			}
			Button schedaTecnica = (Button) findViewById(R.id.schedaTecnica);
			schedaTecnica.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					schedaTecnica();

				}
			});

			if (prodS.getSchedaTecnicaFile() == null
					|| prodS.getSchedaTecnicaFile().equals("")) {
				schedaTecnica.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {

		}
		((Button) findViewById(R.id.ril_pos_fatto))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						done();
					}
				});
		((Button) findViewById(R.id.cercaProd))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cercaProdotto();
					}
				});

		lotto = (EditText) findViewById(R.id.lotto);
		
	}

	Spinner spinner;
	ProdottiAdapter prodottiAdapter;

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View arg1,
			int position, long idProd) {
		Prodotto prod = dbProdotti.selectById(idProd);
		etichettaQta.setText(" " + prod.getUnita_di_misura_scarico_visita()
				+ "");
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	/**
	 * Handles the Cerca result whatever the request code. It selects the first product in sorted
	 * order whose description contains the returned name, ignoring case. For example, with
	 * descriptions A, BX, CX and the name x, counter stops at 1. No match leaves the selection
	 * unchanged.
	 */
	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent i) {
		super.onActivityResult(requestcode, resultcode, i);
		Log.e("DEBUG", "ENTRO");
		Log.e("DEBUG", (resultcode == RESULT_OK) + "");
		if (resultcode == RESULT_OK) {
			Bundle extras = i.getExtras();
			String nomeProd = extras.getString("prodotto");

			Log.e("DEBUG", "arriva " + nomeProd);
			int counter = 0;
			for (Prodotto p : prodottiL) {
				if (p.getDescrizione().toLowerCase()
						.contains(nomeProd.toLowerCase())) {
					spinner.setSelection(counter, true);
					break;
				}
				counter++;
			}
		}
	}

	/**
	 * Asks Cerca for a name with tipoRicerca 0. The answer arrives in onActivityResult, which does
	 * not check the request code.
	 */
	public void cercaProdotto() {
		Intent i = new Intent(this, Cerca.class);
		i.putExtra("tipoRicerca", 0);
		startActivityForResult(i, 1);
	}

	/**
	 * Both sheet actions take the currently selected product and reach the viewer through a
	 * ProdottiAdapterStSs built with no list, using only its method keyed by product id.
	 */
	public void schedaSicurezza() {
		final Prodotto prodS = prodottiAdapter.getItem(spinner
				.getSelectedItemPosition());
		new ProdottiAdapterStSs(this, 0, null).schedaSicurezza(prodS.getId());
	}

	public void schedaTecnica() {
		final Prodotto prodS = prodottiAdapter.getItem(spinner
				.getSelectedItemPosition());
		new ProdottiAdapterStSs(this, 0, null).schedaTecnica(prodS.getId());
	}

	public void done() {
		String qtastring = qtaText.getText().toString();
		Manutenzione rapportoEntity = new Manutenzione();

		rapportoEntity.setNote_azione(note_azione.getText().toString());
		rapportoEntity.setData(new Date());

		rapportoEntity.setDotazioneBeneClienteSito(null);
		rapportoEntity.setAzione(null);

		try {
			// The text is trimmed and a decimal comma becomes a dot, so " 2,5 " parses to 2.5.
			// Empty or non-numeric input throws; focus returns to the quantity field and nothing
			// is saved.
			rapportoEntity.setQuantita_scaricata(Double.parseDouble(""
					+ qtastring.trim().replace(',', '.')));
		} catch (NumberFormatException e) {
			qtaText.requestFocus();
			return;
		}
		rapportoEntity.setProdottoUsato(prodottiAdapter.getItem(spinner
				.getSelectedItemPosition()));

		if (lotto.getText().toString() != null) {
			rapportoEntity.setLotto(lotto.getText().toString());
		}

		// The insert's return value is only logged. RESULT_OK tells the caller that a record was
		// added.
		Log.d("database2", "manutenzioneid " + dbManutenzioni.insert(rapportoEntity, visitaId));
		setResult(RESULT_OK);
		finish();

	}

	public void downloadScehda(Long id) {
	}
}
