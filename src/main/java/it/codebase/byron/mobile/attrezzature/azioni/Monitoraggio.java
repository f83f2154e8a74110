/*
 * Records one monitoring reading for a piece of equipment at a client site during a visit.
 * onCreate reads the "volatili" extra. In bird mode the spinner gets five bird thresholds plus a
 * pest-class choice; in standard mode it gets five thresholds of the equipment's first control
 * parameter, then five of its second when one is set. onCreate also decides whether the extend
 * toggle is enabled. Pressing done either opens an overwrite dialog, when a record of the same
 * threshold family exists for this equipment and visit, or builds and inserts a Manutenzione, sets
 * preference flags and hands the new id to the parent's done. Each threshold label is the site's
 * own value, falling back to the company's per level.
 */
package it.codebase.byron.mobile.attrezzature.azioni;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.ToggleButton;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DBDipendenti;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbTipoInfestanteClasse;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.entity.TipoInfestanteClasse;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.entity.enumer.ParametroDiControllo;
import it.codebase.byron.mobile.util.BoxFromThread;

import java.util.LinkedList;

/**
 * Reads fields from Generica throughout (equipment link, visit id, action id, barcode, database
 * helpers), and as BoxFromThread can show a message box and return itself as the Activity.
 */
public class Monitoraggio extends Generica implements BoxFromThread{	

	/**
	 * The selected position plus one is the 1-based level; positions 0–4 belong to the first
	 * control parameter, and 5–9, when present, to the second.
	 */
	private Spinner spinner;
	private EditText note_azione;
	private String prot = "http";

	private Spinner spinnerInfestanti;

	/**
	 * Bird mode flag, read from the "volatili" intent extra; it selects the volatili threshold
	 * family and the percentuale_monitVolatili field.
	 */
	private Boolean volatili = false;
	
	/**
	 * Row holding the pest-class spinner; made visible only in bird mode.
	 */
	private TableRow tableRow4;

	/**
	 * Text passed in through the "noteFromByronScan" extra, copied into note_azione when
	 * non-empty.
	 */
	private String noteFromByronScan = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitoraggio);

		// getBoolean gives false when the key is absent, so a missing extra means standard mode.
		volatili = getIntent().getExtras().getBoolean("volatili");

		tableRow4 = (TableRow) findViewById(R.id.tableRow4);
		
		if (volatili) {
			tableRow4.setVisibility(View.VISIBLE);
			spinnerInfestanti = (Spinner) findViewById(R.id.spinner_infestanti);

			DbTipoInfestanteClasse dbTipoClasse = new DbTipoInfestanteClasse(Monitoraggio.this);
			// The pest classes offered are those linked to this equipment's attrezzatura id.
			LinkedList<TipoInfestanteClasse> classi = dbTipoClasse.selectByAttrezzaturaId(dotazioneBeneClienteSito.getAttrezzaturaId());

			ArrayAdapter<TipoInfestanteClasse> adapter = new ArrayAdapter<TipoInfestanteClasse>(this, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			for (TipoInfestanteClasse tipo : classi) {
				adapter.add(tipo);
			}
			spinnerInfestanti.setAdapter(adapter);

		}

		
		Button done = (Button) findViewById(R.id.done);
		// Every press runs done(), which may open the overwrite dialog instead of saving.
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		
		
		spinner  = (Spinner) this.findViewById(R.id.copertura_spinner);

		if (!volatili) {


			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);

			String[] percentuali = getPercentuali();
			for (String percentuale : percentuali) {
				adapter.add(percentuale);
			}

			// The second family is appended only when the equipment has a second control
			// parameter, giving ten entries; done and checkGiaEsistente rely on positions 5–9
			// meaning that family.
			if (dotazioneBeneClienteSito.getAttrezzatura().getParametroControllo_secondo() != null) {
				percentuali = getPercentuali2();
				for (String percentuale : percentuali) {
					adapter.add(percentuale);
				}
			}

		} else {

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);

			// In bird mode getPercentuali returns the five bird thresholds, so the spinner has
			// exactly five entries and sel stays within 1–5.
			String[] percentuali = getPercentuali();

			for (String percentuale : percentuali) {
				adapter.add(percentuale);
			}

		}

		note_azione = (EditText) findViewById(R.id.note_azione);

		estendiAzione = (ToggleButton) findViewById(R.id.toggleButton1);
		scegliDotazioni = (Button) findViewById(R.id.scegliDotazioni);

		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String user = settings.getString("username", "");

		// Extension starts disabled; only the branches below can turn it on.
		estendiAzione.setEnabled(false);

		// Usernames of the form "x-n" carry the employee id after the first dash. Example:
		// "mario-42" gives id 42. A missing or non-numeric part leaves extension off.
		if(user.matches("[^-]*-\\d+(-.*)?")){
			Long idDipendente = Long.parseLong(user.split("-")[1]);

			// The employee's own permission enables extension, but the client override checked
			// next takes precedence because it runs afterwards.
			if(new DBDipendenti(this).selectById(idDipendente).getAbilita_estendi_a_tutte_postazioni() == true){
				estendiAzione.setEnabled(true);
			}

			Long idSito = dotazioneBeneClienteSito.getSitoId();
			Sito sito = dbSito.selectById(idSito);
			Long idCliente = sito.getClienteId();
			DBClienti dbCliente = new DBClienti(this);
			ClienteFornitore cliente = dbCliente.selectById(idCliente);

			// An override of 1 disables extension even for a permitted employee; null or any other
			// value keeps the employee's setting.
			if(cliente.getBloccoEstensioneOverride() != null && cliente.getBloccoEstensioneOverride().longValue() == 1){
				estendiAzione.setEnabled(false);	
			}


		}else if(!user.contains("-")){
			estendiAzione.setEnabled(true);
		}

		// Any exception here is swallowed, leaving the note field as it was.
		try {
			noteFromByronScan = getIntent().getExtras().getString("noteFromByronScan");
			if (noteFromByronScan != null && noteFromByronScan.length() > 0) {
				note_azione.setText(noteFromByronScan);
			}
		} catch (Exception e) {

		}

	}


	@Override
	public void apriBox(String text){
		try{

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Azione Correttiva");

			builder.setIcon(R.drawable.info);


			builder.setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	  
		               }
		           });
			builder.setMessage(text);    
			builder.show();
			onResume();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * True when there is an active network that is connected or connecting; false when there is
	 * none.
	 */
	private boolean isOnline() {
		ConnectivityManager cm =
		     (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		   
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null && network.isConnectedOrConnecting()) {
		    return true;
		}
		return false;
	}

	/**
	 * Maps a threshold key to its zero-based level: suffix 1 gives 0 up to suffix 5 giving 4 in
	 * each of the four families, e.g. "sogliaConsumo3" gives 2. A null or unrecognised key gives
	 * 1000.
	 */
	public Integer mapValue(String percentuale) {

		Integer value = 1000;

		if (percentuale == null) {
			return value;
		}

		if (percentuale.equals("sogliaCattura1")) {
			value = 0;
		} else if (percentuale.equals("sogliaCattura2")) {
			value = 1;
		} else if (percentuale.equals("sogliaCattura3")) {
			value = 2;
		} else if (percentuale.equals("sogliaCattura4")) {
			value = 3;
		} else if (percentuale.equals("sogliaCattura5")) {
			value = 4;
		} else if (percentuale.equals("sogliaCattura2")) {
			value = 1;
		} else if (percentuale.equals("sogliaCattura3")) {
			value = 2;
		} else if (percentuale.equals("sogliaCattura4")) {
			value = 4;
		} else if (percentuale.equals("sogliaConsumo1")) {
			value = 0;
		} else if (percentuale.equals("sogliaConsumo1")) {
			value = 0;
		} else if (percentuale.equals("sogliaConsumo2")) {
			value = 1;
		} else if (percentuale.equals("sogliaConsumo3")) {
			value = 2;
		} else if (percentuale.equals("sogliaConsumo4")) {
			value = 3;
		} else if (percentuale.equals("sogliaConsumo5")) {
			value = 4;
		} else if (percentuale.equals("sogliaConsumo2")) {
			value = 2;
		} else if (percentuale.equals("sogliaConsumo4")) {
			value = 3;
		} else if (percentuale.equals("sogliaConsumo5")) {
			value = 4;
		} else if (percentuale.equals("sogliaCopertura1")) {
			value = 0;
		}
		else if (percentuale.equals("sogliaCopertura2")) {
			value = 1;
		}
		else if (percentuale.equals("sogliaCopertura3")) {
			value = 2;
		}
		else if (percentuale.equals("sogliaCopertura4")) {
			value = 3;
		}
		else if (percentuale.equals("sogliaCopertura5")) {
			value = 4;
		} else if (percentuale.equals("sogliaCopertura2")) {
			value = 1;
		}
		else if (percentuale.equals("sogliaCopertura3")) {
			value = 2;
		}
		else if (percentuale.equals("sogliaCopertura4")) {
			value = 3;
		}
		else if (percentuale.equals("sogliaCopertura5")) {
			value = 4;
		} else if (percentuale.equals("sogliaVolatili1")) {
			value = 0;
		}
		else if (percentuale.equals("sogliaVolatili2")) {
			value = 1;
		}
		else if (percentuale.equals("sogliaVolatili3")) {
			value = 2;
		}
		else if (percentuale.equals("sogliaVolatili4")) {
			value = 3;
		}
		else if (percentuale.equals("sogliaVolatili5")) {
			value = 4;
		} else if (percentuale.equals("sogliaVolatili2")) {
			value = 1;
		}
		else if (percentuale.equals("sogliaVolatili3")) {
			value = 2;
		}
		else if (percentuale.equals("sogliaVolatili4")) {
			value = 3;
		}
		else if (percentuale.equals("sogliaVolatili5")) {
			value = 4;
		}
		return value;

	}


	/**
	 * Saves one reading, unless checkGiaEsistente finds a record of the same family for this
	 * equipment and visit; then the overwrite dialog takes over and may call done again.
	 */
	public void done() {

		if(checkGiaEsistente()){
			mostraDialog();
		}else{

			Manutenzione manut = new Manutenzione();
			// The scanned barcode is stored as the state note.
			manut.setNote_stato(barcode);

			// The action is loaded by azId so the full Azione is attached to the reading.
			Azione az = dbAzioni.selectById(azId);

			Visita visita = new Visita();
			// Only the id is set on this Visita before it is passed to insert.
			visita.setId(visitaId);

			manut.setDotazioneBeneClienteSito(dotazioneBeneClienteSito);
			String percentuale_monit = null;

			// 1-based level. Example: position 7 gives sel 8, which in standard mode selects the
			// second family with suffix 8 - 5 = 3.
			Integer sel = (spinner.getSelectedItemPosition() + 1);

			if (volatili != null && volatili == true) {
				// Any failure reading the pest class, such as nothing selected, is swallowed and
				// leaves infestante unset.
				try {
					TipoInfestanteClasse t = (TipoInfestanteClasse)spinnerInfestanti.getSelectedItem();
					manut.setInfestante(t.getProblemaChiamata());
					Log.e("DEBUG", manut.getInfestante().getValue() + " AAAAAAAAAAAAAAAAAAAAAAAA");
				}
				catch (Exception e) {

				}
				// Bird readings are stored in percentuale_monitVolatili and leave
				// percentuale_monit null.
				manut.setPercentuale_monitVolatili("sogliaVolatili" + sel);
			} else {

				// Levels 1–5 use the first control parameter's family; any parameter other than
				// coverage or consumption is treated as capture.
				if (sel < 6) {
					if (dotazioneBeneClienteSito.getAttrezzatura().getParametroControllo().equals(ParametroDiControllo.A_percentuale_superficie_coperta)) {
						percentuale_monit = "sogliaCopertura" + sel;
					} else if (dotazioneBeneClienteSito.getAttrezzatura().getParametroControllo().equals(ParametroDiControllo.A_percentuale_consumo)) {
						percentuale_monit = "sogliaConsumo" + sel;
					} else {
						percentuale_monit = "sogliaCattura" + sel;
					}
				} else {
					// Levels 6–10 exist only when getPercentuali2 was appended, so the second
					// parameter is non-null here.
					if (dotazioneBeneClienteSito.getAttrezzatura().getParametroControllo_secondo().equals(ParametroDiControllo.A_percentuale_superficie_coperta)) {
						percentuale_monit = "sogliaCopertura" + (sel - 5);
					} else if (dotazioneBeneClienteSito.getAttrezzatura().getParametroControllo_secondo().equals(ParametroDiControllo.A_percentuale_consumo)) {
						percentuale_monit = "sogliaConsumo" + (sel - 5);
					} else {
						percentuale_monit = "sogliaCattura" + (sel - 5);
					}

				}
				manut.setPercentuale_monit(percentuale_monit);
			}

			

			manut.setAzione(az);

			// Concatenating with an empty string turns the Editable into a String.
			manut.setNote_azione(note_azione.getText() + "");

			if (barcode != null && barcode.length() > 0) {
				manut.setLettoBarCodeInt(1L);
			}


				
			// When esisteQrCode returns true for this reading and visit, the read flag is set even
			// without a barcode.
			if (esisteQrCode(manut, visitaId)) {
				manut.setLettoBarCodeInt(1L);
			}
			
			SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// The "rigeneraFormulario" flag is written before the insert; commit writes
			// synchronously and apply queues the same values again.
			editor.putBoolean("rigeneraFormulario", true);
			editor.commit();
			editor.apply();
			
			// The row is inserted with the read flag as set above; clearing it afterwards changes
			// only the object handed to super.done.
			long id = dbManutenzioni.insert(manut, visita); 
			ricaricaAlert();
			manut.setLettoBarCodeInt(null);
			
			super.done(id, manut);


		}
	}
	
	/**
	 * Raises the "loadAlert" flag in the same preferences file after each saved reading.
	 */
	private void ricaricaAlert(){
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("loadAlert", true);
		editor.commit();
		editor.apply();
		
		
	}

	/**
	 * Asks whether to overwrite. "Si" deletes each record of this equipment and visit whose stored
	 * key contains the selected family prefix, then re-enters done, where checkGiaEsistente
	 * applies the same match and finds none left; "Annulla" does nothing. onResume is called right
	 * after show, without waiting for an answer.
	 */
	private void mostraDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Attenzione");

		builder.setIcon(R.drawable.info);


		builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {


				DBManutenzioni dbManutenzioni = new DBManutenzioni(Monitoraggio.this);
				LinkedList<Manutenzione> manutenzioni = dbManutenzioni.selectByDotazioneId(dotazioneBeneClienteSito.getId(), visitaId);

				// Recomputed from the spinner when the button is pressed, so it matches the
				// selection done will save.
				Integer sel = (spinner.getSelectedItemPosition() + 1);

				for(Manutenzione m : manutenzioni){
					String percentuale_monit = null;

					if (volatili) {
						percentuale_monit = "sogliaVolatili" + sel;
					} else if (sel < 6) {
						if (dotazioneBeneClienteSito.getAttrezzatura().getParametroControllo().equals(ParametroDiControllo.A_percentuale_superficie_coperta)) {
							percentuale_monit = "sogliaCopertura" + sel;
						} else if (dotazioneBeneClienteSito.getAttrezzatura().getParametroControllo().equals(ParametroDiControllo.A_percentuale_consumo)) {
							percentuale_monit = "sogliaConsumo" + sel;
						} else {
							percentuale_monit = "sogliaCattura" + sel;
						}
					} else {
						if (dotazioneBeneClienteSito.getAttrezzatura().getParametroControllo_secondo().equals(ParametroDiControllo.A_percentuale_superficie_coperta)) {
							percentuale_monit = "sogliaCopertura" + (sel - 5);
						} else if (dotazioneBeneClienteSito.getAttrezzatura().getParametroControllo_secondo().equals(ParametroDiControllo.A_percentuale_consumo)) {
							percentuale_monit = "sogliaConsumo" + (sel - 5);
						} else {
							percentuale_monit = "sogliaCattura" + (sel - 5);
						}

					}
					
					// Dropping the last character strips the level digit, e.g. "sogliaCattura4"
					// becomes "sogliaCattura"; the suffix is always a single digit 1–5, so the
					// whole family remains.
					percentuale_monit = percentuale_monit.substring(0, percentuale_monit.length() - 1);
					
					String letta = volatili ? m.getPercentuale_monitVolatili() : m.getPercentuale_monit();
					// Matching is by family and ignores case, so a stored "sogliaCattura2" is
					// deleted when level 4 is chosen.
					if(letta != null && letta.toLowerCase().contains(percentuale_monit.toLowerCase())){
						dbManutenzioni.deleteByManutenzioneId(m.getId());
					}
					
				}

				done();

			}
		});

		builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		
		builder.setMessage("Esiste gi\u00e0 un monitoraggio registrato, vuoi sovrascriverlo ?");     

		builder.show();
		onResume();
	}
	
	
	/**
	 * True if any record for this equipment and visit already holds a key of the same family as
	 * the current selection, whatever its level; false when there are no records or none match.
	 */
	private Boolean checkGiaEsistente(){
		
			DBManutenzioni dbManutenzioni = new DBManutenzioni(Monitoraggio.this);
			LinkedList<Manutenzione> manutenzioni = dbManutenzioni.selectByDotazioneId(dotazioneBeneClienteSito.getId(), visitaId);

			Integer sel = (spinner.getSelectedItemPosition() + 1);

			for(Manutenzione m : manutenzioni){
				String percentuale_monit = null;

				// Bird readings form their own family, stored in percentuale_monitVolatili.
				if (volatili) {
					percentuale_monit = "sogliaVolatili" + sel;
				} else if (sel < 6) {
					if (dotazioneBeneClienteSito.getAttrezzatura().getParametroControllo().equals(ParametroDiControllo.A_percentuale_superficie_coperta)) {
						percentuale_monit = "sogliaCopertura" + sel;
					} else if (dotazioneBeneClienteSito.getAttrezzatura().getParametroControllo().equals(ParametroDiControllo.A_percentuale_consumo)) {
						percentuale_monit = "sogliaConsumo" + sel;
					} else {
						percentuale_monit = "sogliaCattura" + sel;
					}
				} else {
					if (dotazioneBeneClienteSito.getAttrezzatura().getParametroControllo_secondo().equals(ParametroDiControllo.A_percentuale_superficie_coperta)) {
						percentuale_monit = "sogliaCopertura" + (sel - 5);
					} else if (dotazioneBeneClienteSito.getAttrezzatura().getParametroControllo_secondo().equals(ParametroDiControllo.A_percentuale_consumo)) {
						percentuale_monit = "sogliaConsumo" + (sel - 5);
					} else {
						percentuale_monit = "sogliaCattura" + (sel - 5);
					}

				}
				
				// Same digit stripping as in mostraDialog, so both apply the identical family
				// test.
				percentuale_monit = percentuale_monit.substring(0, percentuale_monit.length() - 1);
				
				Log.e("DEBUG", percentuale_monit + " " + m.getPercentuale_monit());
				// In bird mode the bird field is compared; a null stored value never matches.
				String letta = volatili ? m.getPercentuale_monitVolatili() : m.getPercentuale_monit();
				
				if(letta != null && letta.toLowerCase().contains(percentuale_monit.toLowerCase())){
					return true;
				}
				
			}

			return false;
	}

	/**
	 * Returns five spinner labels, one per level. Each is the site's value when non-null and
	 * non-empty, otherwise the company's; e.g. an empty site sogliaConsumo2 falls back to the
	 * company's sogliaConsumo2.
	 */
	public String[] getPercentuali() {

		Azienda a = dbAzienda.selectAzienda();
		Sito sito = dbSito.selectById(dotazioneBeneClienteSito.getSitoId());

		if (!volatili) {
			String[] copertura = new String[]{sito.getSogliaCopertura1() != null && !sito.getSogliaCopertura1().equals("") ? sito.getSogliaCopertura1() : a.getSogliaCopertura1(),
					sito.getSogliaCopertura2() != null && !sito.getSogliaCopertura2().equals("") ? sito.getSogliaCopertura2() : a.getSogliaCopertura2(),
					sito.getSogliaCopertura3() != null && !sito.getSogliaCopertura3().equals("") ? sito.getSogliaCopertura3() : a.getSogliaCopertura3(),
					sito.getSogliaCopertura4() != null && !sito.getSogliaCopertura4().equals("") ? sito.getSogliaCopertura4() : a.getSogliaCopertura4(),
					sito.getSogliaCopertura5() != null && !sito.getSogliaCopertura5().equals("") ? sito.getSogliaCopertura5() : a.getSogliaCopertura5()};

			String[] consumo = new String[]{sito.getSogliaConsumo1() != null && !sito.getSogliaConsumo1().equals("") ? sito.getSogliaConsumo1() : a.getSogliaConsumo1(),
					sito.getSogliaConsumo2() != null && !sito.getSogliaConsumo2().equals("") ? sito.getSogliaConsumo2() : a.getSogliaConsumo2(),
					sito.getSogliaConsumo3() != null && !sito.getSogliaConsumo3().equals("") ? sito.getSogliaConsumo3() : a.getSogliaConsumo3(),
					sito.getSogliaConsumo4() != null && !sito.getSogliaConsumo4().equals("") ? sito.getSogliaConsumo4() : a.getSogliaConsumo4(),
					sito.getSogliaConsumo5() != null && !sito.getSogliaConsumo5().equals("") ? sito.getSogliaConsumo5() : a.getSogliaConsumo5()};

			String[] cattura = new String[]{sito.getSogliaCattura1() != null && !sito.getSogliaCattura1().equals("") ? sito.getSogliaCattura1() : a.getSogliaCattura1(),
					sito.getSogliaCattura2() != null && !sito.getSogliaCattura2().equals("") ? sito.getSogliaCattura2() : a.getSogliaCattura2(),
					sito.getSogliaCattura3() != null && !sito.getSogliaCattura3().equals("") ? sito.getSogliaCattura3() : a.getSogliaCattura3(),
					sito.getSogliaCattura4() != null && !sito.getSogliaCattura4().equals("") ? sito.getSogliaCattura4() : a.getSogliaCattura4(),
					sito.getSogliaCattura5() != null && !sito.getSogliaCattura5().equals("") ? sito.getSogliaCattura5() : a.getSogliaCattura5()};

			// The first control parameter picks the family; anything but coverage or consumption
			// gets capture labels, matching the keys done builds for levels 1–5.
			if (dotazioneBeneClienteSito.getAttrezzatura().getParametroControllo().equals(ParametroDiControllo.A_percentuale_superficie_coperta)) {
				return copertura;
			} else if (dotazioneBeneClienteSito.getAttrezzatura().getParametroControllo().equals(ParametroDiControllo.A_percentuale_consumo)) {
				return consumo;
			} else {
				return cattura;
			}

		} else {
			Log.e("DEBUG", "ENTRO DENTRO SOGLIE VOLATILI");
			
			// This local array shadows the volatili field for the rest of the branch.
			String[] volatili = new String[] {
				sito.getSogliaVolatili1() != null && !sito.getSogliaVolatili1().equals("") ? sito.getSogliaVolatili1() : a.getSogliaVolatili1(),
				sito.getSogliaVolatili2() != null && !sito.getSogliaVolatili2().equals("") ?	sito.getSogliaVolatili2() : a.getSogliaVolatili2(),
				sito.getSogliaVolatili3() != null && !sito.getSogliaVolatili3().equals("") ? sito.getSogliaVolatili3() : a.getSogliaVolatili3(),
				sito.getSogliaVolatili4() != null && !sito.getSogliaVolatili4().equals("") ?  sito.getSogliaVolatili4() : a.getSogliaVolatili4(),
				sito.getSogliaVolatili5() != null && !sito.getSogliaVolatili5().equals("") ?  sito.getSogliaVolatili5() :a.getSogliaVolatili5()
			};
			
			return volatili;
		}
	}


	/**
	 * Same per-level fallback as getPercentuali, but the family is chosen by the second control
	 * parameter; onCreate calls it only when that parameter is non-null.
	 */
	public String[] getPercentuali2() {

		Azienda a = dbAzienda.selectAzienda();
		Sito sito = dbSito.selectById(dotazioneBeneClienteSito.getSitoId());

		String[] copertura = new String[]{sito.getSogliaCopertura1() != null && !sito.getSogliaCopertura1().equals("") ? sito.getSogliaCopertura1() : a.getSogliaCopertura1(),
				sito.getSogliaCopertura2() != null && !sito.getSogliaCopertura2().equals("") ? sito.getSogliaCopertura2() : a.getSogliaCopertura2(),
				sito.getSogliaCopertura3() != null && !sito.getSogliaCopertura3().equals("") ? sito.getSogliaCopertura3() : a.getSogliaCopertura3(),
				sito.getSogliaCopertura4() != null && !sito.getSogliaCopertura4().equals("") ? sito.getSogliaCopertura4() : a.getSogliaCopertura4(),
				sito.getSogliaCopertura5() != null && !sito.getSogliaCopertura5().equals("") ? sito.getSogliaCopertura5() : a.getSogliaCopertura5()};

		String[] consumo = new String[]{sito.getSogliaConsumo1() != null && !sito.getSogliaConsumo1().equals("") ? sito.getSogliaConsumo1() : a.getSogliaConsumo1(),
				sito.getSogliaConsumo2() != null && !sito.getSogliaConsumo2().equals("") ? sito.getSogliaConsumo2() : a.getSogliaConsumo2(),
				sito.getSogliaConsumo3() != null && !sito.getSogliaConsumo3().equals("") ? sito.getSogliaConsumo3() : a.getSogliaConsumo3(),
				sito.getSogliaConsumo4() != null && !sito.getSogliaConsumo4().equals("") ? sito.getSogliaConsumo4() : a.getSogliaConsumo4(),
				sito.getSogliaConsumo5() != null && !sito.getSogliaConsumo5().equals("") ? sito.getSogliaConsumo5() : a.getSogliaConsumo5()};

		String[] cattura = new String[]{sito.getSogliaCattura1() != null && !sito.getSogliaCattura1().equals("") ? sito.getSogliaCattura1() : a.getSogliaCattura1(),
				sito.getSogliaCattura2() != null && !sito.getSogliaCattura2().equals("") ? sito.getSogliaCattura2() : a.getSogliaCattura2(),
				sito.getSogliaCattura3() != null && !sito.getSogliaCattura3().equals("") ? sito.getSogliaCattura3() : a.getSogliaCattura3(),
				sito.getSogliaCattura4() != null && !sito.getSogliaCattura4().equals("") ? sito.getSogliaCattura4() : a.getSogliaCattura4(),
				sito.getSogliaCattura5() != null && !sito.getSogliaCattura5().equals("") ? sito.getSogliaCattura5() : a.getSogliaCattura5()};

		// The order of checks mirrors the second-parameter branch in done, so labels at positions
		// 5–9 line up with the stored keys.
		if (dotazioneBeneClienteSito.getAttrezzatura().getParametroControllo_secondo().equals(ParametroDiControllo.A_percentuale_superficie_coperta)) {
			return copertura;
		} else if (dotazioneBeneClienteSito.getAttrezzatura().getParametroControllo_secondo().equals(ParametroDiControllo.A_percentuale_consumo)) {
			return consumo;
		} else {
			return cattura;
		}

	}

	@Override
	public Activity getActivity() {
		return this;
	}


}
