/*
 * Collects a visit's signature: if a PNG named by the nomeFile extra already exists under
 * Byron/firmedigitali in the app's files directory, it is shown as an image; otherwise a
 * MyDrawView canvas is offered, and saving writes it as a 320x480 white-backed PNG. The visit is
 * loaded by the idVisita extra through DbVisite. Its feedback code (1, 2 or 3 from the three
 * icons) and its signature notes are written back through the same helper, which keeps the shared
 * visita field in step. Confirming the notes dialog sets RESULT_OK and finishes the activity.
 * While the activity is resumed, NFC foreground dispatch sends tag intents to onNewIntent, which
 * shows an acknowledgement dialog.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.Visita;

import java.io.File;
import java.io.FileOutputStream;

@SuppressWarnings("deprecation")
public class FirmaActivity extends Activity {
	Button annulla, salva, note;
	TextView noteFirma;
	MyDrawView drawView;
	LinearLayout parent;
	File file;
	String nomeFile;
	DbVisite dbVisita;
	NfcAdapter adapter;
	PendingIntent pendingIntent;
	IntentFilter[] writeTagFilters;
	boolean writeMode;
	/**
	 * Visit loaded in onCreate and reread after every feedback update, so later checks of
	 * getFeedback see the stored value.
	 */
	Visita visita = null;
	Tag mytag;
	private TextView testoFeedback;
	private ImageView feedbackPositivo;
	private ImageView feedbackNeutro;
	private ImageView feedbackNegativo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firma_layout);
		parent = (LinearLayout) findViewById(R.id.parent);
		// The launching intent must carry extras, because the bundle is used without a null check;
		// getLong yields 0 if idVisita is absent.
		Bundle b = this.getIntent().getExtras();
		nomeFile = b.getString("nomeFile");
		Long idVisita = b.getLong("idVisita");
		dbVisita = new DbVisite(this);
		// The result is used below without a check, so idVisita must match a stored visit.
		visita = dbVisita.selectById(idVisita);

		// mkdir creates only the last path level; salvaB checks again with mkdirs, which also
		// creates missing parent folders.
		File cartellaFirme = new File(getApplicationContext().getFilesDir()+ "/Byron/firmedigitali");
		if (!cartellaFirme.exists()) {
			cartellaFirme.mkdir();
		}

		// Target PNG path built from nomeFile, so nomeFile "v12" gives
		// .../Byron/firmedigitali/v12.png. Whether this file exists decides which of the two UI
		// modes is set up below.
		file = new File(getApplicationContext().getFilesDir() + "/Byron/firmedigitali/" + nomeFile + ".png");
		salva = (Button) findViewById(R.id.bottoneSalva);
		note = (Button) findViewById(R.id.bottoneFirma);
		annulla = (Button) findViewById(R.id.bottoneAnnulla);
		noteFirma = (TextView) findViewById(R.id.noteFirma);
		testoFeedback = (TextView) findViewById(R.id.testoFeedback);
		feedbackPositivo = (ImageView) findViewById(R.id.feedbackPositivo);
		feedbackNeutro = (ImageView) findViewById(R.id.feedbackNeutro);
		feedbackNegativo = (ImageView) findViewById(R.id.feedbackNegativo);

		// Testo Feedback
		if (visita.getFeedback()==null || visita.getFeedback()==0) {
			// A feedback of null or 0 means none was given yet, so icons and text start hidden and
			// appear only once the user touches the canvas.
			feedbackPositivo.setVisibility(View.INVISIBLE);
			feedbackNegativo.setVisibility(View.INVISIBLE);
			feedbackNeutro.setVisibility(View.INVISIBLE);
			testoFeedback.setVisibility(View.INVISIBLE);
		} else {
			// Feedback already stored: the icons stay hidden and only the thank-you text is shown.
			feedbackPositivo.setVisibility(View.INVISIBLE);
			feedbackNegativo.setVisibility(View.INVISIBLE);
			feedbackNeutro.setVisibility(View.INVISIBLE);

			testoFeedback.setText(getString(R.string.grazie_feedback));
			testoFeedback.setVisibility(View.VISIBLE);
		}
		
		// Note
		if (visita.getNote_firma() != null && visita.getNote_firma().length() > 0) {
			noteFirma.setText(visita.getNote_firma());
		}
		
		// Opens the notes dialog; confirming it closes the activity.
		note.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				aggiungiNoteFirma();
			}
		});
		
		// A saved signature is shown read-only. Annulla swaps in a blank canvas through
		// esisteEannulla, and Salva only edits the notes because nothing new has been drawn.
		if (file.exists()) {
			Bitmap b1 = BitmapFactory.decodeFile(getApplicationContext().getFilesDir() + "/Byron/firmedigitali/" + nomeFile + ".png");
			ImageView view = new ImageView(this);
			view.setImageBitmap(b1);
			parent.addView(view);

			annulla.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					esisteEannulla();
				}
			});
			
			salva.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					aggiungiNoteFirma();
				}
			});
		} else {
			// No saved signature: a drawing canvas is shown, and any touch on it reveals the
			// feedback icons while no feedback is stored.
			drawView = new MyDrawView(this);
			drawView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (visita.getFeedback() == null || visita.getFeedback() == 0) {
						feedbackPositivo.setVisibility(View.VISIBLE);
						feedbackNegativo.setVisibility(View.VISIBLE);
						feedbackNeutro.setVisibility(View.VISIBLE);

						testoFeedback.setVisibility(View.VISIBLE);
						testoFeedback.setText(getString(R.string.lascia_feedback));
					}
					// Returning false leaves the event unconsumed, so MyDrawView still receives it
					// and draws.
					return false;
				}
			});
			parent.addView(drawView);
			annulla.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					drawView.clear();
				}
			});
			
			salva.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// show returns immediately, so salvaB writes the PNG while the notes dialog is
					// still open; confirming the dialog then closes the activity.
					aggiungiNoteFirma();
					salvaB();
				}
			});
		}
		
		final Button tokenButton = (Button) findViewById(R.id.token);
		tokenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Token
		try {
			// getDefaultAdapter returns null on devices without NFC. That null hides the token
			// button below and turns the NFC calls in onResume, onPause and onNewIntent into
			// no-ops.
			adapter = NfcAdapter.getDefaultAdapter(this);
			// The single-top intent back to this activity makes a discovered tag arrive through
			// onNewIntent instead of starting a new instance.
			pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
			tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
			writeTagFilters = new IntentFilter[] { tagDetected };
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (adapter==null) {
			tokenButton.setVisibility(Button.GONE);
		}

		// Feedback codes passed to settaFeedback: 1 for the positive icon, 2 for neutral, 3 for
		// negative.
		feedbackPositivo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settaFeedback(1);
			}
		});

		feedbackNeutro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settaFeedback(2);
			}
		});

		feedbackNegativo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settaFeedback(3);
			}
		});
	}

	/**
	 * Stores the code and then rereads the visit, so getFeedback is no longer null or 0 and later
	 * canvas touches stop showing the icons. It then replaces the icons with the thank-you text.
	 */
	private void settaFeedback(int valore) {
		dbVisita.updateFeedback(visita, valore);
		visita = dbVisita.selectById(visita.getId());

		feedbackPositivo.setVisibility(View.INVISIBLE);
		feedbackNegativo.setVisibility(View.INVISIBLE);
		feedbackNeutro.setVisibility(View.INVISIBLE);

		testoFeedback.setVisibility(View.VISIBLE);
		testoFeedback.setText(getString(R.string.grazie_feedback));
	}

	/**
	 * Builds a text dialog prefilled with any existing notes. Confirming copies the text to the
	 * label and to the visit, sets trasmesso to null, stores the notes through updateNotaFirma,
	 * returns RESULT_OK and finishes. Dismissing the dialog stores nothing and keeps the activity
	 * open.
	 */
	public void aggiungiNoteFirma() {
		// dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.inserimento)+"  "+getResources().getString(R.string.note)+"  "+getResources().getString(R.string.firma));
		final EditText input = new EditText(this);
		builder.setView(input);
		if (visita.getNote_firma() != null && visita.getNote_firma().length() > 0) {
			input.setText(visita.getNote_firma());
		}
		builder.setPositiveButton(R.string.crea, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			noteFirma.setText(input.getText().toString());
			visita.setNote_firma(input.getText().toString());
			visita.setTrasmesso(null);
			dbVisita.updateNotaFirma(visita, visita.getNote_firma());
			setResult(RESULT_OK);
			finish();
			}
		}); 
		builder.show();
	}

	/**
	 * Only reachable while a canvas exists, since drawView is created either in the no-file branch
	 * of onCreate or by esisteEannulla. Any failure is reported with a toast and leaves the
	 * activity open.
	 */
	private void salvaB() {
		if (file.exists()) {
		} else {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			File cartellaFirme = new File(getApplicationContext().getFilesDir() + "/Byron/firmedigitali");
			if (!cartellaFirme.exists()) {
				cartellaFirme.mkdirs();
			}

			// Opening the stream truncates an existing file, so a previous signature is
			// overwritten.
			FileOutputStream out = new FileOutputStream(file);
			Bitmap b = drawView.getBitmap();
			
			Bitmap icon = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE); // Background color
			Canvas canvas = new Canvas(icon);
			// White is painted first so that transparent pixels of the drawing end up white in the
			// PNG.
			canvas.drawRect(new Rect(0, 0, 320, 480), paint);
			// The whole canvas is scaled into 320x480 regardless of its aspect ratio; for example,
			// a 720x1080 canvas shrinks by 2.25 on both axes.
			canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), new Rect(0, 0, 320, 480), null);
			
			if (icon==null) {
				System.out.println("NULL bitmap save\n");
			}
			// PNG is lossless, so the quality argument 100 has no effect.
			icon.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			Toast.makeText(this, "Salvataggio effettuato con successo", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(this, "Errore salvataggio firma ", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the shown saved image with an empty canvas and rewires both buttons to it. Unlike
	 * the first-draw path, Salva here saves without the notes dialog, so the activity stays open.
	 * On every touch, the listener resyncs the feedback views from the current visita.
	 */
	public void esisteEannulla() {
		drawView = new MyDrawView(this);
		drawView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (visita.getFeedback() != null && visita.getFeedback() != 0) {
					feedbackPositivo.setVisibility(View.INVISIBLE);
					feedbackNegativo.setVisibility(View.INVISIBLE);
					feedbackNeutro.setVisibility(View.INVISIBLE);

					testoFeedback.setText(getString(R.string.grazie_feedback));
				} else {
					feedbackPositivo.setVisibility(View.VISIBLE);
					feedbackNegativo.setVisibility(View.VISIBLE);
					feedbackNeutro.setVisibility(View.VISIBLE);

					testoFeedback.setText(getString(R.string.lascia_feedback));
				}
				return false;
			}
		});
		// Removes the ImageView with the old signature so only the new canvas remains.
		parent.removeAllViews();
		parent.addView(drawView);
		annulla.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				drawView.clear();
			}
		});
		
		salva.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				salvaB();
			}
		});
	}

	// Token
	@Override
	protected void onResume() {
		super.onResume();
		// Passing null filters and tech lists makes any discovered tag go to this activity while
		// it is in front. This call must be paired with the disable call in onPause.
		if (adapter != null) {
			adapter.enableForegroundDispatch(this, pendingIntent, null, null);
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		if (adapter != null) {
			adapter.disableForegroundDispatch(this);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Every intent that arrives while an adapter exists shows the acknowledgement layout; the
		// intent's tag data is not read.
		if (adapter == null) return;

		AlertDialog.Builder builder = new AlertDialog.Builder(FirmaActivity.this);
		LayoutInflater inflater = LayoutInflater.from(FirmaActivity.this);
		View tokenDialog = inflater.inflate(R.layout.firmaacquisita, null);
		builder.setView(tokenDialog);
		builder.setNeutralButton("chiudi", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		builder.create().show();
	}
}
