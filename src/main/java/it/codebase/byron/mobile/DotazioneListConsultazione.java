/*
 * Shows, read-only, the equipment placements (dotazioni) of one site or one sector, and lets the
 * user narrow the list and open a placement for editing. onCreate reads sitoId or settoreId from
 * the intent extras, with the site taking precedence. It loads the matching rows into dt and fills
 * the two spinners. Every later filter builds a new list, stores it in dt and installs a new
 * DotazioniAdapterConsultazione over it. A row tap stores the row's id and opens the icon menu,
 * whose edit entry, like the create button, launches CreaDotazioneActivityLibera with the same
 * site or sector extras.
 */
package it.codebase.byron.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import it.codebase.byron.mobile.attrezzature.AttrezzaturaSpinnerAdapter;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Settore;
import it.codebase.byron.mobile.util.ListActivityMtt;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Classe che visualizza in consultazione la lista delle dotazioni di un sito o
 * di un settore.
 */

public class DotazioneListConsultazione extends ListActivityMtt implements

		IconContextMenu.IconContextMenuOnClickListener, DialogInterface.OnClickListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Icon menu shown as a managed dialog: built in onCreate, turned into a Dialog by
	 * onCreateDialog and answered through onClick(int).
	 */
	private IconContextMenu iconContextMenu = null;

	private static final int CONTEXT_MENU_ID = 1;
	/**
	 * Menu item id of the single edit entry, matched in onClick(int).
	 */
	private static final int MODIFICA = 1;
	Dialog dialog;
	/**
	 * Id of the last tapped row, taken from the adapter's getItemId, so it is the placement's own
	 * id; it is sent as idDotazione when editing.
	 */
	Long dotazioneId;
	/**
	 * When both extras are present, the site branch decides which queries run, while both ids are
	 * still forwarded to the edit screen.
	 */
	Long sitoId;
	Long settoreId;
	ByronMobile application;
	/**
	 * Holds the list currently shown. The spinner and number filters replace it; the number
	 * search then filters whatever is already on screen, not the full database set.
	 */
	LinkedList<DotazioneBeneClienteSito> dt = null;

	Long settoreSelezionato;
	/**
	 * Last sector chosen in the sector spinner.
	 */
	Long settoreSel;
	/**
	 * Last equipment id chosen in the equipment spinner; -1 is the "all" entry and null means none
	 * chosen yet, and the sector filter treats both as no equipment filter.
	 */
	Long attrezzaturaIdSel;

	/**
	 * metodo di inizializzazione della vista
	 * 
	 * @param icicle
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Bundle b = getIntent().getExtras();
		// A missing extra or an empty string leaves the id null; otherwise its string form must
		// parse as a long.
		if (b.get("sitoId") != null && !b.get("sitoId").equals("")) {
			sitoId = Long.parseLong(b.get("sitoId").toString());
		}
		if (b.get("settoreId") != null && !b.get("settoreId").equals("")) {
			settoreId = Long.parseLong(b.get("settoreId").toString());
		}
		System.out.println(sitoId + " --- " + settoreId);
		ByronMobile application = (ByronMobile) this.getApplication();

		setContentView(R.layout.attrezzatura_list_consultazione);

		// Site mode loads every placement of the site and fills the sector spinner with the site's
		// sectors, so sector choices reach onItemSelected only in this mode.
		if (sitoId != null) {
			dt = new DbDotazioneBeneClienteSito(this)
					.selectBySitoId(sitoId);
			LinkedList<Settore> settoreAs = new LinkedList<Settore>();
			settoreAs.addAll(new DbSettori(this)
					.selectBySitoId(sitoId));
			SettoreAdapter settoreSpinnerAd = new SettoreAdapter(this,
					android.R.layout.simple_spinner_item, settoreAs);
			Spinner spinnerSettore = (Spinner) findViewById(R.id.spinner01);
			spinnerSettore.setAdapter(settoreSpinnerAd);
			spinnerSettore.setOnItemSelectedListener(this);
			settoreSpinnerAd
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerSettore.setAdapter(settoreSpinnerAd);
			spinnerSettore.setOnItemSelectedListener(this);
			settoreSpinnerAd.notifyDataSetChanged();
		} else if (settoreId != null) {
			dt = new DbDotazioneBeneClienteSito(this)
					.selectBySettoreId(settoreId);
			Spinner spinnerSettore = (Spinner) findViewById(R.id.spinner01);
			spinnerSettore.setVisibility(View.INVISIBLE);
		}

		// The actions button is reused as the plant-number search.
		Button vb = (Button) findViewById(R.id.menuAzioni);
		vb.setText("N. Pianta");
		vb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cercaNumero();
			}
		});

		Button crea = (Button) findViewById(R.id.crea);
		crea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				crea();
			}
		});

		// Builds the equipment filter from what dt actually contains: an "all" entry with id -1
		// first, then each distinct equipment id once, in order of first appearance, skipping rows
		// without equipment. For example, ids 5, 7, 5 and null give the entries all, 5 and 7.
		LinkedList<Attrezzatura> atr = new LinkedList<Attrezzatura>();
		DbAttrezzature dba = new DbAttrezzature(this);
		List<Attrezzatura> atrl = new ArrayList<Attrezzatura>();
		List<Long> tPiazzole = new ArrayList<Long>();
		Attrezzatura d1 = new Attrezzatura();
		d1.setId(-1L);
		d1.setDescrizione(this.getResources().getString(R.string.tutti));
		atrl.add(d1);
		// tPiazzole records the ids already added, so each equipment record is read from the
		// database only once.
		for (DotazioneBeneClienteSito dBeneClienteSito : dt) {
			if (dBeneClienteSito.getAttrezzaturaId() != null
					&& !tPiazzole.contains(dBeneClienteSito
							.getAttrezzaturaId()
							.longValue())) {
				d1 = dba.selectById(dBeneClienteSito.getAttrezzaturaId());
				atrl.add(d1);
				tPiazzole.add(dBeneClienteSito.getAttrezzaturaId());
			}
		}
		atr.addAll(atrl);
		AttrezzaturaSpinnerAdapter adapter = new AttrezzaturaSpinnerAdapter(
				this, android.R.layout.simple_spinner_item, atr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		Spinner spinner = (Spinner) findViewById(R.id.spinner02);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		adapter.notifyDataSetChanged();

		LinearLayout ll = (LinearLayout) findViewById(R.id.menupostazionifiltri);
		TextView filler = new TextView(this);
		ll.addView(filler);

		// The filters below replace dt and the adapter; they do not change the list this adapter
		// holds.
		DotazioniAdapterConsultazione dapt = new DotazioniAdapterConsultazione(
				this, R.layout.attrezzatura_row, dt);
		setListAdapter(dapt);
		Resources r = this.getResources();
		iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
		iconContextMenu.addItem(r, "Modifica", R.drawable.tag, MODIFICA);
		iconContextMenu.setOnClickListener(this);
		registerForContextMenu(getListView());
	}

	/**
	 * Asks for a plant number and keeps only the rows of dt whose numero_in_pianta, in string
	 * form, equals the text exactly; for example, input 12 matches 12 but not 012. Empty input
	 * changes nothing, and cancelling does nothing.
	 */
	public void cercaNumero() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.cerca_numero);
		alert.setMessage(R.string.inserisco_numero);
		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);
		alert.setPositiveButton(R.string.filtra,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						String ricerca = input.getText().toString();
						LinkedList<DotazioneBeneClienteSito> lt = new LinkedList<DotazioneBeneClienteSito>();
						if (ricerca != null && ricerca.length() > 0) {
							for (DotazioneBeneClienteSito t : dt) {
								if (t.getNumero_in_pianta() != null
										&& t.getNumero_in_pianta().toString()
												.equals(ricerca)) {
									lt.add(t);
								}
							}
							// The filtered list replaces dt, so a second search narrows the first
							// result; choosing a spinner entry reloads from the database and
							// brings back the wider list.
							dt = lt;
							DotazioniAdapterConsultazione apdt = new DotazioniAdapterConsultazione(
									DotazioneListConsultazione.this,
									R.layout.attrezzatura_row, dt);
							setListAdapter(apdt);
						}
					}
				});

		alert.setNegativeButton(R.string.annulla,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

		alert.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		try {
			// Called by showDialog for CONTEXT_MENU_ID; the created dialog is also kept in the
			// dialog field.
			return dialog = iconContextMenu.createMenu("Menu");

		} catch (Exception e) {

			return dialog = iconContextMenu.createMenu("Menu");

		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The id must be stored before the menu opens, because onClick(int) reads it when Modifica
		// is chosen.
		dotazioneId = id;
		super.onListItemClick(l, v, position, id);
		// The title is set on the dialog held in the field; showDialog builds the icon menu
		// through onCreateDialog on first use and reuses it on later taps.
		if (dialog == null) {

			dialog = new Dialog(this);
		}
		dialog.setTitle("Menu");
		showDialog(CONTEXT_MENU_ID);
	}

	@Override
	public void onClick(int menuId) {
		switch (menuId) {

		case MODIFICA:
			// Opens the edit screen for the tapped placement with request code 0, passing
			// whichever of the site and sector ids are set.
			Intent i = new Intent(this, CreaDotazioneActivityLibera.class);
			if (sitoId != null) {
				i.putExtra("sitoId", sitoId);
			}
			if (settoreId != null) {
				i.putExtra("settoreId", settoreId);
			}
			i.putExtra("idDotazione", dotazioneId);

			startActivityForResult(i, 0);
			break;

		}
	}

	/**
	 * Rebuilds dt for a choice in either spinner and always installs a new adapter at the end. An
	 * equipment choice reloads from the database for the site or the sector: all rows for id -1,
	 * otherwise only that equipment. Any earlier sector or number filter is therefore dropped.
	 */
	@Override
	public void onItemSelected(AdapterView<?> spinnerAdapter, View spinner,
			int position, long id) {
		Object ot = spinnerAdapter.getItemAtPosition(position);
		if (ot instanceof Attrezzatura) {
			Attrezzatura att = (Attrezzatura) ot;
			attrezzaturaIdSel = att.getId();
			if (sitoId != null) {
				if (attrezzaturaIdSel == -1L) {
					dt = new DbDotazioneBeneClienteSito(this)
							.selectBySitoId(sitoId);
				} else {
					dt = new DbDotazioneBeneClienteSito(this).selectByAttrId(sitoId,
							attrezzaturaIdSel);
				}
			} else if (settoreId != null) {
				if (attrezzaturaIdSel == -1L) {
					dt = new DbDotazioneBeneClienteSito(this)
							.selectBySettoreId(settoreId);
				} else {
					dt = new DbDotazioneBeneClienteSito(this)
							.selectBySettoreIdAttrId(settoreId,
									attrezzaturaIdSel);
				}
			}

		}
		if (ot instanceof Settore) {
			Settore set = (Settore) ot;
			settoreSel = set.getId();
			// A positive sector id filters the site's list, reloaded with the selected equipment,
			// in memory, so it combines with the equipment filter. A null or non-positive id
			// reloads the full list and drops that filter.
			if (settoreSel != null && settoreSel > 0L) {
				LinkedList<DotazioneBeneClienteSito> dbcst = new LinkedList<DotazioneBeneClienteSito>();
				LinkedList<DotazioneBeneClienteSito> base = dt;
				// Example: in site mode, with equipment 9 selected and sector 4 chosen, base holds
				// the site's rows for equipment 9 and only those with sector id 4 remain. Without
				// a site id, the current dt is filtered instead.
				if (sitoId != null) {
					base = (attrezzaturaIdSel == null || attrezzaturaIdSel == -1L)
							? new DbDotazioneBeneClienteSito(this).selectBySitoId(sitoId)
							: new DbDotazioneBeneClienteSito(this).selectByAttrId(sitoId,
									attrezzaturaIdSel);
				}
				for (DotazioneBeneClienteSito dbc : base) {
					if (dbc.getSettoreId() != null
							&& dbc.getSettoreId().equals(settoreSel)) {
						dbcst.add(dbc);
					}
				}
				dt = dbcst;
			} else {
				if (sitoId != null) {
					dt = new DbDotazioneBeneClienteSito(this)
							.selectBySitoId(sitoId);
				} else if (settoreId != null) {
					dt = new DbDotazioneBeneClienteSito(this)
							.selectBySettoreId(settoreId);
				}
			}
		}

		DotazioniAdapterConsultazione dapt = new DotazioniAdapterConsultazione(
				this, R.layout.attrezzatura_row, dt);

		setListAdapter(dapt);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	public void onInit(int arg0) {

	}

	/**
	 * Opens the same edit screen without idDotazione, for a new placement, passing the site and
	 * sector ids that are set.
	 */
	public void crea() {

		Intent i = new Intent(this, CreaDotazioneActivityLibera.class);
		if (sitoId != null) {
			i.putExtra("sitoId", sitoId);
		}
		if (settoreId != null) {
			i.putExtra("settoreId", settoreId);
		}
		startActivityForResult(i, 0);

	}

}
