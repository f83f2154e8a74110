/*
 * Lets the user choose the current vehicle of the company record and enter its starting and ending
 * kilometres. onCreate loads the record from DBAzienda.selectAzienda, fills the two kilometre
 * fields and builds one checkbox per '#'-separated vehicle entry; ticking an entry saves its id at
 * once through updateAutomezzo. A QR scan result arriving in onActivityResult is looked up with
 * DbAutomezzo.selectByQrcode; a match is saved and the checkbox list is rebuilt. salva writes the
 * kilometre values, then either returns RESULT_OK to the caller or opens
 * PresenzeAutomezzoActivity, depending on the "return" extra.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DbAutomezzo;
import it.codebase.byron.mobile.database.DbProofing;
import it.codebase.byron.mobile.entity.Automezzo;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.MisureRatProofing;
import it.codebase.byron.mobile.util.BarcodeUtils;

public class ConfiguraAutomezzoActivity extends Activity {
	
	public static final String PREFS_NAME = "MyPrefsFile";
	Button qrcode;
    private SharedPreferences pref;

	Long visitaIdChiusura;
	private VistaActivity parent;
	TextView desc = null;
	TextView note = null;
	TextView intest = null;
	MisureRatProofing mis;

	DbProofing dbProofing = new DbProofing(this);
	private boolean _return = false;
	private boolean mostraKm = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configura_automezzo);
		try{
			pref = getSharedPreferences(PREFS_NAME, 0);

			DBAzienda dbAzienda2 = new DBAzienda(this);
			Azienda azienda = dbAzienda2.selectAzienda();
			DBAzienda dbAzienda = new DBAzienda(this);
			
			EditText iniziali = (EditText) findViewById(R.id.iniziali);
			EditText finali = (EditText) findViewById(R.id.finali);
			// Failures while filling the kilometre fields are swallowed, so the vehicle list below
			// is still built.
			try{
				iniziali.setText(azienda.getKilometriiniziali());
				finali.setText(azienda.getKilometrifinali());
				
			}catch (Exception e) {
			}
			
			ricaricaListaAutomezzi(azienda, dbAzienda);
			((Button)findViewById(R.id.salva)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					salva();
				}

			});
		}catch (Exception e) {
			e.printStackTrace();
		}
        // The extras are read outside the try, so they apply even when loading the company failed;
        // "mostraKm" defaults to true, and false hides the kilometre table.
        _return = getIntent().getBooleanExtra("return", false);
        mostraKm = getIntent().getBooleanExtra("mostraKm", mostraKm);
        if(!mostraKm) // controllo se e' da mostrare la parte chilometrica o no
        	((TableLayout)findViewById(R.id.TableLayout01)).setVisibility(View.GONE);
        // qrcode
        qrcode=(Button) findViewById(R.id.qrcode);
        qrcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scannaQrCode();
			}
		});
	}
	




	/**
	 * Rebuilds the checkbox list from scratch; removeAllViews makes a second call, as after a
	 * scan, replace the boxes rather than append to them.
	 */
	private void ricaricaListaAutomezzi(Azienda azienda, final DBAzienda dbAzienda) {
		String automezzi=azienda.getAutomezzi();
		// With "12-Furgone#15-Auto" this gives two boxes; an empty string still yields one box
		// with empty text, since split returns a one-element array.
		String[] elencoAutomezzi=automezzi.split("#");
		final LinearLayout listaAutomezzi=(LinearLayout)findViewById(R.id.listaautomezzi);
		listaAutomezzi.removeAllViews();
		for (String string : elencoAutomezzi) {
			
			final CheckBox checkBox= new CheckBox(this);
			checkBox.setText(string);
			checkBox.setTextColor(getResources().getColor(R.color.cinquef));

			// Pre-checks the entry of the company's current vehicle id (the text before "-").
			if(string.startsWith(azienda.getAutomezzoId() + "-")){
				checkBox.setChecked(true);
			}
			checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Unchecks every checked box except those whose text matches the clicked one,
					// so one entry stays ticked and only that entry's id is saved. If the click
					// unticked the box, no id is saved and the other boxes are unticked too.
					for (int i =0; i<listaAutomezzi.getChildCount(); i++) {
						CheckBox c= (CheckBox)listaAutomezzi.getChildAt(i);
						if(c.isChecked()){
							CheckBox cc=(CheckBox)v;
							if(c.getText().equals(cc.getText())){
								c.setChecked(true);		
		                    	// The id is the text before the first "-", so "12-Furgone" saves
		                    	// vehicle 12. An entry without "-" is not saved.
		                    	int trattino = c.getText().toString().indexOf("-");
		                    	if (trattino >= 0)
		                    		dbAzienda.updateAutomezzo(azienda.getId(), Long.parseLong(c.getText().toString().substring(0, trattino)));
								
							}
							else{
								c.setChecked(false);								
							}
						}
					}
					}
			});
			listaAutomezzi.addView(checkBox);	
		}
	
		
	}
	private void scannaQrCode() {
				try {
					startActivityForResult(new Intent(this, QrScanner.class), ACTIVITY_BARCODE);
				}
				catch(Exception e){
					getResources().getString(R.string.barcode_scanner);
				}
			
	}
	
	/**
	 * Request code 100 pairs the QrScanner launch in scannaQrCode with its result in
	 * onActivityResult.
	 */
	final private int ACTIVITY_BARCODE = 100; 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results from any other request, and cancelled scans, are ignored.
		if (resultCode == RESULT_OK && requestCode == ACTIVITY_BARCODE) {
			Log.e("DEBUG", "LEGGO DATA CAAAAAAA"+intent);	

			if (intent == null) {
				return;
			}

			for (String key : intent.getExtras().keySet()) {
				Log.e("DEBUG", key);	
			}

			String barcode = intent.getStringExtra("SCAN_RESULT");
			String formatName = intent.getStringExtra("SCAN_RESULT_FORMAT");
			// The raw SCAN_RESULT text goes through BarcodeUtils.parserizzaBarcode before it is
			// used as the lookup key.
			barcode=BarcodeUtils.parserizzaBarcode(barcode);
			DBAzienda dbAzienda2 = new DBAzienda(this);
			Azienda azienda = dbAzienda2.selectAzienda();
			DbAutomezzo dbAutomezzo= new DbAutomezzo(this);
	    	Automezzo automezzo=dbAutomezzo.selectByQrcode(barcode);
			
			
	    	if(automezzo!=null && automezzo.getId()!=null)
	    	{
	    		// After saving, the company is read again so that the rebuilt list pre-ticks the
	    		// scanned vehicle through the automezzoId prefix test.
	    		dbAzienda2.updateAutomezzo(azienda.getId(), automezzo.getId());
	    		azienda = dbAzienda2.selectAzienda();
	    		ricaricaListaAutomezzi(azienda, dbAzienda2);
	    	}
	    	else{
	    		// An unknown code leaves the saved vehicle and the list unchanged.
	    		Toast.makeText(this, "Qr code non associato", Toast.LENGTH_LONG).show();
	    	}

			 

			Log.d("barcode", barcode + "\n" + formatName);
			
		}
	}
	/**
	 * Saves both kilometre fields as text for the current company; errors are only printed, and
	 * navigation below runs either way.
	 */
	public void salva(){
		        try{
		        	DBAzienda dbAzienda2 = new DBAzienda(this);
	    			Azienda azienda = dbAzienda2.selectAzienda();
	    			
	    			EditText iniziali = (EditText) findViewById(R.id.iniziali);
	    			EditText finali = (EditText) findViewById(R.id.finali);
	    			dbAzienda2.updateKilometriAutomezzo(azienda.getId(),iniziali.getText().toString(),finali.getText().toString());
		        }
		        catch (Exception  e) {
		            e.printStackTrace();
		        }
		        
		if(_return){
			setResult(RESULT_OK);
			finish();
		} else {

			startActivity(new Intent(this, PresenzeAutomezzoActivity.class));
		}
	}
	
}
