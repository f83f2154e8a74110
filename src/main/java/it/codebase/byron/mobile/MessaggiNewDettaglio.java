/*
 * Shows one message in full, loaded by the id passed in the "messaggioId" extra, and marks it as
 * read in the database as soon as it is shown.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import it.codebase.byron.mobile.database.DbMessaggi;
import it.codebase.byron.mobile.entity.Messaggio;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MessaggiNewDettaglio extends Activity {
	private Messaggio messaggioCorrente;
	private TextView descrizione;
	private TextView mittente;
	private TextView data;
	private TextView oggetto;
	private Button bottoneRispondi;
	private Integer messaggioId;
	private DbMessaggi dbMessaggi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messaggi_new_dettaglio);
		initComponents();
		attaccaMetodi();
	}

	private void initComponents() {
		dbMessaggi = new DbMessaggi(this);
		// The extra is required: when the intent has no extras, getExtras() returns null and this
		// line throws before anything is shown.
		messaggioId = getIntent().getExtras().getInt("messaggioId");
		messaggioCorrente = dbMessaggi.selectById(messaggioId);
		oggetto = (TextView) findViewById(R.id.oggetto);
		descrizione = (TextView) findViewById(R.id.descrizione);
		data = (TextView) findViewById(R.id.data);
		mittente = (TextView) findViewById(R.id.mittente);
		oggetto.setText("Oggetto: " + messaggioCorrente.getOggetto());
		descrizione.setText(messaggioCorrente.getDescrizione());
		// Saving the read flag here is what makes the row switch to normal weight when MessaggiNew
		// reloads its list on return.
		messaggioCorrente.setLetto(true);
		dbMessaggi.update(messaggioCorrente);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(messaggioCorrente.getDataLong());
		Date d = cal.getTime();
		// Uses the same pattern as the list row, so both screens show the date the same way.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String formatDate = sdf.format(d);
		data.setText(formatDate);
		mittente.setText(messaggioCorrente.getDipendenteda());
	}

	private void attaccaMetodi() {

	}

	protected void rispondi() {

	}

}
