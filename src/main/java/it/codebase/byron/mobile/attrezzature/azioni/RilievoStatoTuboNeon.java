/*
 * Records the condition of an actinic tube as one StatoTuboAttinico constant. onCreate reads the
 * action, equipment, visit and barcode from the intent extras, loads the equipment and opens its
 * own database helpers. done turns the spinner label back into the enum constant and sets the scan
 * flag from the barcode or from an earlier scanned record. It then inserts the Manutenzione and
 * closes the screen.
 */
package it.codebase.byron.mobile.attrezzature.azioni;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.database.DBAzioni;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.entity.enumer.StatoTuboAttinico;
import it.codebase.byron.mobile.util.ActivityMtt;

import java.util.ArrayList;
import java.util.List;

public class RilievoStatoTuboNeon extends ActivityMtt {
	Button fatto;
	private EditText note;
	
	private Spinner spinner;
	Resources res;
	Long visitaId;
	Long azId;
	Long dotId;
	DotazioneBeneClienteSito dotazioneBeneClienteSito;
	protected String barcode = "";
	DBAzioni dbAzioni;
	DBManutenzioni dbManutenzioni;

	/**
	 * Walks the records stored for this equipment in the current visit and returns true at the
	 * first whose scan flag is 1; an empty list gives false.
	 */
	public Boolean esisteQrCode(Manutenzione manu) {
		Boolean condition = false;
		List<Manutenzione> manutenzioni = dbManutenzioni.selectByDotazioneId(
				manu.getDotazioneBeneClienteSito().getId(), visitaId);
		for (Manutenzione manuTemp : manutenzioni) {

			if (manuTemp.getLettoBarCodeInt() != null
					&& manuTemp.getLettoBarCodeInt() == 1l) {
				condition = true;
				break;
			}
		} 
		return condition;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rilievo_stato_tubo_neon);
		Bundle parametri = getIntent().getExtras();
		// getLong yields 0 when a key is absent, so a missing id becomes 0 rather than null.
		azId = parametri.getLong("Azioneid");
		dotId = parametri.getLong("dotazioneId");
		res = getResources();
		visitaId = parametri.getLong("visitaId");
		// barcode is null when the extra is absent, which done checks before reading its length.
		barcode = parametri.getString("barcode");
		DbDotazioneBeneClienteSito db = new DbDotazioneBeneClienteSito(this);
		dotazioneBeneClienteSito = db.selectById(dotId);

		dbAzioni = new DBAzioni(this);
		dbManutenzioni = new DBManutenzioni(this);

		fatto = (Button) findViewById(R.id.fatto);
		fatto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		spinner = (Spinner) findViewById(R.id.spinner_stato_attrezzature);

		List<String> lables = new ArrayList<String>();
		StatoTuboAttinico[] stati = StatoTuboAttinico.values();
		for(StatoTuboAttinico st: stati){
			// Each label is a constant's toString, which done converts back with valueOf.
			lables.add(st.toString());
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lables);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);

	}

	public void done() {
		Log.e("DEBUG", dotId+" "+azId+" "+visitaId+" ");
		Manutenzione manu = new Manutenzione();
		Azione ac = dbAzioni.selectById(azId);
		manu.setDotazioneBeneClienteSito(dotazioneBeneClienteSito);
		manu.setAzione(ac);
		Visita v = new Visita();
		v.setId(visitaId);
		manu.setNote_azione("" + ((EditText) findViewById(R.id.note_azione)).getText());
		
		// valueOf throws unless the label is exactly a constant name, so this relies on toString
		// returning the name.
		manu.setStatoTuboAttinico(StatoTuboAttinico.valueOf(spinner.getSelectedItem().toString()));
		if (barcode != null && barcode.length() > 0)
			manu.setLettoBarCodeInt(1l);
		if (esisteQrCode(manu))
			manu.setLettoBarCodeInt(1l);
		dbManutenzioni.insert(manu, v);
		
		// Unlike the Generica screens, the new row id is dropped and the activity simply finishes.
		this.finish();
	}
}
