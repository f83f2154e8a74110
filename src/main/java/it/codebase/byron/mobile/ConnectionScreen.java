/*
 * Abstract base screen that holds a visit and a printer address and wires three buttons to print
 * actions that subclasses implement. onCreate restores the Visita from saved state, otherwise
 * loads it by the "idVisita" extra, and fills the address field from shared preferences. discovery
 * starts BluetoothDiscovery; its "result" string replaces the field text and is stored by
 * salvaIndirizzo. The field holds text of the form "address (name)", which getMacAddressFieldText
 * and getNameText split into its two parts.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.devdemo.discovery.BluetoothDiscovery;
import com.zebra.android.printer.ZebraPrinter;

import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.Visita;

/**
 * 
 * Scheme di riferimento per collegarsi alla stampante
 *
 */
public abstract class ConnectionScreen extends Activity {

	/**
	 * The connection and printer fields are not assigned in this class; subclasses fill and use
	 * them.
	 */
	protected ZebraPrinterConnection zebraPrinterConnection;
	protected Visita  visita;
	private TextView macAddress;
	protected Button stampaVisita;
	protected Button stampaVisitaCompleta;
	protected Button stampaDotazioniNNRegoalari;
	protected ZebraPrinter printer;
	private DbVisite dbVisite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		dbVisite = new DbVisite(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connection_screen);
		
		Bundle extras = getIntent().getExtras();
		
		// Saved state takes priority, so a recreated screen keeps its visit without a database
		// read. The extra is used only when it is positive, so with no extras visita stays null.
		if(savedInstanceState!=null)
			visita = (Visita) savedInstanceState.getSerializable("visita");
		 
		long idVisita =extras!=null?extras.getLong("idVisita"):0; 
		 if(visita==null && idVisita>0)
		 {
			 visita=(Visita)dbVisite.selectById(idVisita);
		 }
		
		String stored_address;
		
		// PREFS_NAME here is this class's own constant "OurSavedAddress"; the empty-string default
		// leaves the field blank until an address is saved.
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, 0);

		macAddress = (TextView)findViewById(R.id.macInput);

		stored_address = pref.getString(bluetoothAddressKey, "");
		macAddress.setText(stored_address);

		stampaVisita = (Button) findViewById(R.id.stampaVisita);
		stampaVisita.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stampaVisita();
			}
		});
		
		stampaVisitaCompleta = (Button) findViewById(R.id.stampaVisita2);
		stampaVisitaCompleta.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stampaVisitaCompleta();
			}
		});		
		
		stampaDotazioniNNRegoalari = (Button) findViewById(R.id.stampaNonRegoalari);
		stampaDotazioniNNRegoalari.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stampaDotNonRegoalari();
			}
		});	
	}
	
	
    public abstract void stampaDotNonRegoalari();
    public abstract void stampaVisita();
    public abstract void stampaVisitaCompleta();
	
	
 
	
	
	/**
	 * true enables, focuses and shows the field; false disables it and removes it from the layout
	 * with GONE.
	 */
	private void toggleEditField(EditText editText, boolean set) {
		editText.setEnabled(set);
		editText.setFocusable(set);
		editText.setFocusableInTouchMode(set);
		editText.setVisibility(set ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Returns the text before the first "(", trimmed: "abc (Stampante)" gives "abc". A "(" at
	 * index 0 or no "(" returns the whole text.
	 */
	protected String getMacAddressFieldText() {
		String str = macAddress.getText().toString();
		int i = str.indexOf("(");
		if(i > 0) {
			str = str.substring(0,i).trim();
		}
		return str;
	}
	
	protected String getMacAddressText() {
		return macAddress.getText().toString();
	}
	
	//prende il nome della stamapante dal macAddress
	protected String getNameText() {
		String str = macAddress.getText().toString();
		int i = str.indexOf("(");
		if(i > 0) {
			// Takes the text between "(" and the last character, expecting a closing ")": "abc
			// (Stampante)" gives "Stampante".
			str = str.substring(i + 1, str.length() - 1).trim();
		}
		return str;
	}
	
	public final static String tcpAddressKey = "ZEBRA_DEMO_TCP_ADDRESS";
	public final static String tcpPortKey = "ZEBRA_DEMO_TCP_PORT";
	
	public final static String bluetoothAddressKey = "ZEBRA_DEMO_BLUETOOTH_ADDRESS";
	
    /**
     * Stores the visit so that onCreate can restore it without reloading it by id.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("visita",visita);
    }

	// In order to retain our set Bluetooth address, we'll store the address in shared preferences
	public static final String PREFS_NAME = "OurSavedAddress";

	/**
	 * Request code 5 is the one onActivityResult checks for the discovery result.
	 */
	public void discovery(View view) {
		startActivityForResult(
				new Intent(this, BluetoothDiscovery.class),
				  5);
	}
	
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		System.out.println("requestCode "+requestCode);
		System.out.println("resultCode "+resultCode);

	    // Only an OK discovery result is handled; its "result" extra becomes the field text and is
	    // then persisted.
	    if (requestCode == 5) {
	    	 if (resultCode == RESULT_OK) {
	             String selectedValue = data.getStringExtra("result");
	             macAddress.setText(selectedValue);
	             Log.e("DEBUG", macAddress.getText()+"");
	             salvaIndirizzo();
	         }
	    }

	}
	
	/**
	 * Stores the current field text under bluetoothAddressKey, skipping an empty field, so the
	 * next onCreate shows it again.
	 */
	public void salvaIndirizzo(){
		if(this.getMacAddress().getText()!=null && !getMacAddress().getText().equals("")){
			// We need an Editor object to make preference changes.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(bluetoothAddressKey, this.getMacAddress().getText().toString());

			// Commit the edits!
			editor.commit();
			editor.apply();
		}
	}

	public TextView getMacAddress() {
		return macAddress;
	}
	

	
	

}
