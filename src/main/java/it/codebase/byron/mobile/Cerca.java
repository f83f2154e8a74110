/*
 * Lets the user pick a product, equipment or service description from a searchable list and
 * returns the chosen text to the calling activity. The int extra under tipoRicerca selects the
 * mode. Every list update ends in refreshList(String[]), which sorts the strings and rebinds the
 * ListView. Typing three or more characters runs a name search for that mode. Shorter text goes
 * through cerca(), which filters by the two spinners in product mode and otherwise reloads the
 * full list. Tapping a row puts its text in the result and finishes.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbProdotti;
import it.codebase.byron.mobile.database.DbServizi;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.Prodotto;
import it.codebase.byron.mobile.entity.Servizio;
import it.codebase.byron.mobile.entity.enumer.CategoriaAttrezzatura;
import it.codebase.byron.mobile.entity.enumer.TipoProdotto;
import it.codebase.byron.mobile.util.ActivityMtt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class Cerca extends ActivityMtt {

	/**
	 * Key of the int extra that selects one of the four modes below. With no extras the mode stays
	 * -1, which refreshList() handles in its default case by binding nothing, so the list stays
	 * empty.
	 */
	public static final String tipoRicerca = "tipoRicerca";
	public static final int PRODOTTI = 0;
	public static final int ATTREZZATURE = 1;
	public static final int SERVIZI = 2;
	public static final int BENE = 3;

	private EditText testoricerca;
	private ListView listaRicerca;
	private Spinner tipoProdotto;
	private TipoProdotto tipoSel;
	private CategoriaAttrezzatura categoriaAttrezzaturaSel;
	private Spinner categoria;
	/**
	 * Set from the optional "prodottoNonVendibile" extra, and stays null when the intent has no
	 * extras. Only a true value makes getProdottiString drop products flagged as not sellable from
	 * mobile.
	 */
	private Boolean prodottoNonVendibile;
	private int TIPO_RICERCA = -1;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cerca);
		initComponents();
	}
	/**
	 * Current product search text, set to null once fewer than three characters remain. cerca()
	 * reads it together with the two spinner selections.
	 */
	String testo = null;
	private void initComponents(){

		Bundle extras = getIntent().getExtras();
		if(extras != null){
			TIPO_RICERCA = extras.getInt(tipoRicerca);
			prodottoNonVendibile = extras.getBoolean("prodottoNonVendibile", false);
		}

		testoricerca = (EditText) findViewById(R.id.testoricerca);
		testoricerca.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// No name search runs below three characters. Example: typing "vit" in
				// ATTREZZATURE mode queries selectByNome("vit"), while deleting back to "vi" calls
				// cerca(), which reloads every item.
				if(s.toString().length()>=3){
					switch (TIPO_RICERCA) {
					case PRODOTTI:
						Log.e("DEBUG", "ENTRO QUA DENTRO" );
						if (!s.toString().isEmpty())
							testo = s.toString();
						else
							testo = null;
						cerca();
						break;
					case ATTREZZATURE:
						DbAttrezzature dba = new DbAttrezzature(Cerca.this);
						LinkedList<Attrezzatura> attrezzature = dba.selectByNome(s.toString());
						refreshList(getAttrezzatureString(attrezzature));
						break;
					case SERVIZI:
						DbServizi dbs = new DbServizi(Cerca.this);
						LinkedList<Servizio> servizi = dbs.selectByNome(s.toString());
						String[] serviziString = getServiziString(servizi);
						refreshList(serviziString);
						break;
					// Merges products and equipment that match the same text into one list.
					// refreshList(String[]) then sorts them together, so the two kinds interleave
					// alphabetically.
					case BENE:
						DbProdotti dbp1 = new DbProdotti(Cerca.this);
						DbAttrezzature dba1 = new DbAttrezzature(Cerca.this);
						List<String> tutto = new ArrayList<String>();
						LinkedList<Prodotto> prodotti = dbp1.selectByNome(s.toString(),null,null);
						tutto.addAll(Arrays.asList(getProdottiString(prodotti)));
						LinkedList<Attrezzatura> attrezzature1 = dba1.selectByNome(s.toString());
						tutto.addAll(Arrays.asList(getAttrezzatureString(attrezzature1)));
						String[] tuttoStringa = (String[]) tutto.toArray(new String[tutto.size()]);
						refreshList(tuttoStringa);
						break;
					}
				} else if(s.toString().length()<3){
					testo=null;
					cerca();
				}
			}
		});


		tipoProdotto = (Spinner) findViewById(R.id.tipoProdotto);
		List<String> tipi = new ArrayList<String>();
		// Index 0 is a placeholder label, which the selection listener maps back to no type
		// filter.
		tipi.add("tipo prodotto");
		TipoProdotto[] valori = TipoProdotto.values();
		for(TipoProdotto t: valori){
			tipi.add(t.toString());
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tipi);
		tipoProdotto.setAdapter(spinnerArrayAdapter);

		categoria = (Spinner) findViewById(R.id.categoria);
		List<String> categorie = new ArrayList<String>();
		categorie.add("categoria");
		CategoriaAttrezzatura[] valoriAtt = CategoriaAttrezzatura.values();
		for(CategoriaAttrezzatura c: valoriAtt){
			categorie.add(c.toString());
		}
		ArrayAdapter<String> spinnerArrayAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categorie);
		categoria.setAdapter(spinnerArrayAdapter2);

		tipoProdotto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String tipo;
				try{	
					tipo = tipoProdotto.getSelectedItem().toString();
					// The label is turned back into the enum with valueOf, so it must equal a
					// constant name. Any exception here is caught and leaves tipoSel null without
					// running cerca().
					if(tipo!=null && !tipo.equals("tipo prodotto"))
						tipoSel = TipoProdotto.valueOf(tipo);
					else
						tipoSel = null;
					cerca();
				}catch(Exception ex){
					ex.printStackTrace();
					tipoSel = null;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		categoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				String categ = categoria.getSelectedItem().toString();
				if(categ!=null && !categ.equals("categoria"))
					categoriaAttrezzaturaSel = CategoriaAttrezzatura.valueOf(categ);
				else
					categoriaAttrezzaturaSel = null;
				// Both spinner listeners go through cerca(), which queries products only in PRODOTTI mode.
				cerca();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		listaRicerca = (ListView) findViewById(R.id.listaRicerca);
		refreshList();
	}

	/**
	 * In PRODOTTI mode this passes the text, which may be null once cleared, and both spinner
	 * selections, null when the placeholder is chosen, to the product query. In any other mode it
	 * reloads the unfiltered list.
	 */
	private void cerca() {
		if (TIPO_RICERCA != PRODOTTI) { refreshList(); return; }
		DbProdotti dbp = new DbProdotti(this);
		LinkedList<Prodotto> lista = dbp.selectByNome(testo,tipoSel,categoriaAttrezzaturaSel);
		refreshList(getProdottiString(lista));
	}

	/**
	 * Loads every record for the current mode with no filter. It runs at start and whenever
	 * cerca() is reached outside product mode.
	 */
	public void refreshList(){

		switch (TIPO_RICERCA) {
		case PRODOTTI:
			DbProdotti dbp = new DbProdotti(this);
			LinkedList<Prodotto> prodotti = dbp.selectAll();
			refreshList(getProdottiString(prodotti));
			break;
		case ATTREZZATURE:
			DbAttrezzature dba = new DbAttrezzature(this);
			LinkedList<Attrezzatura> attrezzature = dba.selectAll();
			refreshList(getAttrezzatureString(attrezzature));
			break;
		case SERVIZI:
			DbServizi dbs = new DbServizi(this);
			LinkedList<Servizio> servizi = dbs.selectAll();
			refreshList(getServiziString(servizi));
			break;
		case BENE:
			DbProdotti dbp1 = new DbProdotti(this);
			LinkedList<Prodotto> prodotti1 = dbp1.selectAll();
			DbAttrezzature dba1 = new DbAttrezzature(this);
			LinkedList<Attrezzatura> attrezzature1 = dba1.selectAll();

			List<String> tutto = new ArrayList<String>();

			tutto.addAll(Arrays.asList(getProdottiString(prodotti1)));
			tutto.addAll(Arrays.asList(getAttrezzatureString(attrezzature1)));

			String[] tuttoStringa = (String[]) tutto.toArray(new String[tutto.size()]);
			refreshList(tuttoStringa);
			break;
		default:
			break;
		}

	}

	private String[] getServiziString(LinkedList<Servizio> servizi) {

		String[] lista = new String[servizi.size()];
		int i = 0;
		for(Servizio s: servizi){
			lista[i++] = s.getDescrizione();
		}
		return lista;
	}

	private String[] getAttrezzatureString(LinkedList<Attrezzatura> lista) {

		List<String> listaNomi = new ArrayList<String>();
		for(Attrezzatura p: lista){
			listaNomi.add(p.getDescrizione());
		}
		String[] array = (String[]) listaNomi.toArray(new String[listaNomi.size()]);
		return array;
	}

	private String[] getProdottiString(LinkedList<Prodotto> lista) {

		List<String> listaNomi = new ArrayList<String>();
		for(Prodotto p: lista){
			Boolean nonPresente = true;
			// Example: with the extra set to true, a product whose getNonvendibiledaMobileInt()
			// returns 1 is skipped, while one returning 0 is listed. With the extra false or
			// absent, every product is listed.
			if(prodottoNonVendibile!=null && prodottoNonVendibile && p.getNonvendibiledaMobileInt()==1){
				nonPresente = false;
			}
			if(nonPresente)
				listaNomi.add(p.getDescrizione());
		}
		String[] array = (String[]) listaNomi.toArray(new String[listaNomi.size()]);
		return array;
	}

	public void refreshList(String[] dati){
		// Sorts the caller's array in place before binding it. The click listener is set again on
		// each call and reads positions from the new adapter.
		Arrays.sort(dati);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.cerca_row, dati);

		listaRicerca.setAdapter(adapter);
		listaRicerca.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ritornaValore(arg2);	
			}
		});
	}

	/**
	 * Reads the tapped row's text from the current adapter, returns it as the "prodotto" extra
	 * with RESULT_OK and closes. The extra holds a description string whatever the mode.
	 */
	private void ritornaValore(int arg2){
		ArrayAdapter<String> adapter1 = (ArrayAdapter<String>) listaRicerca.getAdapter();
		String nome = adapter1.getItem(arg2).toString();
		Intent intent = new Intent();
		intent.putExtra("prodotto", nome);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public Spinner getTipoProdotto() {
		return tipoProdotto;
	}

	public void setTipoProdotto(Spinner tipoProdotto) {
		this.tipoProdotto = tipoProdotto;
	}

	public Spinner getCategoria() {
		return categoria;
	}

	public void setCategoria(Spinner categoria) {
		this.categoria = categoria;
	}

}
