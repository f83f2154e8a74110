/*
 * Adds product rows to a sale. The picker lists sellable products plus equipment, sorted by
 * description, and choosing one pre-fills the unit label, price and VAT rate. salva validates the
 * fields, inserts a VenditaProdotto for the sale from the idVendita extra and resets the form, so
 * several rows can be entered before leaving. The search button starts Cerca for a result and
 * selects the first item whose description contains the returned text.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.codebase.byron.mobile.adapters.BeneAdapter;
import it.codebase.byron.mobile.adapters.IvaAdapter;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbIva;
import it.codebase.byron.mobile.database.DbProdotti;
import it.codebase.byron.mobile.database.DbVendita;
import it.codebase.byron.mobile.database.DbVenditaProdotto;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.Bene;
import it.codebase.byron.mobile.entity.Iva;
import it.codebase.byron.mobile.entity.Prodotto;
import it.codebase.byron.mobile.entity.Vendita;
import it.codebase.byron.mobile.entity.VenditaProdotto;
import it.codebase.byron.mobile.util.ActivityMtt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class VenditaProdottoHome extends ActivityMtt {

	/**
	 * Kept as fields so salva and caricaEditSpinner can turn spinner positions back into Bene and
	 * Iva objects.
	 */
	BeneAdapter beneAdapter = null;
	IvaAdapter ivaAdapter = null;
	
	private EditText editQuantita;
	private EditText editPrezzo;
	private Spinner spinnerProdotto;
	private Spinner spinnerAliquota;
	private Button esci;
	private Button scarica;
	private Vendita vendita;
	private TextView textQuantita;
	private ImageButton cercaButton;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendita_prodotto_home);
        initComponents();
        attaccaMetodi();
	}
	
	private void attaccaMetodi() {
		scarica.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ){
				salva();
			}
		});
		esci.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ){
				esci();
			}
		});
		cercaButton.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ){
				cerca();
			}
		});
	}

	private void cerca(){
    	Intent intent = new Intent(this,Cerca.class);
    	intent.putExtra( "tipoRicerca", 0 );
    	intent.putExtra( "prodottoNonVendibile", true );
    	// Request code 1. onActivityResult does not check it, since this is the only request made
    	// here.
    	startActivityForResult(intent, 1);
    }
	
	@Override
	protected void onActivityResult (int intentId, int resultId, Intent result){
		super.onActivityResult(intentId, resultId, result);
		Log.e("DEBUG","ENTRO");
		Log.e("DEBUG",(resultId == Activity.RESULT_OK)+"");
		if( resultId == Activity.RESULT_OK ){
			Bundle b = result.getExtras();
			String prodotto = b.getString("prodotto");
			Log.e("DEBUG","arriva "+prodotto);
			for( int i = 0; i < spinnerProdotto.getAdapter().getCount(); i++ )
				if( ((Bene)spinnerProdotto.getAdapter().getItem(i)).getDescrizione().toLowerCase().contains(prodotto.toLowerCase()) ){
					spinnerProdotto.setSelection(i, true);
					break;
				}
		}
	}
	
	private void esci(){
		finish();
	}
	
	/**
	 * Checks product, then quantity, then price, and stops at the first empty one with a toast.
	 * Quantity and price go through Double.parseDouble, which throws NumberFormatException on text
	 * that is not a number. A rate with id 0 leaves ivaId unset, so VenditaHome adds no VAT for
	 * that row.
	 */
	private void salva(){
		
		Bene bene = beneAdapter.getItem( spinnerProdotto.getSelectedItemPosition() );
		
		if( bene == null || bene.getId() == 0 ){
			Toast.makeText(VenditaProdottoHome.this, "Prodotto Vuoto", Toast.LENGTH_SHORT).show();
			return;
		}else if( editQuantita.getText().toString().equals("") ){
			Toast.makeText(VenditaProdottoHome.this, "Quantita Vuota", Toast.LENGTH_SHORT).show();
			return;
		}else if( editPrezzo.getText().toString().equals("") ){
			Toast.makeText(VenditaProdottoHome.this, "Prezzo Vuoto", Toast.LENGTH_SHORT).show();
			return;
		}else {
			DbVenditaProdotto dbvp = new DbVenditaProdotto(VenditaProdottoHome.this);
			VenditaProdotto vp = new VenditaProdotto();
			
			if( !editQuantita.getText().toString().equals("") )
				vp.setQty( Double.parseDouble(editQuantita.getText().toString()) );
			
			vp.setVenditaId( vendita.getId() );
			vp.setBeneId( bene.getId() );
			
			if( !editPrezzo.getText().toString().equals("") )
				vp.setPrezzo( Double.parseDouble(editPrezzo.getText().toString()) );
			
			Iva iva = ivaAdapter.getItem( spinnerAliquota.getSelectedItemPosition() );
			if( iva != null && iva.getId() != 0l )
				vp.setIvaId( iva.getId() );
			
			dbvp.insert(vp);
			// After the insert the form returns to the first item and reloads its unit, price and
			// rate. The screen stays open for the next row, and VenditaHome reloads the rows when
			// it resumes.
			editQuantita.setText("");
			spinnerProdotto.setSelection(0);
			
			caricaEditSpinner ( (Bene)beneAdapter.getLista().get(0) );
			
			Toast.makeText(VenditaProdottoHome.this, "Scarico Effettuato Correttamente", Toast.LENGTH_SHORT).show();
		}
		
	}
	

	private void initComponents() {
		
		// vendita supplies the sale id for every row inserted by salva.
		if( getIntent().getExtras() != null ){
			Long vendite = getIntent().getExtras().getLong("idVendita");
			DbVendita dbv = new DbVendita(this);
			vendita = dbv.selectById(vendite);
		}
		
		spinnerProdotto = (Spinner) findViewById(R.id.spinnerProdotto);
		spinnerAliquota = (Spinner) findViewById(R.id.spinnerAliquota);
		editQuantita = (EditText) findViewById(R.id.editQuantita);
		esci = (Button) findViewById(R.id.uscita);
		scarica = (Button)findViewById(R.id.scarica);
		textQuantita = (TextView) findViewById(R.id.textQuantita);
		editPrezzo = (EditText) findViewById(R.id.editPrezzo);
		cercaButton = (ImageButton) findViewById(R.id.cercaButton);
		
		DbProdotti dbp = new DbProdotti(this);
		DbAttrezzature dbatt = new DbAttrezzature(this);
		DbIva dbiva = new DbIva(this);
		
		LinkedList<Prodotto> listaProdotti = dbp.selectAll();
		LinkedList<Prodotto> listaProdotti2 = new LinkedList<Prodotto>(); // lista senza prodotti NONVENDIBILIDABMOBILE
		// Products whose non-sellable flag equals 1 are left out. A null flag counts as sellable.
		for( Prodotto p : listaProdotti ){
			if( !( p.getNonvendibiledaMobileInt() != null && p.getNonvendibiledaMobileInt() == 1l ) )
				listaProdotti2.add(p);
		}
		
		LinkedList<Attrezzatura> listaAttrezzature = dbatt.selectAll();
		List<Iva> listaIva = dbiva.selectAll();
		final List<Bene> listaBeni = new ArrayList<Bene>();
		listaBeni.addAll( listaProdotti2 );
		listaBeni.addAll( listaAttrezzature );
		
		beneAdapter = new BeneAdapter(this,android.R.layout.simple_spinner_item,listaBeni);
		beneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerProdotto.setAdapter( beneAdapter );
		
		ivaAdapter = new IvaAdapter(this,android.R.layout.simple_spinner_item,listaIva);
		ivaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The default-rate loop below selects each default it finds in turn, so with several
		// defaults the last one wins.
		spinnerAliquota.setAdapter(ivaAdapter);
		// Seleziono l'aliquota di DEFAULT
		for( int i = 0; i < ivaAdapter.getLista().size(); i++ )
			if( ivaAdapter.getItem(i).getDefault_() )
				spinnerAliquota.setSelection(i);
		
		// Ordino la lista spinnerProdotto
		Collections.sort(listaBeni, new Comparator<Bene>() {
            @Override
            public int compare(final Bene b1, final Bene b2 ) {
                // Compares lower-cased descriptions, so letter case does not affect the order.
                return b1.getDescrizione().toLowerCase().compareTo(b2.getDescrizione().toLowerCase());
            }
        });
		
		// Al cambio di selezione della spinner aggiorno sia quantita sia iva (serve per l'autocompilazione)
		spinnerProdotto.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
	        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
	            // The position is resolved against the sorted listaBeni, so this list's order is
	            // the one selections map to.
	            Bene bene =  listaBeni.get(position);
	            caricaEditSpinner ( bene );
	        }
	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        	// With no product selected, the form falls back to a bare label, an empty price
	        	// and the default rate.
	        	textQuantita.setText("Quantita");
	        	editPrezzo.setText("");
	        	// Seleziono l'aliquota di DEFAULT
	    		for( int i = 0; i < ivaAdapter.getLista().size(); i++ )
	    			if( ivaAdapter.getItem(i).getDefault_() )
	    				spinnerAliquota.setSelection(i);
	        }
		});
		
		// Se c'è un prodotto nella lista imposto l'unità di misura e il prezzo
		if( !listaProdotti2.isEmpty() ){
			// A null unit leaves the label without a unit, as in caricaEditSpinner.
			textQuantita.setText("Quantita "+( listaProdotti2.get(0).getUnita_di_misura() != null ? listaProdotti2.get(0).getUnita_di_misura().toString() : "" ));
			editPrezzo.setText( listaProdotti2.get(0).getPrezzo_di_vendita() == null ? "" : listaProdotti2.get(0).getPrezzo_di_vendita().toString() );
		}
		
	}
	
	private void caricaEditSpinner( Bene bene ) {
		// Equipment always shows the PZ unit. Products show their own unit, or none when it is
		// null.
		String textMetro = bene instanceof Attrezzatura ? "PZ" : ( bene.getUnita_di_misura() != null ? ""+ bene.getUnita_di_misura().toString() : "" );
		textQuantita.setText( "Quantita " + textMetro );
		editPrezzo.setText( bene.getPrezzo_di_vendita() != null ? bene.getPrezzo_di_vendita().toString() : "" );
		// Example: rates with ids 5 (default), 7 and 9, and a product rate of 9. Index 0 is
		// selected as the default, then index 2 matches and the loop stops. When the match comes
		// before the default, the break keeps the product rate. A rate id not in the list leaves
		// the last default selected.
		Long aliquota = null;
		if( bene.getIvaIdMobile() != null && bene.getIvaIdMobile() != 0 )
    		aliquota = bene.getIvaIdMobile();
		// The loop stops at the product's own rate; without one the default rate is selected.
		for( int i = 0; i < ivaAdapter.getLista().size(); i++ )
			if( aliquota != null && ivaAdapter.getItem(i).getId().longValue() == aliquota.longValue() ) {
				spinnerAliquota.setSelection(i);
				break;
			} else if( ivaAdapter.getItem(i).getDefault_() )
				spinnerAliquota.setSelection(i);
	}

	public TextView getTextQuantita() {
		return textQuantita;
	}

	public void setTextQuantita(TextView textQuantita) {
		this.textQuantita = textQuantita;
	}

	public Spinner getSpinnerAliquota() {
		return spinnerAliquota;
	}

	public void setSpinnerAliquota(Spinner spinnerAliquota) {
		this.spinnerAliquota = spinnerAliquota;
	}
	
}
