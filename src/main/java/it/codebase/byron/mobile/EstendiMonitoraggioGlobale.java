/*
 * Activity that creates monitoring maintenance records in bulk for the equipment at one site
 * during one visit. onCreate reads the site and visit ids from the intent, opens the database
 * helpers, and calls caricaPercentuali, which fills three spinners (coverage, consumption,
 * capture) with five threshold labels each. The save button runs applica. For each of the site's
 * equipment allocations it checks that the equipment offers a monitoring action, that the checkbox
 * for its control parameter is ticked, and that this visit has no earlier monitoring of that kind.
 * If all three hold, it inserts one Manutenzione that carries the threshold slot chosen in the
 * matching spinner.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DBAzioni;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Sito;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.entity.enumer.ParametroDiControllo;
import it.codebase.byron.mobile.entity.enumer.TipoAzione;

import java.util.LinkedList;

public class EstendiMonitoraggioGlobale extends Activity {

	private Spinner spinnerCopertura, spinnerConsumo, spinnerCattura;
	private Button applica;
	/**
	 * Each array holds five threshold labels, and spinner position p stands for threshold slot
	 * p+1.
	 */
	private String[] a_percentuale_coperta, a_consumo, a_cattura;
	private Long idSito, idVisita;
	private DBAzienda dbAzienda;
	private DbSiti dbSito;
	private DbDotazioneBeneClienteSito dbDotazioneBeneClienteSito;
	private DbAttrezzature dbAttrezzature;
	private DBAzioni dbAzioni;
	private DBManutenzioni dbManutenzioni;
	/**
	 * The checkboxes decide which control-parameter groups applica generates records for; an
	 * unticked group is skipped entirely.
	 */
	private CheckBox checkConsumo, checkCopertura, checkCattura;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_estendi_monitoraggio_globale);
		spinnerCopertura=(Spinner)findViewById(R.id.spinnerMonitoraggioCopertura);
		spinnerConsumo=(Spinner)findViewById(R.id.spinnerMonitoraggioConsumo);
		spinnerCattura=(Spinner)findViewById(R.id.spinnerMonitoraggioCattura);
		checkConsumo=(CheckBox)findViewById(R.id.checkConsumo);
		checkCopertura=(CheckBox)findViewById(R.id.checkCopertura);
		checkCattura=(CheckBox)findViewById(R.id.checkCattura);
		applica=(Button)findViewById(R.id.salva);
		applica.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				applica();
			}
			
		});

	    
	    // The intent must carry extras, since getExtras() returns null otherwise; a missing key
	    // yields 0 from getLong.
	    idSito=this.getIntent().getExtras().getLong("idSito");
	    idVisita= this.getIntent().getExtras().getLong("idVisita");
	    dbAzienda=new DBAzienda(this);
	    dbSito=new DbSiti(this);
	    dbDotazioneBeneClienteSito=new DbDotazioneBeneClienteSito(this);
	    dbAttrezzature=new DbAttrezzature(this);
	    dbAzioni=new DBAzioni(this);
	    dbManutenzioni=new DBManutenzioni(this);
	    // This must run after idSito, dbAzienda and dbSito are set, because it reads all three,
	    // and before the loops below, which iterate the arrays it assigns.
	    this.caricaPercentuali();
		ArrayAdapter<String> dataAdapter= new  ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCopertura.setAdapter(dataAdapter);
		for(String s:a_percentuale_coperta) {
			// Null thresholds are added as empty strings, so each spinner still has five entries
			// and positions stay aligned with slots 1 to 5.
			dataAdapter.add(s!=null ? s : "");
		}
		
		ArrayAdapter<String> dataAdapter2= new  ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerConsumo.setAdapter(dataAdapter2);
		for(String s:a_consumo) {
			dataAdapter2.add(s!=null ? s : "");
		}
		
		ArrayAdapter<String> dataAdapter3= new  ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCattura.setAdapter(dataAdapter3);
		for(String s:a_cattura) {
			dataAdapter3.add(s!=null ? s : "");
		}

	}
	/**
	 * Each slot takes the site's value when that value is non-null and non-empty, and otherwise
	 * falls back to the company-wide value. For example, an empty site sogliaCopertura2 with a
	 * company value of "40" puts "40" in slot index 1.
	 */
	public void caricaPercentuali(){
		Azienda azienda = dbAzienda.selectAzienda();
		Sito sito=dbSito.selectById(idSito);
		
	    String sogliaCopertura1= sito.getSogliaCopertura1()!=null && !sito.getSogliaCopertura1().equals("")? sito.getSogliaCopertura1() : azienda.getSogliaCopertura1();
	    String sogliaCopertura2= sito.getSogliaCopertura2()!=null && !sito.getSogliaCopertura2().equals("")? sito.getSogliaCopertura2() : azienda.getSogliaCopertura2();
	    String sogliaCopertura3= sito.getSogliaCopertura3()!=null && !sito.getSogliaCopertura3().equals("")? sito.getSogliaCopertura3() : azienda.getSogliaCopertura3();
	    String sogliaCopertura4= sito.getSogliaCopertura4()!=null && !sito.getSogliaCopertura4().equals("")? sito.getSogliaCopertura4() : azienda.getSogliaCopertura4();
	    String sogliaCopertura5= sito.getSogliaCopertura5()!=null && !sito.getSogliaCopertura5().equals("")? sito.getSogliaCopertura5() : azienda.getSogliaCopertura5();
	    
		// The array order fixes the spinner order, which applica turns back into a slot number by
		// adding one to the selected position.
		String[] sogliePercCopertura={sogliaCopertura1,sogliaCopertura2,sogliaCopertura3,sogliaCopertura4,sogliaCopertura5};
		
	    String sogliaConsumo1= sito.getSogliaConsumo1()!=null && !sito.getSogliaConsumo1().equals("")? sito.getSogliaConsumo1() : azienda.getSogliaConsumo1();
	    String sogliaConsumo2= sito.getSogliaConsumo2()!=null && !sito.getSogliaConsumo2().equals("")? sito.getSogliaConsumo2() : azienda.getSogliaConsumo2();
	    String sogliaConsumo3= sito.getSogliaConsumo3()!=null && !sito.getSogliaConsumo3().equals("")? sito.getSogliaConsumo3() : azienda.getSogliaConsumo3();
	    String sogliaConsumo4= sito.getSogliaConsumo4()!=null && !sito.getSogliaConsumo4().equals("")? sito.getSogliaConsumo4() : azienda.getSogliaConsumo4();
	    String sogliaConsumo5= sito.getSogliaConsumo5()!=null && !sito.getSogliaConsumo5().equals("")? sito.getSogliaConsumo5() : azienda.getSogliaConsumo5();
	    
		String[] sogliePercConsumo={sogliaConsumo1,sogliaConsumo2,sogliaConsumo3,sogliaConsumo4,sogliaConsumo5};
		
	    String sogliaCattura1= sito.getSogliaCattura1()!=null && !sito.getSogliaCattura1().equals("")? sito.getSogliaCattura1() : azienda.getSogliaCattura1();
	    String sogliaCattura2= sito.getSogliaCattura2()!=null && !sito.getSogliaCattura2().equals("")? sito.getSogliaCattura2() : azienda.getSogliaCattura2();
	    String sogliaCattura3= sito.getSogliaCattura3()!=null && !sito.getSogliaCattura3().equals("")? sito.getSogliaCattura3() : azienda.getSogliaCattura3();
	    String sogliaCattura4= sito.getSogliaCattura4()!=null && !sito.getSogliaCattura4().equals("")? sito.getSogliaCattura4() : azienda.getSogliaCattura4();
	    String sogliaCattura5= sito.getSogliaCattura5()!=null && !sito.getSogliaCattura5().equals("")? sito.getSogliaCattura5() : azienda.getSogliaCattura5();
	    
						
		String[] sogliePercCattura={sogliaCattura1,sogliaCattura2,sogliaCattura3,sogliaCattura4,sogliaCattura5};
		
		a_percentuale_coperta=sogliePercCopertura;
		a_consumo=sogliePercConsumo;
		a_cattura=sogliePercCattura;
					
		
	}
	/**
	 * Returns true when the current visit already holds at least one Manutenzione for this
	 * allocation with the given monitoring key. This keeps a second run of applica from
	 * duplicating records. It opens its own DBManutenzioni instead of using the field.
	 */
	private  Boolean esisteMonitPrecedenti(String tipomon,DotazioneBeneClienteSito dBCS){
		DBManutenzioni dbManutezioni=new DBManutenzioni(this);
		
		LinkedList<Manutenzione> listamonit= dbManutezioni.selectByDotazioneIdMon(dBCS.getId(), idVisita, tipomon);
		
		if (!listamonit.isEmpty()){
			return true;
		}else {
			return false;
		}
		
	}
	public void applica(){
		
		// The site is reloaded by id, and all of its equipment allocations are fetched to be
		// considered one by one.
		Sito sito = dbSito.selectById(idSito);
		LinkedList<DotazioneBeneClienteSito> listadbcs = dbDotazioneBeneClienteSito.selectBySitoId(sito.getId());
		
		TipoAzione monitoraggio = TipoAzione.monitoraggio;
		Log.e("DEBUG","SIZE DBCS "+listadbcs.size());

		// Every generated record is linked to the action with id 8. If that action cannot be
		// loaded, the method stops here with a toast before anything is inserted.
		Azione azioneMonit = dbAzioni.selectById(8L);
		
		if (azioneMonit==null || azioneMonit.getId() == null) {
			Toast.makeText(this, "Errore: azione \"Monitoraggio\" non trovata.", Toast.LENGTH_LONG).show();
			return;
		}
		
		// These locals shadow the fields of the same name for the rest of the method.
		DBManutenzioni dbManutenzioni = new DBManutenzioni(this);
		DBAzioni dbAzioni=new DBAzioni(this);
		int count=0;
		for (DotazioneBeneClienteSito dBCS: listadbcs) {
			Attrezzatura attrezzatura=dbAttrezzature.selectById(dBCS.getAttrezzaturaId());
			Manutenzione manut= new Manutenzione();
			Boolean trovato=false;

			// trovato becomes true if any action registered for this equipment has the monitoring
			// type; otherwise the allocation is skipped.
			LinkedList<Azione> listazioni= dbAzioni.selectByAttrezzatura(dBCS.getAttrezzaturaId());
			for (Azione azione:listazioni){
				if (azione.getTipo_azione().equals(monitoraggio)){
					trovato=true;
					
				}
			}
			String percentuale="";
			
			if (trovato==false){
				continue;
			}else {
				// Equipment whose control parameter is none of the three handled values is
				// skipped.
				if (attrezzatura.getParametroControllo().equals(ParametroDiControllo.A_cattura)){
					
					// The key records the slot, not the threshold text. For example, spinner
					// position 2 gives "sogliaCattura3". count tallies allocations selected for
					// insertion.
					if (checkCattura.isChecked() && esisteMonitPrecedenti("sogliaCattura", dBCS)==false){
						Log.e("DEBUG","ENTRO FOR CATTURA");
						percentuale="sogliaCattura"+(spinnerCattura.getSelectedItemPosition()+1);
						count++;
					}else {
						continue;
					}
					
				}else if (attrezzatura.getParametroControllo().equals(ParametroDiControllo.A_percentuale_consumo)){
					if (checkConsumo.isChecked() && esisteMonitPrecedenti("sogliaConsumo", dBCS)==false){
					Log.e("DEBUG","ENTRO FOR CONSUMO");
					// Same pattern for consumption: position 0 gives "sogliaConsumo1".
					percentuale="sogliaConsumo"+(spinnerConsumo.getSelectedItemPosition()+1);
					count++;
					}else {
						continue;
					}
				}else if (attrezzatura.getParametroControllo().equals(ParametroDiControllo.A_percentuale_superficie_coperta)){
					if (checkCopertura.isChecked() && esisteMonitPrecedenti("sogliaCopertura", dBCS)==false){
					Log.e("DEBUG","ENTRO FOR COPERTURA");
					// Same pattern for coverage, using the coverage spinner's position.
					percentuale="sogliaCopertura"+(spinnerCopertura.getSelectedItemPosition()+1);
					count++;
					}else {
						continue;
					}
				}else {
					continue;
				}
			}
			
			// Only allocations that passed every check reach here; the record is flagged as
			// created by extending the action across the site.
			manut.setDotazioneBeneClienteSito(dBCS);
			manut.setEstendiAzione(true);
			manut.setPercentuale_monit(percentuale);
			manut.setAzione(azioneMonit);

			// The Visita carries only the id, which is all the shown code sets before passing it
			// to insert.
			Visita visita = new Visita();
			visita.setId(idVisita);

			// A failed insert is printed and the loop moves on to the next allocation, so earlier
			// inserts are kept.
			try {
				dbManutenzioni.insert(manut, visita);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		// The count is shown and the activity closes, returning to the caller.
		Toast.makeText(this, "Generate " +count +" manutenzioni", Toast.LENGTH_LONG).show();

		this.finish();
	}
	

}
