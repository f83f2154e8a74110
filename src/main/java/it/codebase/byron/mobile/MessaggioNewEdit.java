/*
 * Composes a message to a colleague and sends it to the server as a single HTTP GET. The recipient
 * list comes from DBDipendenti. The server address, port and username come from the "MyPrefsFile"
 * preferences. The send runs on a background thread, after a connectivity check. On success the
 * screen returns RESULT_OK and finishes, which MessaggiNew turns into a confirmation toast; on
 * failure the screen stays open and shows a toast.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import it.codebase.byron.mobile.database.DBDipendenti;
import it.codebase.byron.mobile.entity.Dipendente;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class MessaggioNewEdit extends Activity {
	private EditText corpo;
	private EditText oggetto;
	private DBDipendenti dbDipendenti;
	private Button bottoneInvia;
	private Spinner destinatario;
	private SharedPreferences pref;
	private String prot = "http";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messaggi_new_edit);
		initComponents();
		attaccaMetodi();
	}

	private void attaccaMetodi() {
		bottoneInvia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dipendente d = (Dipendente) destinatario.getSelectedItem();
				MessaggioNewEdit.this.inviaMessaggio(d);

			}
		});
	}

	/**
	 * Returns true when an active network exists and is connected or still connecting; with no
	 * active network at all it returns false.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public void inviaMessaggio(final Dipendente dip) {

		if (!isOnline()) {
			Toast toast = Toast.makeText(this, "Connessione assente",
					Toast.LENGTH_LONG);
			toast.show();
		} else {
			// The network call runs off the UI thread, which is why the failure toast is posted
			// back with runOnUiThread.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String ip = pref.getString("ip", "accesso.example");
						String porta = pref.getString("porta", "443");
						String username = pref.getString("username", "")
								.toLowerCase();
						pref.getString("password", "")
								.toLowerCase();

						// Port 443 switches the scheme to https; for any other port, prot keeps
						// its current value, which starts as http.
						if (porta.trim().equals("443")) {
							prot = "https";
						}

						// Subject and body travel as URL path segments encoded with URLEncoder, so
						// a space becomes "+", e.g. "Ferie luglio" becomes "Ferie+luglio". The
						// recipient's id is the last segment.
						URL urlChiamata = new URL(prot + "://" + ip + ":"
								+ porta
								+ "/ByronWeb/seam/resource/rest/androidNew/inviaMessaggio/" + username + "/" + URLEncoder.encode(oggetto.getText().toString()) + "/" + URLEncoder.encode(corpo.getText().toString()) + "/" + dip.getId() );
						System.out.println(urlChiamata.toString());
						HttpURLConnection urlConnection = (HttpURLConnection) urlChiamata
								.openConnection();
						try {
							urlConnection.connect();

							// The response body is read fully and then closed, but its content is
							// not used. An HTTP error status makes getInputStream throw, which
							// lands in the catch below as a failure.
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							InputStream is = urlConnection.getInputStream();
							try {
								IOUtils.copy(is, baos);
							} finally {
								IOUtils.closeQuietly(is);
							}
						} finally {
							urlConnection.disconnect();
						}
                        // Reached only after the connection and the response read finished without
                        // an exception.
                        MessaggioNewEdit.this.setResult(RESULT_OK);
                        MessaggioNewEdit.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
						MessaggioNewEdit.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MessaggioNewEdit.this,
										"Invio non riuscito",
										Toast.LENGTH_LONG).show();
							}
						});
					}

				}
			});
			thread.start();

		}

	}

	private void initComponents() {
		dbDipendenti = new DBDipendenti(this);
		corpo = (EditText) findViewById(R.id.descrizione);
		oggetto = (EditText) findViewById(R.id.oggetto);
		bottoneInvia = (Button) findViewById(R.id.bottoneInvia);
		destinatario = (Spinner) findViewById(R.id.destinatario);
		List<Dipendente> dipendenti = dbDipendenti.selectAll();
		DipendenteSpinnerAdapter a = new DipendenteSpinnerAdapter(this,
				android.R.layout.simple_spinner_item, dipendenti);
		destinatario.setAdapter(a);
		// Must be set before any send, because the background thread reads the address, port and
		// username from it.
		pref = this
				.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

	}
}
