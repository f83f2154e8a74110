package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.entity.Settore;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.util.OpenFileHtml;

import java.util.ArrayList;
import java.util.List;

/**
 * Floor plans of a site (extra "sitoId"): the site's own plan and those of its sectors, each
 * listed only when its planimetria is set. A tap downloads the plan as PDF from the server and
 * opens it, the same way the site and sector screens do.
 */
public class PlanimetrieSitoSettore extends Activity {

	private String prot = "http";
	private Long sitoId;
	/** Parallel to the list rows: the sector id, or null for the site's own plan. */
	private final List<Long> settoriRighe = new ArrayList<Long>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_planimetrie_sito_settore);

		sitoId = getIntent().getExtras().getLong("sitoId");

		Sito sito = new DbSiti(this).selectById(sitoId);
		TextView titolo = (TextView) findViewById(R.id.planimetrieTitolo);
		if (sito.getDescrizione() != null) {
			titolo.setText(sito.getDescrizione());
		}

		List<String> righe = new ArrayList<String>();
		if (sito.getPlanimetria() != null && !sito.getPlanimetria().equals("")) {
			righe.add(getString(R.string.sb_planimetria_sito, sito.getDescrizione()));
			settoriRighe.add(null);
		}
		for (Settore settore : new DbSettori(this).selectBySitoIdSenzaTutti(sitoId)) {
			if (settore.getPlanimetria() != null && !settore.getPlanimetria().equals("")) {
				righe.add(getString(R.string.sb_planimetria_settore, settore.getDescrizione()));
				settoriRighe.add(settore.getId());
			}
		}

		ListView lista = (ListView) findViewById(R.id.planimetrieLista);
		TextView vuota = (TextView) findViewById(R.id.planimetrieVuota);
		vuota.setVisibility(righe.isEmpty() ? View.VISIBLE : View.GONE);

		lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, righe));
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				apri(settoriRighe.get(position));
			}
		});
	}

	/**
	 * Same server pages as SelezionaSitoPre (site) and AttrezzatureHomeActivity (sector).
	 */
	private void apri(Long settoreId) {
		SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String ip = prefs.getString("ip", "server.example");
		String porta = prefs.getString("porta", "443");
		if (porta.trim().equals("443")) {
			prot = "https";
		}
		String base = prot + "://" + ip + ":" + porta + "/ByronWeb/stampe/";
		if (settoreId == null) {
			OpenFileHtml.openPdf(base + "stampa_planimetria.seam?planimetriaSize=A4&sitoId=" + sitoId, this);
		} else {
			OpenFileHtml.openPdf(base + "stampa_planimetria_settore_anon.seam?settoreId=" + settoreId, this);
		}
	}
}
