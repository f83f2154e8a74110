/*
 * Lists the customers stored on the device and lets the user act on one of them. The list drops
 * customers with a blank company name, and typing three or more characters replaces it with a
 * merged database search. Tapping a row stores the customer, its first site and its row id in
 * `cl`, `sitoSel` and `idsel`. The context menu and the "yes" button of the new-visit dialog read
 * those fields, so a row must be tapped first. Barcodes from the scanner or from NFC text records
 * are looked up as equipment and open that site's visit screen. Adding a customer sends an HTTP
 * GET on a worker thread and reports back through `handler`.
 */
package it.codebase.byron.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.database.OpenHelper;
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.CustomMenuEntry;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.util.Barcode;
import it.codebase.byron.mobile.util.BarcodeUtils;
import it.codebase.byron.mobile.util.CustomMenuAdapter;
import it.codebase.byron.mobile.util.ListActivityMtt;
import it.codebase.byron.mobile.util.PermessiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Serves as listener for two things: the icon context menu, through `onClick(int)`, and the "yes"
 * button of the new-visit dialog, through `onClick(DialogInterface, int)`.
 */
public class ListaClienti extends ListActivityMtt implements IconContextMenu.IconContextMenuOnClickListener,
		DialogInterface.OnClickListener {

	/**
	 * Request code for sub-screens whose result `onActivityResult` receives but ignores.
	 */
	private static final int ACTIVITY_AGGIORNA = 1;
	
	/**
	 * Request code whose result reopens the database handles and re-checks the language. The
	 * dialer launch in `call`, the relaunch in `handler` and `home` also pass 0, so their results
	 * take the same branch.
	 */
	static final int ACTIVITY_CONFIGURA = 0;

	private static final int ACTIVITY_LISTACLIENTI = 2;

	private static final int ACTIVITY_BARCODE = 3;

	/**
	 * Request code; it shares the value 5 with `CONFIGURA`, but that one is a menu id, matched in
	 * a different switch.
	 */
	private static final int ACTIVITY_TRASMETTI = 5;

	/**
	 * Options-menu ids below are matched in both `onMenuItemSelected` overloads; context-menu ids
	 * are matched in `onClick(int)`, so equal values across the two groups do not clash.
	 */
	static final int CONFIGURA = 5;

	private static final int EXIT = 4;

	private static final int AGGIORNA = 6;

	private static final int BARCODE = 7;

	/**
	 * Context-menu id; `CHIAMA`, `NUOVA_VISITA`, `ELENCO_VISITA` and `ESPLORASITI` are registered
	 * on `iconContextMenu` in `onCreate`.
	 */
	private static final int CHIAMA = 2;

	private static final int NUOVA_VISITA = 1;

	private static final int ELENCO_VISITA = 4;

	private static final int TRASMETTI = 8;

	private static final int ESPLORASITI = 9;
	
	private static final int CREACLIENTE = 10;
	
	/**
	 * Used both as the `IconContextMenu` id and as the managed-dialog id that `onCreateDialog`
	 * answers to.
	 */
	private static final int CONTEXT_MENU_ID = 1;
	/**
	 * TAG used to debug Android logs
	 */
	private static final String TAG = "login";

	public static final int BLUETOOTH_REQUEST = 5;
		
	/**
	 * First site of the tapped customer. It is left unchanged when that customer has no sites, and
	 * it is read only on paths where `cl` has at least one site.
	 */
	Sito sitoSel;	

	/**
	 * Request code whose result repeats the site-or-visit choice made by the new-visit "yes"
	 * button.
	 */
	private static final int MY_DATA_CHECK_CODE = 4;

	private ClientiSitiSimpleAdapter adapter;
	private DBClienti db;
	private IconContextMenu iconContextMenu = null;
	private Long idsel;
	/**
	 * The three database helpers are replaced after configuration returns.
	 */
	private DbVisite dbVisite;
	private DbSiti dbSiti;
	private ClienteFornitore cl;
	private Boolean forTrackGps = false;
	/**
	 * The managed dialog built by `onCreateDialog`. `showDialog` creates it once per id and then
	 * reuses it, so later taps only change its title.
	 */
	private Dialog dialog;
	private static final String KEY_TRACK = "KEY_TRACK";
	private SharedPreferences pref;
	/**
	 * Written by the worker thread in `aggiungi`: "https" when the port is 443, otherwise "http".
	 */
	private String prot = "http";

	/**
	 * Handles a row tap. It records the customer, its first site and the row id, retitles the
	 * cached dialog, then shows it.
	 */
	private AdapterView.OnItemClickListener itemClickHandler = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			cl = (ClienteFornitore) parent.getItemAtPosition(position);
			if(cl.getSiti().size() > 0) {
				sitoSel = cl.getSiti().iterator().next();
			}
			idsel = id;

			// On the first tap `dialog` is still null, so `setTitle` throws and is swallowed; that
			// first title comes from `onCreateDialog`, which reads `cl`.
			try {
				String nome = cl.getRagione_sociale() != null ? cl
						.getRagione_sociale() : "Nessuna Ragione Sociale";
				dialog.setTitle(nome);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				});
			} catch (Exception e) {
			}
			// Creates the menu dialog through `onCreateDialog` on the first call and reuses it
			// afterwards.
			showDialog(CONTEXT_MENU_ID);
		}
	};

	EditText testoricerca;
	/**
	 * Wait dialog created by `buildAlertAttenderePrego`; `handler` dismisses it, so a message must
	 * only be sent after it exists.
	 */
	android.app.AlertDialog alert = null;
	/**
	 * Created on the main thread, so the worker in `aggiungi` can post results here. A positive
	 * `what` closes this screen and starts a fresh one, so the list is reloaded with the new
	 * customer. `what == -1` shows the error dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			alert.dismiss();
			if (what > 0) {
				Intent loginIntent = new Intent(ListaClienti.this,
						ListaClienti.class);
				startActivityForResult(loginIntent, 0);
				finish();
			} else if (what == -1) {
				errore();
			}
		}
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The database name comes from the lower-cased stored username. It is set before any
		// database helper below is constructed.
		pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);		
		OpenHelper.setDatabeseName(pref.getString("username", "").toLowerCase());			
		setTitle(getResources().getString(R.string.sel_cliente));

		dbVisite = new DbVisite(this);
		Resources res = getResources();
		// Menu entries appear in the order added: new visit, sites, visit list, call.
		iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
		iconContextMenu.addItem(res, getResources().getString(
				R.string.nuova_visita), R.drawable.occhio64, NUOVA_VISITA);
		iconContextMenu.addItem(res, getResources().getString(
				R.string.siticantieri), R.drawable.gestionevisita, ESPLORASITI);
		iconContextMenu.addItem(res, "  "
				+ getResources().getString(R.string.elenco_visite),
				R.drawable.largetiles, ELENCO_VISITA);
		iconContextMenu.addItem(res,
				getResources().getString(R.string.chiama), R.drawable.call,
				CHIAMA);
		iconContextMenu.setOnClickListener(this);
		
		

		try {
			setContentView(R.layout.clienti_list);
			// The whole list setup sits in one try: any failure is only printed, and the screen
			// stays without a list.
			ListView lv = getListView();
			lv.setOnItemClickListener(itemClickHandler);
			
			lv.setScrollbarFadingEnabled(false);
			lv.setScrollBarStyle(1);
			
			addListenerOnButton();
			db = new DBClienti(this);
			dbSiti = new DbSiti(this);
			// The unfiltered base list, captured by the search watcher to restore the view when
			// the search box is emptied.
			final LinkedList<ClienteFornitore> clientiFiltrato = new LinkedList<ClienteFornitore>();
			final LinkedList<ClienteFornitore> clienti = db.selectAll();
			for (ClienteFornitore cli : clienti) {
				Log.e("RESMTT", cli.getId() + " ");
				Log.e("RESMTT", cli.getRagione_sociale() + " ");
				// Keeps only customers with a non-null, non-empty company name; search results
				// below skip this filter.
				if (cli.getRagione_sociale() != null&& !cli.getRagione_sociale().equals("")) {
					clientiFiltrato.add(cli);
				}
			}
			
			testoricerca = (EditText) findViewById(R.id.testoricerca);
			testoricerca.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Empty text restores the base list. One or two characters leave the current
					// list unchanged, so "ab" shows whatever was last displayed and "abc" queries
					// the database.
					if (s.toString().equals("")
							|| s.toString().length() == 0) {
						refreshList(clientiFiltrato);
					} else if (s.toString().length() >= 3) {
						

						// Merges the matches on company name or city with the matches on site
						// description. Duplicates collapse only as far as `ClienteFornitore`
						// equality detects them, and `HashSet` gives no fixed order.
						Set<ClienteFornitore> set = new HashSet<ClienteFornitore>();

						set.addAll(new DBClienti(ListaClienti.this)
								.containsdByRagioneSocialeCitta(s.toString()));
						set.addAll(new DBClienti(ListaClienti.this)
								.sitiContainsdByDescrizione(s.toString()));

						LinkedList<ClienteFornitore> collect = new LinkedList<ClienteFornitore>(
								set);

						

						refreshList(collect);
					}

				}
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}			

			});

			getListView().setFastScrollEnabled(true);
			// The initial adapter shows the filtered base list.
			setListAdapter(new ClientiAdapter(this, R.layout.clienti_row, clientiFiltrato));
			
			registerForContextMenu(getListView());

		} catch (Exception e) {
			e.printStackTrace();
		}
		

		// Creates the private `ByronTMP` directory under internal storage; `mkdirs` does nothing
		// when it already exists.
		File dir = getApplicationContext().getFilesDir();
		File mydir = new File(dir, "ByronTMP");
		mydir.mkdirs();

		TextView titolo =(TextView)findViewById(R.id.textView1);
		ImageButton txt = (ImageButton) findViewById(R.id.imageMenuRosko);
		// Both the menu image and the title open the options menu, which is rebuilt as a custom
		// dialog in `onCreateOptionsMenu`.
		txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openOptionsMenu();
				
			}
		});
		titolo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openOptionsMenu();
				
			}
		});

	}
	
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Swaps in a new adapter on each search instead of changing the existing one.
	 */
	private void refreshList(LinkedList<ClienteFornitore> collect) {
		setListAdapter(new ClientiAdapter(this, R.layout.clienti_row, collect));
	}

	/**
	 * Opens the dialer prefilled with the number; `ACTION_DIAL` does not place the call. A null or
	 * empty number shows the prepared "no number" alert instead. If no dialer exists, the
	 * `ActivityNotFoundException` is swallowed.
	 */
	private void call(String numero) {

		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					getResources().getString(R.string.nessunnumero))
					.setCancelable(false).setIcon(R.drawable.android).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {

						}
					});

			final AlertDialog alert = builder.create();

			// `"".equals` is null-safe, so the empty check cannot throw before the null check.
			if (!"".equals(numero) && numero != null) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + numero));
				startActivityForResult(callIntent, 0);
			} else {
				alert.show();
			}

		} catch (ActivityNotFoundException e) {
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The title is fixed here from `cl` at first creation; any exception falls back to the
		// bare label.
		if (id == CONTEXT_MENU_ID) {
			String cliente = getResources().getString(
					R.string.cliente);
			try {
				dialog = iconContextMenu.createMenu(cliente + " "
						+ (cl != null ? cl.getRagione_sociale()
						: ""));
			} catch (Exception e) {
				dialog = iconContextMenu.createMenu(cliente + " ");
			}
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	// handles the entries of the customer context menu
	public void onClick(int menuId) {
		Dialog dd = null;
		switch (menuId) {

		case NUOVA_VISITA:
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
					.create();
			alertDialog.setTitle(getResources()
					.getString(R.string.crea_visita));

			// Unless `disattivaAvvisi` is set, any visit still open triggers a warning. It names
			// the first open visit's customer and site, and the plural text takes the count, e.g.
			// 3. Otherwise the dialog just asks to create the visit.
			final LinkedList<Visita> listaVisNnChiuse = dbVisite
					.selectNonChiuse();

			if (pref.getBoolean("disattivaAvvisi", false) == false&&listaVisNnChiuse.size() > 0) {
				String messaggio = listaVisNnChiuse.size() == 1 ? getResources()
						.getString(R.string.alert_visita_nn_chiusa)
						+ "\n"
						: getResources().getString(
								R.string.alert_visita_nn_chiusa1,
								listaVisNnChiuse.size()) + "\n";
				messaggio += getResources().getString(R.string.cliente)
						+ " "
						+ listaVisNnChiuse.get(0).getClienteFornitore()
								.getRagione_sociale()
						+ " "
						+ getResources().getString(R.string.sito) + " "
						+ listaVisNnChiuse.get(0).getSito()
								.getDescrizione() + "\n";
				messaggio += getResources().getString(
						R.string.alert_visita_nn_chiusa2);
				alertDialog.setMessage(messaggio);
			} else {				
				alertDialog.setMessage(getResources().getString(
						R.string.crea_nuova_visita));
			}

			// The positive button uses this activity as its listener, so the choice continues in
			// `onClick(DialogInterface, int)`.
			alertDialog.setButton(AlertDialog.BUTTON1,
					getResources().getString(R.string.si), this);
			alertDialog.setButton(AlertDialog.BUTTON2,
					getResources().getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

						}
					});
			alertDialog.show();
			break;

		case CHIAMA:

			// Reloads the customer by id and reads its phone fields from that row.
			ClienteFornitore clSel = db.selectById(cl.getId());
			// Collects non-blank numbers in the order landline, landline 2, mobile, mobile 2. If
			// only landline 2 and mobile are filled, the chooser lists those two in that order.
			List<String> li = new ArrayList<String>();
			if (clSel.getTelefono() != null
					&& !clSel.getTelefono().trim().equals("")) {
				li.add(clSel.getTelefono());
			}
			if (clSel.getTelefono2() != null
					&& !clSel.getTelefono2().trim().equals("")) {
				li.add(clSel.getTelefono2());
			}
			if (clSel.getCellulare() != null
					&& !clSel.getCellulare().trim().equals("")) {
				li.add(clSel.getCellulare());
			}
			if (clSel.getCellulare2() != null
					&& !clSel.getCellulare2().trim().equals("")) {
				li.add(clSel.getCellulare2());
			}
			// One number dials at once, several open a chooser, and none shows a dialog titled
			// with the no-number text.
			if (li.size() == 1) {
				call(li.get(0));
			} else if (li.size() > 1) {
				final String[] items = li.toArray(new String[li.size()]);
				final ArrayAdapter itemsAdapter = new ArrayAdapter(this,
						android.R.layout.simple_list_item_1, items);

				dd = new Dialog(ListaClienti.this);
				dd.setContentView(R.layout.dialog_custom);
				dd
						.setTitle(getResources().getString(
								R.string.scegli_numero));
				ListView lvDialog = (ListView) dd.findViewById(R.id.List);
				lvDialog.setAdapter(itemsAdapter);

				lvDialog
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(
									AdapterView<?> parentView, View childView,
									int position, long id) {
								
								call((String) itemsAdapter.getItem(position));
							}
						});

				dd.show();
			} else {
				dd = new Dialog(ListaClienti.this);
				dd.setContentView(R.layout.dialog_custom);
				dd.setTitle(getResources().getString(R.string.nessunnumero));
				dd.show();

			}
			break;

		case ESPLORASITI:
			// The `esplora` extra opens site selection in browse mode for this customer id.
			Intent loginIntent = new Intent(ListaClienti.this, SelezionaSitoPre.class);
			loginIntent.putExtra("clienteId", idsel);
			loginIntent.putExtra("esplora", "si");
			startActivityForResult(loginIntent, ACTIVITY_AGGIORNA);
			break;
		case ELENCO_VISITA:
			Intent lvloginIntent = new Intent(ListaClienti.this,
					ListaVisiteActivity.class);
			lvloginIntent.putExtra("idCliente", idsel);
			startActivityForResult(lvloginIntent, ACTIVITY_AGGIORNA);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent();
		if (cl.getSiti().size() == 0) {
			i = new Intent(ListaClienti.this, SelezionaSitoPre.class);
			i.putExtra("clienteId", idsel);
			
			startActivityForResult(i, ACTIVITY_AGGIORNA);
		} else {
			if(!PermessiUtil.permessiPosizioneConcessi(this)){
				return;
			}
			i = new Intent(ListaClienti.this, VistaActivity.class);
			i.putExtra("selezionato", idsel);
			i.putExtra("sitoId", sitoSel.getId());
			startActivityForResult(i, ACTIVITY_AGGIORNA);
		}
	}

	// ----------------------------------------------------

	// menu methods

	// -----------------------------------------------------

	// colours the menu item title white
	private void aggiustaMenuItem(MenuItem item) {
		SpannableString titolo = new SpannableString(item.getTitle());
		titolo.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, titolo.length(), 0);
		item.setTitle(titolo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		View mView = creaDialog(R.layout.menu_custom_mtt);
		final List<CustomMenuEntry> listaMenu = new ArrayList<CustomMenuEntry>();
		listaMenu.add(new CustomMenuEntry(BARCODE, getResources().getString(R.string.barcode),
				R.drawable.barcode,null,null));
		listaMenu.add(new CustomMenuEntry(CREACLIENTE, getResources().getString(R.string.aggiungi),null,null,
				null));		
		listaMenu.add(new CustomMenuEntry(EXIT, getResources().getString(R.string.esci),
				R.drawable.exit,null,null));		

		CustomMenuAdapter adapter = new CustomMenuAdapter(this, R.layout.menu_custom_mtt, listaMenu);


		getLayoutInflater();
		ListView list = (ListView)mView.findViewById(R.id.menu_custom_list_view);
		list.setAdapter(adapter);		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The click position indexes `listaMenu` directly because the adapter was built
				// from that same list.
				onMenuItemSelected(listaMenu.get(position));				
				getAlertDialogMenu().dismiss();
			}
		});

		setAlertDialogMenu(getMenuDialogBuilder().create());		
		return true;
	}

	public void onMenuItemSelected(CustomMenuEntry menuItem) {
		switch (menuItem.getIdVoce().intValue()) {			
		case EXIT:
			esci();
			break;
		case CONFIGURA:
			configura();
			break;
		case AGGIORNA:
			aggiorna();
			break;
		case BARCODE:
			barcode();
			break;
		case TRASMETTI:
			trasmetti();
			break;
		case CREACLIENTE:
			aggiungi();
			break;
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {			
		case EXIT:
			esci();
			return true;
		case CONFIGURA:
			configura();
			return true;
		case AGGIORNA:
			aggiorna();
			return true;
		case BARCODE:
			barcode();
			break;
		case TRASMETTI:
			trasmetti();
			return true;
		case CREACLIENTE:
			aggiungi();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void esci() {
		// Clears the stored password with a synchronous commit before opening login, then finishes
		// so this screen is not left underneath.
		SharedPreferences.Editor editor = pref.edit(); 
		editor.putString("password", null);
		editor.commit(); 
		Intent loginIntent = new Intent(ListaClienti.this,
				LoginActivity.class);
		startActivity(loginIntent);
		finish();
	}

	/**
	 * Counts visits from `selectDaTrasmettere(true)` whose `trasmesso` is still null. Any such
	 * visit blocks the update with a notice; e.g. 2 picks the plural text formatted with 2. With
	 * none, `UpdateActivity` starts in download mode (`trasmetti` false).
	 */
	private void aggiorna() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getResources().getString(
				R.string.trasmetti_visita));

		LinkedList<Visita> lista = dbVisite.selectDaTrasmettere(true);
		int cont = 0;
		for (Visita v : lista) {
			if (v.getTrasmesso() != null) {
				continue;
			}
			cont++;
		}

		if (cont > 0) {
			String messaggio = cont == 1 ? getResources().getString(
					R.string.alert_visita_nn_trasmessa)
					+ "\n"
					: getResources().getString(
							R.string.alert_visita_nn_trasmessa1, cont)
							+ "\n";
			messaggio += getResources().getString(
					R.string.alert_visita_nn_trasmessa2);
			alertDialog.setMessage(messaggio);
			alertDialog.setButton(AlertDialog.BUTTON1, "OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			alertDialog.show();

		} else {
			Intent loginIntent = new Intent(ListaClienti.this,
					UpdateActivity.class);
			loginIntent.putExtra("trasmetti", false);
			startActivityForResult(loginIntent, ACTIVITY_AGGIORNA);
		}
	}

	/**
	 * Closes every open visit, clears its transmitted marker, saves it, then starts
	 * `UpdateActivity` with `trasmetti` true. When warnings are on and visits are open, the user
	 * must confirm first. Otherwise it proceeds at once, with an empty loop if nothing is open.
	 */
	private void trasmetti() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getResources().getString(
				R.string.trasmetti_visita));

		final LinkedList<Visita> listaVisNnChiuse = dbVisite
				.selectNonChiuse();

		if (pref.getBoolean("disattivaAvvisi", false) == false&&listaVisNnChiuse.size() > 0) {
			String messaggio = listaVisNnChiuse.size() == 1 ? getResources()
					.getString(R.string.alert_visita_nn_chiusa)
					+ "\n"
					: getResources().getString(
							R.string.alert_visita_nn_chiusa1,
							listaVisNnChiuse.size()) + "\n";
			messaggio += getResources().getString(R.string.cliente)
					+ " "
					+ listaVisNnChiuse.get(0).getClienteFornitore()
							.getRagione_sociale()
					+ " "
					+ getResources().getString(R.string.sito)
					+ " "
					+ listaVisNnChiuse.get(0).getSito()
							.getDescrizione() + "\n";
			messaggio += getResources().getString(
					R.string.alert_visita_nn_chiusa3);
			alertDialog.setMessage(messaggio);

			alertDialog.setButton(AlertDialog.BUTTON1,
					getResources().getString(R.string.si),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Re-reads open visits at click time, so the set closed is the one
							// current when "yes" is pressed.
							List<Visita> visite = dbVisite.selectNonChiuse();

							for (Visita v : visite) {
								v.chiudiVisitaManutenzione();
								v.setTrasmesso(null);

								dbVisite.insert(v);
							}

							Intent loginIntent = new Intent(ListaClienti.this,
									UpdateActivity.class);
							loginIntent.putExtra("trasmetti", true);
							startActivityForResult(loginIntent, ACTIVITY_TRASMETTI);
						}
					});
			alertDialog.setButton(AlertDialog.BUTTON2,
					getResources().getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			alertDialog.show();
		} else {
			for (Visita v : listaVisNnChiuse) {
				v.chiudiVisitaManutenzione();
				v.setTrasmesso(null);

				dbVisite.insert(v);
			}
			Intent loginIntent = new Intent(ListaClienti.this,
					UpdateActivity.class);
			loginIntent.putExtra("trasmetti", true);
			startActivityForResult(loginIntent, ACTIVITY_TRASMETTI);
		}
	}

	private void configura() {
		Intent loginIntent = new Intent(ListaClienti.this,
				ConfiguraActivity.class);
		startActivityForResult(loginIntent, ACTIVITY_CONFIGURA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTIVITY_CONFIGURA) {
			// A restore in ConfiguraActivity closes the shared database, so the handles are taken again.
			db = new DBClienti(this);
			dbSiti = new DbSiti(this);
			dbVisite = new DbVisite(this);
			// May restart this activity when the stored language differs.
			changeLanguage();
		} else if (requestCode == 1012) {
			// Closes any child activity still running under request code 1012.
			finishActivity(1012);
		} else if (requestCode == ACTIVITY_AGGIORNA
				|| requestCode == ACTIVITY_TRASMETTI) {
		} else if (requestCode == MY_DATA_CHECK_CODE) {

			// Same branching as the new-visit "yes" button; it depends on `cl`, `sitoSel` and
			// `idsel` from the last tap.
			if (cl.getSiti().size() == 0) {
				Intent i = new Intent(ListaClienti.this, SelezionaSitoPre.class);
				i.putExtra("clienteId", idsel);
				
				startActivityForResult(i, ACTIVITY_AGGIORNA);
			} else {
				if(!PermessiUtil.permessiPosizioneConcessi(this)){
					return;
				}
				Intent i = new Intent(ListaClienti.this, VistaActivity.class);
				i.putExtra("selezionato", idsel);
				i.putExtra("sitoId", sitoSel.getId());
				startActivityForResult(i, ACTIVITY_AGGIORNA);
			}

		} else if (requestCode == ACTIVITY_BARCODE) {
			// No result Intent from the scanner means no lookup.
			if (data == null) {
				return;
			}
			String contents = data.getStringExtra("SCAN_RESULT");
			String format = data.getStringExtra("SCAN_RESULT_FORMAT");
			// The raw scan text is normalised by `BarcodeUtils` before lookup.
			String barCode = BarcodeUtils.parserizzaBarcode(contents);
			startFromarcode(barCode);
		}
	}

	/**
	 * Re-reads preferences and compares the stored `locale` value with the current locale's
	 * display language. When they differ, it maps the value through `ByronMobile.locale`, sets the
	 * default and the resources configuration, then restarts this activity with its own Intent and
	 * no animation. Any exception is only printed.
	 */
	private void changeLanguage() {
		try{
			pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			Configuration config = getBaseContext().getResources().getConfiguration();
			String lang = pref.getString("locale", null);
			if (lang != null && !"".equals(lang)
					&& !config.locale.getDisplayLanguage().equals(lang)) {			
				Locale locale = new Locale(ByronMobile.locale.get(lang));
				Locale.setDefault(locale);
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());
				Intent loginIntent = getIntent();
				overridePendingTransition(0, 0);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				finish();
				overridePendingTransition(0, 0);
				startActivity(loginIntent);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void startFromarcode(String barCode) {
		// Requires both a stored equipment record for the code and a passing
		// `Barcode.verificaBarCode`. It loads the site and then its customer into a local `cl`, so
		// the field set by row taps is untouched. The visit screen starts without a result
		// request, and only when location permission is reported.
		System.out.println("startFromarcode : " + barCode);

		DbDotazioneBeneClienteSito dbDb = new DbDotazioneBeneClienteSito(this);
		DotazioneBeneClienteSito dot = dbDb.selectByBarCode(barCode);
		if (dot != null && Barcode.verificaBarCode(barCode)) {
			DbSiti dbSiti = new DbSiti(this);
			Sito sito = dbSiti.selectById(dot.getSitoId());
			ClienteFornitore cl = db.selectById(sito.getClienteId());

			if(!PermessiUtil.permessiPosizioneConcessi(this)){
				return;
			}
			Intent lvloginIntent = new Intent(ListaClienti.this,
					VistaActivity.class);
			lvloginIntent.putExtra("selezionato", cl.getId());
			lvloginIntent.putExtra("sito", sito);
			lvloginIntent.putExtra("sitoId", sito.getId());
			lvloginIntent.putExtra("attrezzatura", dot);
			lvloginIntent.putExtra("barcode", barCode);
			startActivity(lvloginIntent);
		} else {
			// Either failed condition, unknown code or failed check, gives the same toast.
			Toast.makeText(this, "Barcode non riconosciuto", Toast.LENGTH_SHORT).show();
		}
	}

	// checksum check on the hexadecimal value of the barcode
	private static boolean verificaBarCode(String barCode) {
		int valore = Integer.parseInt(barCode, 16);
		int decine = valore / 10 % 10;
		int unita = valore % 10;
		return valore / 100 % decine == unita;
	}

	public void onInit(int arg0) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a tag reaches onNewIntent only while this screen holds the NFC foreground dispatch
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
		// Null on devices without NFC, where tags are simply not handled.
		if (nfc != null) {
			// The `PendingIntent` targets this class with `SINGLE_TOP`, so a tag reaches this
			// instance through `onNewIntent`. Null filters and tech lists dispatch every tag here.
			nfc.enableForegroundDispatch(this, PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0), null, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
		if (nfc != null) {
			// Foreground dispatch must be turned off while paused; it is turned back on in
			// `onResume`.
			nfc.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		String tagInfo = readTag(tag);
		if (tagInfo == null) {
			return;
		}
		if (tagInfo.contains("-")) {
			tagInfo = tagInfo.substring(0, tagInfo.indexOf("-"));
			startFromarcode(tagInfo); // Devo prendere solo la prima parte del
										// barcode
		} else {
			startFromarcode(tagInfo);
		}
	}

	/**
	 * Returns the text of the last record in the tag's NDEF message, or null. `Ndef.get` yields
	 * null for tags without NDEF, so the resulting exception is printed and null returned. The
	 * finally block closes a connection left open by a failure after `connect`.
	 */
	public String readTag(Tag tag) {
		String textoLeido = null;
		if (tag == null) {
			return textoLeido;
		}

		Ndef ndef = null;
		try {
			ndef = Ndef.get(tag);
			ndef.connect();

			for (NdefRecord record : ndef.getNdefMessage().getRecords()) {
				textoLeido = estraiTesto(record);
			}
			ndef.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ndef != null && ndef.isConnected()) {
				try {
					ndef.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return textoLeido;
	}

	/**
	 * Decodes an NFC Forum text record. The status byte's top bit selects UTF-16 over UTF-8, its
	 * low six bits give the language-code length, and the text follows the code. With status 2 and
	 * a 5-byte payload, the text is bytes 3 to 4 in UTF-8. A payload exactly one byte longer than
	 * the code gives an empty string.
	 */
	public String estraiTesto(NdefRecord record) {
		byte[] payload = record.getPayload();
		if (payload == null || payload.length == 0) {
			return null;
		}
		try {
			String texto;
			// `0200` is an octal literal, i.e. 0x80, the encoding bit.
			String formatoCodif = ((payload[0] & 0200) == 0) ? "UTF-8"
					: "UTF-16";
			int tamLang = payload[0] & 0x3F;
			// Rejects a stated language length that runs past the payload.
			if (tamLang + 1 > payload.length) {
				return null;
			}
			texto = new String(payload, tamLang + 1, payload.length - tamLang
					- 1, formatoCodif);
			return texto;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Closes this screen and opens `Home`.
	 */
	protected void home() {
		finish();
		Intent i = new Intent(this, Home.class);
		startActivityForResult(i, ACTIVITY_CONFIGURA);
	}

	private void barcode() {
		try {
			// The scanner's result returns to the `ACTIVITY_BARCODE` branch of `onActivityResult`.
			Intent intent = new Intent(this, QrScanner.class);
			startActivityForResult(intent, ACTIVITY_BARCODE);
		} catch (Exception e) {
			getResources().getString(R.string.barcode_scanner);
		}
	}
	
	
	public void addListenerOnButton() {

	}
	/**
	 * Asks for a description, then creates the customer on the server and locally. Trimmed spaces
	 * become hyphens, e.g. "Bar Centrale" becomes "Bar-Centrale". The request runs on a new thread
	 * while the wait dialog shows, and the outcome returns through `handler`.
	 */
	public void aggiungi() {		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getResources().getString(R.string.inserimento) + "  "+getResources().getString(R.string.cliente));
		alert.setMessage(getResources().getString(R.string.descrizione));

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton(R.string.crea,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				final String descr = input.getText().toString().trim().replaceAll(" ", "-");			
				buildAlertAttenderePrego();
				new Thread(new Runnable() {				
					public void run() {					
						SharedPreferences shared = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
						// Server address, port and username come from preferences, with defaults
						// when missing.
						String ip = shared.getString("ip", "server.example") ;
						String porta = shared.getString("porta", "443");
						String username = shared.getString("username", "");
						final Long idBene = -1L;
						HttpURLConnection urlConnection;	
						String response;
						try {
							// Port "443" selects HTTPS; any other port, e.g. "8080", gives plain
							// HTTP on that port.
							if(porta.trim().equals("443")){
								prot = "https";
							} else {
								prot = "http";
							}
							// The id segment is fixed at -1 and the description is URL-encoded
							// into the path.
							URL url = new URL(prot+"://"+ip+":"+porta+"/ByronWeb/seam/resource/rest/bene/"+idBene+"/"+Uri.encode(descr)+"/"+username+"/creaModificaCliente");
							urlConnection = (HttpURLConnection) url.openConnection();
							urlConnection.setRequestMethod("GET");
							InputStream in = urlConnection.getInputStream();
							response = generateString(in);
							// The server's reply is taken as the new customer id. Non-numeric text
							// throws here, and the catch reports failure through `handler`.
							Long clienteId = Long.parseLong(response);
							if(response!=null && !response.equals("")){
								// Stores the server id and the hyphenated description locally; the
								// remaining text fields are empty.
								db.insert(clienteId, "", descr, "", "", "", "", "", "", false, 0l);
								handler.sendEmptyMessage(1);
							} else {
								errore();
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(-1);
							e.printStackTrace();
						}
					}
				}).start();
			}
		});

		alert.setNegativeButton(R.string.annulla,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {				
			}
		});
		alert.show();
	}
	/**
	 * Not cancelable, so only `handler` closes it; kept in `alert` for that.
	 */
	private void buildAlertAttenderePrego(){	
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Trasmissione in corso, attendere").setCancelable(false);						
		alert = builder.create();
		alert.show();						
	}
	private void errore(){
		final AlertDialog.Builder errore = new AlertDialog.Builder(this);
		errore.setMessage("Errore nel salvataggio. Assicurarsi di avere la connessione dati attiva e riprovare.").setCancelable(false).setNegativeButton("ok", new DialogInterface.OnClickListener() {						
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		errore.create().show();
	}
	/**
	 * Concatenates all lines without separators, closes the stream and trims, so a reply of "12"
	 * plus a newline yields "12". A read error closes the stream and is rethrown.
	 */
	public String generateString(InputStream stream) throws IOException {
		InputStreamReader reader = new InputStreamReader(stream);
		BufferedReader readers = new BufferedReader(reader);
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = readers.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			stream.close();
			throw e;
		}
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString().trim();
	}
}
