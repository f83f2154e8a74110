package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.util.UtilsVisita;

import java.io.File;

/**
 * Fourth tab of VistaActivity: the notes of the visit shown by the parent (note for the client,
 * notes for the next intervention, internal notes) and a voice memo. Everything is written on
 * the parent's current Visita and saved with DbVisite.insert.
 */
public class NoteVisita extends Activity {

	private EditText note;
	private EditText noteProssimoIntervento;
	private EditText noteInterne;
	private Button registra;
	private Button ascolta;
	private TextView statoAudio;

	private MediaRecorder recorder = null;
	private File fileAudio = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_visita);

		note = (EditText) findViewById(R.id.noteVisitaCliente);
		noteProssimoIntervento = (EditText) findViewById(R.id.noteVisitaProssimo);
		noteInterne = (EditText) findViewById(R.id.noteVisitaInterne);
		registra = (Button) findViewById(R.id.noteVisitaRegistra);
		ascolta = (Button) findViewById(R.id.noteVisitaAscolta);
		statoAudio = (TextView) findViewById(R.id.noteVisitaStatoAudio);
		Button salva = (Button) findViewById(R.id.noteVisitaSalva);

		// The parent reloads its visit on every resume, so it is always read through getVisita()
		// and never kept here.
		Visita visita = getVisita();
		if (visita != null) {
			note.setText(visita.getNote() != null ? visita.getNote() : "");
			noteProssimoIntervento.setText(visita.getNote_prossimo_intervento() != null ? visita.getNote_prossimo_intervento() : "");
			noteInterne.setText(visita.getNote_interne() != null ? visita.getNote_interne() : "");
		}
		aggiornaStatoAudio();

		salva.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				salva();
			}
		});

		registra.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder == null) {
					avviaRegistrazione();
				} else {
					fermaRegistrazione();
				}
			}
		});

		ascolta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ascolta();
			}
		});
	}

	private Visita getVisita() {
		return ((VistaActivity) getParent()).getVisita();
	}

	/**
	 * A transmitted visit locked by the company settings is not changed. Otherwise the three
	 * notes go on the parent's visit; when any of them changed the visit is marked as not
	 * transmitted, so the next transmission sends it again.
	 */
	private void salva() {
		Visita visita = getVisita();
		if (visita == null) {
			return;
		}
		if (UtilsVisita.controlloBlocco(visita, this)) {
			Toast.makeText(this, R.string.sb_modifica_inibita, Toast.LENGTH_LONG).show();
			return;
		}
		String n = note.getText().toString();
		String np = noteProssimoIntervento.getText().toString();
		String ni = noteInterne.getText().toString();

		boolean cambiate = !n.equals(vuotoSeNull(visita.getNote())) || !np.equals(vuotoSeNull(visita.getNote_prossimo_intervento()))
				|| !ni.equals(vuotoSeNull(visita.getNote_interne()));

		visita.setNote(n);
		visita.setNote_prossimo_intervento(np);
		visita.setNote_interne(ni);
		if (cambiate) {
			visita.setTrasmesso(null);
		}
		new DbVisite(this).insert(visita);
		Toast.makeText(this, R.string.sb_note_salvate, Toast.LENGTH_SHORT).show();
	}

	private static String vuotoSeNull(String s) {
		return s != null ? s : "";
	}

	/**
	 * Records into files/Byron/audio/visita_{id}.3gp, replacing any earlier memo of the visit.
	 * Without the microphone permission the parent asks for it and nothing is recorded.
	 */
	private void avviaRegistrazione() {
		Visita visita = getVisita();
		if (visita == null || visita.getId() == null) {
			return;
		}
		if (UtilsVisita.controlloBlocco(visita, this)) {
			Toast.makeText(this, R.string.sb_modifica_inibita, Toast.LENGTH_LONG).show();
			return;
		}
		if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != 0) {
			((VistaActivity) getParent()).permessiAudio();
			Toast.makeText(this, R.string.sb_permesso_audio, Toast.LENGTH_LONG).show();
			return;
		}
		try {
			File dir = new File(getFilesDir(), "Byron/audio");
			dir.mkdirs();
			fileAudio = new File(dir, "visita_" + visita.getId() + ".3gp");

			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(fileAudio.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			registra.setText(R.string.sb_ferma_registrazione);
			statoAudio.setText(R.string.sb_registrazione_in_corso);
		} catch (Exception e) {
			e.printStackTrace();
			rilasciaRecorder();
			Toast.makeText(this, R.string.sb_errore_registrazione, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stops the recording and stores its path as the visit's voice memo.
	 */
	private void fermaRegistrazione() {
		boolean ok = true;
		try {
			recorder.stop();
		} catch (Exception e) {
			// stop throws when nothing was recorded
			e.printStackTrace();
			ok = false;
		}
		rilasciaRecorder();
		registra.setText(R.string.sb_registra_nota_vocale);

		Visita visita = getVisita();
		if (ok && visita != null && fileAudio != null && fileAudio.exists()) {
			visita.setAudioVocale(fileAudio.getAbsolutePath());
			visita.setTrasmesso(null);
			new DbVisite(this).insert(visita);
			Toast.makeText(this, R.string.sb_nota_vocale_salvata, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.sb_errore_registrazione, Toast.LENGTH_LONG).show();
		}
		aggiornaStatoAudio();
	}

	private void rilasciaRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Plays the memo with the device's audio player. Paths saved under external storage are read
	 * from the app's files directory, as UpdateThread does when it sends them.
	 */
	private void ascolta() {
		File f = fileAudioVisita();
		if (f == null) {
			Toast.makeText(this, R.string.sb_nessuna_nota_vocale, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			Uri uri = FileProvider.getUriForFile(this, getPackageName(), f);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "audio/3gpp");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.sb_nessuna_app, Toast.LENGTH_LONG).show();
		}
	}

	private File fileAudioVisita() {
		Visita visita = getVisita();
		if (visita == null || visita.getAudioVocale() == null || visita.getAudioVocale().isEmpty()) {
			return null;
		}
		String path = visita.getAudioVocale().replace(Environment.getExternalStorageDirectory().getAbsolutePath(),
				getFilesDir().getAbsolutePath());
		File f = new File(path);
		return f.exists() ? f : null;
	}

	private void aggiornaStatoAudio() {
		if (fileAudioVisita() != null) {
			statoAudio.setText(R.string.sb_nota_vocale_presente);
			ascolta.setEnabled(true);
		} else {
			statoAudio.setText(R.string.sb_nessuna_nota_vocale);
			ascolta.setEnabled(false);
		}
	}

	@Override
	protected void onPause() {
		// A recording left running when the tab goes away is closed and kept.
		if (recorder != null) {
			fermaRegistrazione();
		}
		super.onPause();
	}
}
