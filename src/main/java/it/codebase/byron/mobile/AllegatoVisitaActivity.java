/*
 * Lets the user fill a visit's attachment rows with files. Each attach or photo request first
 * records which row it is for; the result comes back in onActivityResult, and salvaFile writes the
 * file's path and extension into that row through DbAllegatoVisita. Files live in a private folder
 * reached through cartellaAllegati and are handed to other apps only as FileProvider URIs whose
 * authority is the package name. A file is removed when its row is deleted or given another file.
 * caricaLista rebuilds the whole list from the database after each change.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import it.codebase.byron.mobile.adapters.AllegatoVisitaAdapter;
import it.codebase.byron.mobile.database.DbAllegatoVisita;
import it.codebase.byron.mobile.entity.AllegatoVisita;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

/**
 * Attachments of a visit (extra "idVisita"). Each row is an AllegatoVisita: a row without a file
 * offers "allega" (pick any file) and "scatta foto" (camera); a row with a file offers "vedi" and
 * "cancella". The file is copied under files/Byron/allegatiVisita and the row keeps its path in
 * rapportoAllegatoFile and its extension in extAllegatoFromMobile; UpdateThread sends it with the
 * visit.
 */
public class AllegatoVisitaActivity extends Activity {

	/**
	 * Request codes that onActivityResult uses to tell a picked document from a camera shot.
	 */
	private static final int RICHIESTA_ALLEGA = 1;
	private static final int RICHIESTA_FOTO = 2;

	/**
	 * Visit whose attachments are listed; read once from the extras, it is used both for the query
	 * and for new rows.
	 */
	private Long idVisita;
	private DbAllegatoVisita dbAllegatoVisita;
	private ListView lista;
	private TextView vuota;

	/** Row waiting for a picked file or a photo. */
	private Long idAllegatoInCorso;
	/** Target file of the photo being taken. */
	private String fotoInCorso;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allegato_visita);

		// getLong gives 0 when the extra is absent, so the screen would then list the rows of
		// visit 0.
		idVisita = getIntent().getExtras().getLong("idVisita");
		dbAllegatoVisita = new DbAllegatoVisita(this);

		lista = (ListView) findViewById(R.id.allegatiLista);
		vuota = (TextView) findViewById(R.id.allegatiVuota);
		Button aggiungi = (Button) findViewById(R.id.allegatiAggiungi);
		aggiungi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nuovoAllegato();
			}
		});

		caricaLista();
	}

	private void caricaLista() {
		// Rows are reread from the database on every call, and the adapter receives this activity
		// as well as the rows.
		List<AllegatoVisita> allegati = dbAllegatoVisita.selectByVisitaId(idVisita);
		lista.setAdapter(new AllegatoVisitaAdapter(this, R.layout.row_allegato_visita, allegati, this));
		// The empty-state text shows only when the visit has no rows at all, counting rows still
		// without a file.
		vuota.setVisibility(allegati.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Adds an empty row, which then shows its attach and photo buttons.
	 */
	private void nuovoAllegato() {
		AllegatoVisita nuovo = new AllegatoVisita();
		nuovo.setIdVisita(idVisita);
		// The row is stored with no file path, so fileDi returns null for it until a file is
		// attached.
		dbAllegatoVisita.insert(nuovo);
		caricaLista();
	}

	public void vedi(AllegatoVisita allegatoVisita) {
		File file = fileDi(allegatoVisita);
		if (file == null) {
			Toast.makeText(this, R.string.sb_allegato_non_trovato, Toast.LENGTH_LONG).show();
			return;
		}
		String mime = null;
		if (allegatoVisita.getExtAllegatoFromMobile() != null) {
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(allegatoVisita.getExtAllegatoFromMobile().toLowerCase());
		}
		if (mime == null) {
			mime = "*/*";
		}
		try {
			// getUriForFile uses the package name as authority, so a provider with that authority
			// must cover the attachments folder; an exception here, or no app able to open the
			// intent, ends in the no-app toast.
			Uri uri = FileProvider.getUriForFile(this, getPackageName(), file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, mime);
			// Without this grant the receiving app could not read the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.sb_nessuna_app, Toast.LENGTH_LONG).show();
		}
	}

	public void allega(AllegatoVisita allegatoVisita) {
		// The row id is kept in a field because onActivityResult receives only the request code,
		// the result and the returned intent.
		idAllegatoInCorso = allegatoVisita.getId();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(Intent.createChooser(intent, getString(R.string.sb_scegli_file)), RICHIESTA_ALLEGA);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.sb_nessuna_app, Toast.LENGTH_LONG).show();
		}
	}

	public void scattaFoto(AllegatoVisita allegatoVisita) {
		idAllegatoInCorso = allegatoVisita.getId();
		try {
			// The camera writes into a fresh random-named file in the attachments folder; its path
			// is stored so onActivityResult can check it and then keep or delete it.
			File foto = new File(cartellaAllegati(), UUID.randomUUID().toString() + ".jpg");
			fotoInCorso = foto.getAbsolutePath();
			Uri uri = FileProvider.getUriForFile(this, getPackageName(), foto);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// The camera app needs write access to store the picture through the content URI.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(intent, RICHIESTA_FOTO);
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the path keeps a later result from acting on a photo that was never
			// requested.
			fotoInCorso = null;
			Toast.makeText(this, R.string.sb_nessuna_app, Toast.LENGTH_LONG).show();
		}
	}

	public void cancellaAllegato(final AllegatoVisita allegatoVisita) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sb_cancella_allegato);
		builder.setMessage(R.string.sb_cancella_allegato_txt);
		builder.setPositiveButton(R.string.sb_si, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				File file = fileDi(allegatoVisita);
				if (file != null) {
					// The file is removed before the row; if it was already gone, fileDi gives
					// null and only the row is deleted.
					file.delete();
				}
				dbAllegatoVisita.deleteById(allegatoVisita.getId());
				caricaLista();
			}
		});
		builder.setNegativeButton(R.string.sb_no, null);
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no row pending the result is ignored and the list is not reloaded.
		if (idAllegatoInCorso == null) {
			return;
		}
		// The row is reread so that salvaFile works on its current stored values.
		AllegatoVisita allegato = dbAllegatoVisita.selectById(idAllegatoInCorso);
		if (requestCode == RICHIESTA_ALLEGA) {
			if (resultCode == RESULT_OK && data != null && data.getData() != null && allegato.getId() != null) {
				copiaAllegato(allegato, data.getData());
			}
		} else if (requestCode == RICHIESTA_FOTO) {
			File foto = fotoInCorso != null ? new File(fotoInCorso) : null;
			// A photo counts only when the camera reported success and the file exists with some
			// content; otherwise the empty or partial file is deleted, so a cancelled shot leaves
			// nothing behind.
			if (resultCode == RESULT_OK && foto != null && foto.exists() && foto.length() > 0 && allegato.getId() != null) {
				salvaFile(allegato, foto, "jpg");
			} else if (foto != null && foto.exists()) {
				foto.delete();
			}
			fotoInCorso = null;
		}
		// Both pending fields are cleared before reloading, so each request is handled once.
		idAllegatoInCorso = null;
		caricaLista();
	}

	/**
	 * Copies the picked document into the attachments folder, keeping its extension (from its
	 * name, otherwise from its MIME type).
	 */
	private void copiaAllegato(AllegatoVisita allegato, Uri uri) {
		String ext = estensioneDi(uri);
		// Example: a picked "report.PDF" gives ext "pdf" and a name like <uuid>.pdf; when no
		// extension is found the file name has no dot at all.
		File dest = new File(cartellaAllegati(), UUID.randomUUID().toString() + (ext.length() > 0 ? "." + ext : ""));
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(dest);
			// Both streams are closed before salvaFile, so the row points only at a fully written
			// file.
			IOUtils.copy(in, out);
			out.close();
			in.close();
			salvaFile(allegato, dest, ext);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (out != null) out.close();
				if (in != null) in.close();
			} catch (Exception e2) {
			}
			// On any failure the partial copy is removed and the row keeps its previous file.
			dest.delete();
			Toast.makeText(this, R.string.sb_errore_allegato, Toast.LENGTH_LONG).show();
		}
	}

	private void salvaFile(AllegatoVisita allegato, File file, String ext) {
		File vecchio = fileDi(allegato);
		// The row's previous file is deleted unless it is the very file being saved, so it does
		// not stay on disk once replaced.
		if (vecchio != null && !vecchio.equals(file)) {
			vecchio.delete();
		}
		allegato.setRapportoAllegatoFile(file.getAbsolutePath());
		allegato.setExtAllegatoFromMobile(ext);
		// The same insert used for new rows is called here on a row that already has an id.
		dbAllegatoVisita.insert(allegato);
		Toast.makeText(this, R.string.sb_allegato_salvato, Toast.LENGTH_SHORT).show();
	}

	private String estensioneDi(Uri uri) {
		String nome = null;
		Cursor c = null;
		try {
			// The display name from the content provider is tried first because the URI's last
			// segment may be an opaque id.
			c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
			if (c != null && c.moveToFirst()) {
				nome = c.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		if (nome == null) {
			nome = uri.getLastPathSegment();
		}
		// Takes the text after the last dot only when a dot exists and is not the last character:
		// "a.tar.gz" gives "gz", while "name." and "name" fall through to the MIME lookup.
		if (nome != null && nome.lastIndexOf('.') >= 0 && nome.lastIndexOf('.') < nome.length() - 1) {
			return nome.substring(nome.lastIndexOf('.') + 1).toLowerCase();
		}
		String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
		// An empty string means no extension, which copiaAllegato turns into a file name without a
		// dot.
		return ext != null ? ext : "";
	}

	private File cartellaAllegati() {
		File dir = new File(getFilesDir(), "Byron/allegatiVisita");
		// mkdirs runs on every call so the folder exists before any file is written into it; it
		// does nothing when the folder is already there.
		dir.mkdirs();
		return dir;
	}

	private File fileDi(AllegatoVisita allegato) {
		if (allegato.getRapportoAllegatoFile() == null || allegato.getRapportoAllegatoFile().isEmpty()) {
			return null;
		}
		File f = new File(allegato.getRapportoAllegatoFile());
		// A stored path whose file is missing counts as no file, so viewing reports it not found
		// and deletion removes only the row.
		return f.exists() ? f : null;
	}
}
