/*
 * Edits a free-text message stored in messaggiostaff.txt under the app's private files directory.
 * On start, the file's contents, if the file exists, fill the text box. Salva writes the box back
 * to the file and closes the screen.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class MessaggioStaffActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messaggiostaff);
		File f = new File(
				getApplicationContext().getFilesDir() + "/Byron/messaggiostaff.txt");
		// A missing file leaves the box as it was laid out; a read error is only logged.
		if (f.exists()) {
			String s;
			try {
				s = FileUtils.readFileToString(f);
				((EditText) findViewById(R.id.messaggio)).setText(s);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		((Button) findViewById(R.id.salva))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						EditText et = (EditText) findViewById(R.id.messaggio);
						File f = new File(
								getApplicationContext().getFilesDir() + "/Byron/messaggiostaff.txt");
						try {
							FileUtils.writeStringToFile(f, et.getText().toString());
							// finish runs only after the write succeeds; on failure the screen
							// stays open with the typed text.
							MessaggioStaffActivity.this.finish();
						} catch (IOException e) {
							e.printStackTrace();
							// String.valueOf turns a null exception message into the text "null"
							// instead of throwing.
							Toast.makeText(MessaggioStaffActivity.this,
									String.valueOf(e.getLocalizedMessage()),
									Toast.LENGTH_LONG).show();
						}
					}
				});

	}

}
