/*
 * Shows the equipment installed at the current visit's site, optionally narrowed to one sector,
 * and lets the user attach a maintenance action to an item. A long press opens an icon menu of the
 * actions for the item's attrezzatura id. Choosing one appends a new Manutenzione with that item
 * and action to the visit held by the parent VistaActivity. Menu id -1 instead launches the QR
 * scanner, whose result is stored as the selected item's barcode. selezionata carries the chosen
 * item between the menu, the scanner result and the saved instance state.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import it.codebase.byron.mobile.attrezzature.AttrezzaturaAdapter;
import it.codebase.byron.mobile.database.DBAzioni;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Settore;
import it.codebase.byron.mobile.util.BarcodeUtils;

import java.util.LinkedList;
import java.util.List;

public class SelezionaAzione extends Activity implements
		AdapterView.OnItemLongClickListener, IconContextMenu.IconContextMenuOnClickListener,
		AdapterView.OnItemSelectedListener {
	private DBAzioni dbAzioni;
	private DbDotazioneBeneClienteSito dbdot;
	private DbSettori dbSettori;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		parent = (VistaActivity) getParent();

		// Restored first so that a dialog with id -2, recreated by the activity after a
		// configuration change, still has its item.
		if (savedInstanceState != null) {
			selezionata = (DotazioneBeneClienteSito) savedInstanceState
					.getSerializable("selezionata");
		}
		dbAzioni = new DBAzioni(this);
		dbdot = new DbDotazioneBeneClienteSito(this);
		setContentView(R.layout.attrezzatura_list);
		lista = new LinkedList<DotazioneBeneClienteSito>();

		// The adapter is bound to lista, which onResume refills in place, so notifyDataSetChanged
		// is enough to refresh the view.
		attrezzaturaAdapter = new AttrezzaturaAdapter(this,
				R.layout.attrezzatura_row, lista, parent.getVisita(),
				new LinkedList<DotazioneBeneClienteSito>(), null);
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(attrezzaturaAdapter);
		listView.setOnItemLongClickListener(this);

		settori = new LinkedList<Settore>();
		dbSettori = new DbSettori(this);

		settoreAdapter = new SettoreAdapter(this,
				android.R.layout.simple_spinner_item, settori);
		settoreAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinnerSettore = (Spinner) findViewById(R.id.spinner01);
		spinnerSettore.setAdapter(settoreAdapter);
		spinnerSettore.setOnItemSelectedListener(this);

		DotazioneBeneClienteSito dot = (DotazioneBeneClienteSito) extras
				.getSerializable("dotazione");

		// A dotazione passed in the intent opens the action menu at once. The id -2 tells
		// onCreateDialog that the item is already chosen.
		if (dot != null) {
			selezionata = dot;
			showDialog(-2);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume and whenever the sector spinner changes. With a sector chosen, only
		// its items are listed; otherwise all items of the site are listed. Nothing is reloaded
		// when the visit has no site.
		if (((VistaActivity) getParent()).getVisita().getSito() != null) {
			lista.clear();
			if (((VistaActivity) getParent()).getSettoreIdSel() != null) {
				lista.addAll(dbdot.selectBySettoreId(((VistaActivity) getParent())
						.getSettoreIdSel()));
			} else {
				lista.addAll(dbdot.selectBySitoId(((VistaActivity) getParent())
					.getVisita().getSito().getId()));
			}
			attrezzaturaAdapter.notifyDataSetChanged();

			settori.clear();
			settori.addAll(dbSettori.selectBySitoId(((VistaActivity) getParent())
					.getVisita().getSito().getId()));
			settoreAdapter.notifyDataSetChanged();
		}
	}

	private static final int CONTEXT_MENU_ID = 1;
	private AttrezzaturaAdapter attrezzaturaAdapter;
	private LinkedList<DotazioneBeneClienteSito> lista;
	private VistaActivity parent;
	private DotazioneBeneClienteSito selezionata = null;
	private SettoreAdapter settoreAdapter;
	private LinkedList<Settore> settori;

	/*
	 * @see
	 * android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android
	 * .widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// the dialog is built for the row's item; a cached one would keep the last row's item
		removeDialog(position);
		showDialog(position);
		return true;
	}

	/*
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		// For any id but -2, the id is the long-pressed row position, and the item at that
		// position becomes the selection.
		if (id != -2) {
			selezionata = attrezzaturaAdapter.getItem(id);
		}
		IconContextMenu menu = new IconContextMenu(this, id);
		List<Azione> azioni = dbAzioni
				.selectByAttrezzatura(selezionata.getAttrezzaturaId());
		Resources res = getResources();
		for (Azione az : azioni) {
			// Each action's id becomes the menu item id as an int, so action ids must fit in an
			// int for onClick to find the same action again.
			menu.addItem(res, az.getTipo_azione().getValue() + "",
					R.drawable.occhio, az.getId().intValue());
		}

		menu.setOnClickListener(this);
		return menu.createMenu(getResources().getString(R.string.azione));
	}

	/*
	 * @see
	 * android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (selezionata != null) {
			outState.putSerializable("selezionata", selezionata);
		}
	}

	/*
	 * @see
	 * it.codebase.byron.mobile.IconContextMenu.IconContextMenuOnClickListener
	 * #onClick(int)
	 */
	@Override
	public void onClick(int menuId) {
		// The Manutenzione is added only in the else branch. It is appended to the visit's list in
		// memory, and nothing is written to the database here.
		Azione az = null;
		Manutenzione m = new Manutenzione();
		if (menuId == -1) {
			try {
				Intent intent = new Intent(this, QrScanner.class);
				startActivityForResult(intent, 0);
			} catch (Exception e) {
				getResources().getString(R.string.barcode_scanner);
			}
		} else {
			az = dbAzioni.selectById((long) menuId);

			m.setDotazioneBeneClienteSito(selezionata);
			m.setAzione(az);
			((VistaActivity) getParent()).getVisita().getManutenzioni().add(m);
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// A sector with id -1 clears the filter, so onResume lists the whole site. Any other id
		// limits the list to that sector.
		Long settoreId = ((Settore) parent.getItemAtPosition(pos)).getId();

		((VistaActivity)getParent()).setSettoreIdSel(settoreId);
		if (settoreId.longValue() == -1) {
			((VistaActivity)getParent()).setSettoreIdSel(null);
		}
		onResume();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		((VistaActivity)getParent()).setSettoreIdSel(null);
		onResume();
	}
	/**
	 * Request code 0 is the scanner started from onClick. The scanned text is normalised by
	 * BarcodeUtils and saved on the selected item, while the format is only logged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				if (intent == null) {
					return;
				}
				String barcode = intent.getStringExtra("SCAN_RESULT");
				barcode = BarcodeUtils.parserizzaBarcode(barcode);
				String formato = intent.getStringExtra("SCAN_RESULT_FORMAT");
				dbdot.updateBarcode(selezionata.getId(), barcode);
				Log.d("barcode", barcode + "\n" + formato);
			}
		}
	}

}
