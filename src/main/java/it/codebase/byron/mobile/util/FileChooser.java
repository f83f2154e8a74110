/*
 * Activity that lists the names of the plain files, not subfolders, in the directory given by the
 * pathIniziale extra. It returns the tapped name to its caller under the "file" extra with
 * RESULT_OK. Only the bare name is returned, so the caller must join it to the directory itself.
 */
package it.codebase.byron.mobile.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import it.codebase.byron.mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileChooser extends Activity {
	private String pathIniziale;
	private ListView listaFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_chooser);
		// The launching intent must carry extras, or getExtras() returns null here.
		pathIniziale = (String)getIntent().getExtras().get("pathIniziale");
		
		File f = new File(pathIniziale);
		Log.e("RES", f.getAbsolutePath());
		File files[] = f.listFiles();
		// listFiles returns null when the path is not a readable directory, in which case an empty
		// list is shown.
		if(files == null){
			files = new File[0];
		}
		List<String> dati = new ArrayList<String>();
		for(File fi: files){
			if(!fi.isDirectory()){
				dati.add(fi.getName());
			}
		}
		String items[] = new String[dati.size()];
		items = dati.toArray(items);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
		listaFile = (ListView)findViewById(R.id.listaFile);
		listaFile.setAdapter(adapter);
		listaFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				String nomeFile = (String)listaFile.getItemAtPosition(position);
				
				Intent i = new Intent();
				i.putExtra("file", nomeFile);
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}

}
