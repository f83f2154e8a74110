/*
 * Shows a notebook list for a set of site ids and one date, both passed as intent extras under
 * NOME_SET_SITI and NOME_DATA. initComponents reads the extras, writes the dated title and finds
 * the ListView. attaccaMetodi then binds a TaccuinoAdapter built from those ids and that date, so
 * it must run second.
 */
package it.codebase.byron.mobile;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import it.codebase.byron.mobile.adapters.TaccuinoAdapter;
import it.codebase.byron.mobile.util.ActivityMtt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Taccuino extends ActivityMtt {

	private TextView textView1;
	private List<Integer> idSiti;
	private ListView sitiTaccuino;
	/**
	 * Extra keys that must match the keys the starting caller uses with putExtra.
	 */
	public static final String NOME_SET_SITI = "nomeSetSiti";
	public static final String NOME_DATA = "nomeData";
	private Date dataTaccuino;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taccuino);
		initComponents();
		attaccaMetodi();
	}

	private void attaccaMetodi() {
		TaccuinoAdapter adapter = new TaccuinoAdapter(this, -1, idSiti, dataTaccuino);
		sitiTaccuino.setAdapter(adapter);
	}

	private void initComponents() {
		textView1 = (TextView) findViewById(R.id.textView1);
		idSiti = getIntent().getExtras().getIntegerArrayList(NOME_SET_SITI);
		// A missing date extra falls back to -1 ms, one millisecond before the epoch.
		dataTaccuino = new Date(getIntent().getLongExtra(NOME_DATA, -1));
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		// The title is the taccuino string resource, then " del ", then the date in day/month/year
		// form.
		String dicituraTaccuino = getResources().getString(R.string.taccuino) + " del " + sdf.format(dataTaccuino);
		textView1.setText(dicituraTaccuino);
		sitiTaccuino = (ListView) findViewById(R.id.sitiTaccuino);
	}

}
