/*
 * List screen of products or equipment that have technical or safety sheets. onCreate loads
 * products, sorts them and shows them through ProdottiAdapterStSs. The two radio buttons reload
 * from DbProdotti or DbAttrezzature according to which is checked. The search button filters by
 * name, or reloads everything when the field is empty. Every reload or search builds a new adapter
 * and sets it, rather than updating the current one.
 */
package it.codebase.byron.mobile;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbProdotti;
import it.codebase.byron.mobile.entity.Bene;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * Activity con la lista di prodotti e attrezzature con scheda tecnica e scheda di sicurezza.
 *
 */
public class ProdottiList extends ListActivity implements IconContextMenu.IconContextMenuOnClickListener,
DialogInterface.OnClickListener {


	Button cerca;
	
	EditText cercaTesto;
	
	ByronMobile application;

	private ProdottiAdapterStSs prodottoAdapter;
	
	private RadioButton radioProdotti;
	private RadioButton radioAttrezzature;
	private IconContextMenu iconContextMenu = null;
	

	/**
	 * crea e carica la lista da mostrare all'utente.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		getIntent().getExtras();
		// Installs a VM policy with no checks enabled, replacing whichever policy the process had
		// before.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

		 ByronMobile application = (ByronMobile) getApplication();

		setContentView( R.layout.prodotto_list );

		LinkedList<Bene> prodotti = new LinkedList<Bene>();
		
		radioProdotti = (RadioButton) findViewById(R.id.radioProdotti);
		radioAttrezzature = (RadioButton) findViewById(R.id.radioAttrezzature);
		
		radioProdotti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ricaricaListView();
				}
		} );
		
		radioAttrezzature.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ricaricaListView();
				}
		} );
		
		// The first load always reads products, matching the product radio button.
		prodotti.addAll( new DbProdotti(this).selectAllStSs());
 
		
		// Sorts by lowercase description, with id as the tiebreaker. For example, "apple" with id
		// 5 and "Apple" with id 2 compare equal, so id 2 comes first. Descriptions and ids must be
		// non-null.
		Collections.sort(prodotti,new Comparator<Bene>(){
			public int compare(Bene a,Bene b){
				if (a.getDescrizione().toLowerCase().compareTo(b.getDescrizione().toLowerCase())==0) {
					return a.getId().compareTo(b.getId());
				}
				return a.getDescrizione().toLowerCase().compareTo(b.getDescrizione().toLowerCase());
			}
			});
				
		prodottoAdapter = new ProdottiAdapterStSs( this, R.layout.prodotto_row, prodotti);
		setListAdapter( prodottoAdapter );

		registerForContextMenu( getListView() );
		 
		cerca = (Button) findViewById( R.id.cerca );
		
		cercaTesto = (EditText) findViewById( R.id.ricercaSS );
		
		cerca.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				cerca();
			}
		} );
		
		

	}

	/**
	 * Reloads from the source chosen by the radio buttons. It ignores the search text and does not
	 * apply the sort used in onCreate.
	 */
	private void ricaricaListView() {
		LinkedList<Bene> prodotti;
		
		prodotti = new LinkedList<Bene>();
		if(radioProdotti.isChecked()){
			prodotti.addAll( new DbProdotti(this).selectAllStSs());
		}else{
			prodotti.addAll( new DbAttrezzature(this).selectAllStSs());
		}
		
		prodottoAdapter = new ProdottiAdapterStSs( this, R.layout.prodotto_row, prodotti);
		setListAdapter( prodottoAdapter );
		
	}

	/**
	 * Invocato quando l'utente avvia la ricerca
	 */
	protected void cerca() {
	
		LinkedList<Bene> prodotti = new LinkedList<Bene>();
		// Only a truly empty field shows the full list. Text made only of spaces still goes to the
		// name search.
		if(cercaTesto.getText().toString().equals("")){
			if(radioProdotti.isChecked()){
				prodotti.addAll( new DbProdotti(this).selectAllStSs());
			}else{
				prodotti.addAll( new DbAttrezzature(this).selectAllStSs());
			}
		}else{
			if(radioProdotti.isChecked()){
				prodotti.addAll( new DbProdotti(this).selectAllStSsByName(cercaTesto.getText().toString()));
			}else{
				prodotti.addAll( new DbAttrezzature(this).selectAllStSsByName(cercaTesto.getText().toString()));
			}
			
		}
		// The new adapter replaces the old one entirely, so the earlier list is discarded.
		prodottoAdapter = new ProdottiAdapterStSs( this, R.layout.prodotto_row, prodotti);
		setListAdapter( prodottoAdapter );	
		
	}


	

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Quando si è selezionato un elemento.
	 */
	@Override
	protected void onListItemClick( ListView list, View view, int position, long id ) {
		super.onListItemClick( list, view, position, id );
	}


	/**
	 * Empty handler needed by IconContextMenuOnClickListener.
	 */
	public void onClick( final int item ) {
		
	}

	/**
	 * Empty handler needed by DialogInterface.OnClickListener.
	 */
	public void onClick( final DialogInterface dialog, final int which ) {}

	public void onInit(int status) {}
}
