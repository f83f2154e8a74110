/*
 * Lists the stored messages from DbMessaggi through MessaggiAdapter and starts two follow-up
 * screens. Tapping a row opens MessaggiNewDettaglio with that message's id, and either compose
 * button opens MessaggioNewEdit. Both screens are started for a result. Every result rebuilds the
 * adapter from a fresh selectAll, so read flags changed in the detail screen show up on return.
 * Only a result from the compose screen leads to a toast reporting success or failure.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import it.codebase.byron.mobile.database.DbMessaggi;

public class MessaggiNew extends Activity {

	/**
	 * Request codes: 0 is used when starting the detail screen and 100 when starting the compose
	 * screen; onActivityResult tells the two apart by these values.
	 */
	private static final int MESSAGGIO_NEW_DETTAGLIO = 0;
	private static final int MESSAGGIO_NEW_DETTAGLIO_RESULT = 100;
	private Button bottoneNuovoMessaggio;
	private Button bottoneNuovoMessaggio2;
	private ListView listViewMessaggi;
	private DbMessaggi dbMessaggi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messaggi_new);
		initComponents();
		attaccaMetodi();
	}

	private void initComponents() {
		dbMessaggi = new DbMessaggi(this);
		listViewMessaggi = (ListView) findViewById(R.id.listaMessaggi);
		MessaggiAdapter adapter = new MessaggiAdapter(this,
				R.layout.messaggio_row, dbMessaggi.selectAll());
		listViewMessaggi.setAdapter(adapter);
		bottoneNuovoMessaggio = (Button) findViewById(R.id.nuovoMessaggio);
		bottoneNuovoMessaggio2 = (Button) findViewById(R.id.nuovoMessaggio2);
	}

	private void attaccaMetodi() {
		listViewMessaggi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("CLICK", "clicco " + position + " " + id);
				Intent dettaglio = new Intent(MessaggiNew.this, MessaggiNewDettaglio.class);
				// The id comes from MessaggiAdapter.getItemId, which is the message's own id, so
				// the detail screen can use it as the key for its database lookup.
				dettaglio.putExtra("messaggioId", new Long(id).intValue());
				MessaggiNew.this.startActivityForResult(dettaglio, 0);
			}
		});

		bottoneNuovoMessaggio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessaggiNew.this.nuovoMessaggio();
			}
		});
		bottoneNuovoMessaggio2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessaggiNew.this.nuovoMessaggio();
			}
		});

	}

	protected void nuovoMessaggio() {
		Intent edit = new Intent(this,MessaggioNewEdit.class);
		startActivityForResult(edit, MESSAGGIO_NEW_DETTAGLIO_RESULT);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		dbMessaggi.selectAll();
		MessaggiAdapter adapter = new MessaggiAdapter(this,
				R.layout.messaggio_row, dbMessaggi.selectAll());
		listViewMessaggi.setAdapter(adapter);
		// Any compose result other than RESULT_OK, including the user backing out, is reported as
		// a send error.
		if (resultCode == Activity.RESULT_OK && requestCode==MESSAGGIO_NEW_DETTAGLIO_RESULT){
			Toast.makeText(this, "Messaggio Inviato Correttamente", Toast.LENGTH_LONG).show();
		}else if(resultCode != Activity.RESULT_OK && requestCode==MESSAGGIO_NEW_DETTAGLIO_RESULT) {
			Toast.makeText(this, "Errore Invio Messaggio", Toast.LENGTH_LONG).show();			
		}
	}

	public ListView getListViewMessaggi() {
		return listViewMessaggi;
	}

	public void setListViewMessaggi(ListView listViewMessaggi) {
		this.listViewMessaggi = listViewMessaggi;
	}

}
