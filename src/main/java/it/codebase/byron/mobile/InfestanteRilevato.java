/*
 * Shows a detected-pest photo and its text, taken from the intent extras "foto" (a File) and
 * "testo".
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class InfestanteRilevato extends Activity {
	private ImageView imgInf;
	private TextView testoInf;
	private File foto;
	private String testo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infestante_rilevato);
		initComponents();
	}

	private void initComponents() {
		foto = (File) getIntent().getExtras().get("foto");
		testo = (String) getIntent().getExtras().get("testo");
		imgInf = (ImageView) findViewById(R.id.imgInf);
		testoInf = (TextView) findViewById(R.id.testoInf);

		// The text is set only when the photo file exists; otherwise both views keep what the
		// layout defines.
		if (foto != null && foto.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(foto.getAbsolutePath());

			imgInf.setImageBitmap(bitmap);
			testoInf.setText(testo);
		}
	}
}
