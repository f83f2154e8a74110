/*
 * Captures a contract signature as a PNG named by the nomeFile extra under Byron/firmedigitali in
 * the app's files directory, without notes, feedback or NFC handling. If the file exists, it is
 * shown as an image: Salva then just closes with RESULT_OK, and Annulla replaces the image with a
 * blank MyDrawView. On a canvas, salvaB writes a 320x480 white-backed PNG and records the outcome
 * in salvataggioRiuscito. The Salva handlers read that flag right after the call to decide whether
 * to finish.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.codebase.byron.mobile.database.DbVisite;

import java.io.File;
import java.io.FileOutputStream;

public class FirmaActivityContratto extends Activity {
	Button annulla, salva;
	TextView noteFirma;
	MyDrawView drawView;
	LinearLayout parent;
	
	File file;
	String nomeFile;
	DbVisite dbVisita;
	/**
	 * salvaB sets this in both its success and its catch path, and the handlers read it right
	 * after calling salvaB, so an earlier save's value is not reused.
	 */
	private boolean salvataggioRiuscito;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firma_layout_contratto);
		parent = (LinearLayout) findViewById(R.id.parent);
		Bundle b = this.getIntent().getExtras();
		// The launching intent must carry extras, because the bundle is used without a null check.
		nomeFile = b.getString("nomeFile");
		dbVisita = new DbVisite(this);

		File cartellaFirme = new File(getApplicationContext().getFilesDir() + "/Byron/firmedigitali");
		if (!cartellaFirme.exists()) {
			cartellaFirme.mkdir();
		}
		// For example, nomeFile "c7" gives .../Byron/firmedigitali/c7.png; whether that file
		// exists picks the mode below.
		file = new File(getApplicationContext().getFilesDir() + "/Byron/firmedigitali/" + nomeFile + ".png");
		salva = (Button) findViewById(R.id.bottoneSalva);
		annulla = (Button) findViewById(R.id.bottoneAnnulla);
		noteFirma = (TextView) findViewById(R.id.noteFirma);
		
		
		// The signature already exists, so Salva closes without rewriting the file.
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
					esci();
				}
			});
		} else {
			drawView = new MyDrawView(this);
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
					// The activity closes with RESULT_OK only when salvaB has saved the signature.
					if (salvataggioRiuscito) {
						esci();
					}
				}
			});
		}
	}
	
	// chiude l'activity restituendo RESULT_OK
	private void esci() {
		setResult(RESULT_OK);
		finish();
	}
	
	// metodo di salvataggio immagine nella cartella "firmedigitali"
	private void salvaB() {
		// A failed createNewFile is only logged; the FileOutputStream below creates the file
		// itself when it is missing.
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
			
			FileOutputStream out = new FileOutputStream(file);
			Bitmap b = drawView.getBitmap();
			
			// White background first, then the whole canvas is scaled into 320x480, so a 640x960
			// drawing is halved on both axes.
			Bitmap icon = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE); // Background color
			Canvas canvas = new Canvas(icon);
			canvas.drawRect(new Rect(0, 0, 320, 480), paint);
			canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), new Rect(0, 0, 320, 480), null);
			
			if (icon==null) {
				System.out.println("NULL bitmap save\n");
			}
			icon.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			// Reached only after the PNG has been written and the stream closed.
			salvataggioRiuscito = true;
			Toast.makeText(this, "Salvataggio effettuato con successo", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			salvataggioRiuscito = false;
			Toast.makeText(this, "Errore salvataggio firma", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Swaps the shown image for a blank canvas. From here on, Salva finishes only after a
	 * successful save, and Annulla clears the strokes.
	 */
	public void esisteEannulla() {
		drawView = new MyDrawView(this);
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
				if (salvataggioRiuscito) {
					esci();
				}
			}
		});
	}
}
