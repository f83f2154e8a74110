/*
 * Base activity that records an action (a Manutenzione) on one equipment placement and can repeat
 * it on the other placements of the same equipment in the same visit. onCreate reads the
 * placement, action and visit ids from the intent extras, opens the database helpers and takes the
 * shared list AttrezzaturaList.lista; subclasses assign estendiAzione and scegliDotazioni in their
 * onCreate so onPostCreate can wire them. A subclass inserts the first record and then calls done,
 * which either finishes with the inserted count as result or, when the toggle is on, asks for
 * confirmation. After confirmation, estendiAzione copies the record on a worker thread, reporting
 * progress and the final count through handler. A manual selection made in the popup narrows the
 * targets to the checked placements.
 */
package it.codebase.byron.mobile.attrezzature.azioni;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.adapters.ScegliDotAdapter;
import it.codebase.byron.mobile.attrezzature.AttrezzaturaList;
import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DBAzioni;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.entity.enumer.TipoAzione;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Generica extends Activity {
	protected DbDotazioneBeneClienteSito dbDotazioneBeneClienteSito;
	protected DBManutenzioni dbManutenzioni;
	protected DotazioneBeneClienteSito dotazioneBeneClienteSito;
	protected DbAttrezzature dbAttrezzature;
	protected DBAzioni dbAzioni;
	protected String barcode = "";
	protected Long azId;
	protected DBAzienda dbAzienda;
	protected DbSiti dbSito;
	protected Long visitaId;
	/**
	 * Rebuilt by each estendiAzioneDialog call: placements with the same attrezzatura id as the
	 * current one, excluding the current placement itself.
	 */
	protected ArrayList<DotazioneBeneClienteSito> dotazioniFiltrate;
	protected LinkedList<DotazioneBeneClienteSito> dotazioni;
	/**
	 * Non-null only while the toggle is on; when non-empty it replaces dotazioniFiltrate as the
	 * target set, and each item's checkSceliDot flag decides whether it is used.
	 */
	private List<DotazioneBeneClienteSito> dotazioniManuale;
	private Resources res;
	/**
	 * When false, done and the extension paths neither set a result nor finish the activity.
	 */
	private Boolean termina = true;
	/**
	 * Count from the first insert, added to the extension count in the final message so the result
	 * covers both.
	 */
	private long inserimentoIniziale = 0;
	private ProgressDialog dialog = null;
	/**
	 * Messages posted by the worker thread in estendiAzione are handled here, so the dialog and
	 * finish are only touched from this handler. what 1 updates the progress, -1 dismisses the
	 * dialog, and any other value ends the activity with a result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The total shown is the number of items the loop will process, carried in arg1.
				dialog.setMessage("Inserimento " + msg.obj + "/" + msg.arg1);
			} else if (msg.what == -1) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} else {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// obj carries the initial count plus the extension inserts, e.g. 1 + 3 gives
				// result 4.
				Long inserted = (Long) msg.obj;
				setResult(inserted.intValue());
				finish();
			}		
		}

	};
	private Manutenzione manutenzione;
	protected ToggleButton estendiAzione;
	protected Button scegliDotazioni;


	@Override
	public void onBackPressed() {
		// Going back reports zero inserted records to the caller.
		setResult(0);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Bundle extras = getIntent().getExtras();
		Long dotazId = extras.getLong("dotazioneId");
		azId = extras.getLong("Azioneid");		
		Log.d("barcode", "azId "+ azId);
		res  = getResources();
		visitaId = extras.getLong("visitaId");
		barcode = extras.getString("barcode");
		dbManutenzioni = new DBManutenzioni(this);
		dbDotazioneBeneClienteSito = new DbDotazioneBeneClienteSito(this);
		dotazioneBeneClienteSito = dbDotazioneBeneClienteSito.selectById(dotazId);
		dbAttrezzature = new DbAttrezzature(this);
		dbAzioni = new DBAzioni(this);
		dbAzienda = new DBAzienda(this);
		dbSito = new DbSiti(this);
		dotazioneBeneClienteSito.setAttrezzatura(dbAttrezzature.selectById(dotazioneBeneClienteSito.getAttrezzaturaId()));
		// This is the static list itself, not a copy, so setting checkSceliDot below changes the
		// same objects other screens hold.
		dotazioni = AttrezzaturaList.lista;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Runs after the subclass onCreate, so the widgets it assigned are available here.
		super.onPostCreate(savedInstanceState);

		if (estendiAzione != null) {
			estendiAzione.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Switching on builds the manual list with the same filter as
					// estendiAzioneDialog and pre-checks every candidate, so without further
					// choices all of them are extended.
					if (isChecked) {
						if (scegliDotazioni != null) {
							scegliDotazioni.setVisibility(View.VISIBLE);
						}
						dotazioniManuale = new ArrayList<DotazioneBeneClienteSito>();
						for (DotazioneBeneClienteSito d : dotazioni) {
							if (d.getAttrezzaturaId().longValue() == dotazioneBeneClienteSito.getAttrezzaturaId().longValue() && dotazioneBeneClienteSito.getId().longValue() != d.getId().longValue()) {
								dotazioniManuale.add(d);
								d.setCheckSceliDot(true);
							}
						}
					} else {
						if (scegliDotazioni != null) {
							scegliDotazioni.setVisibility(View.GONE);
						}
						// Switching off drops the manual list, so estendiAzione falls back to
						// dotazioniFiltrate.
						dotazioniManuale = null;
					}
				}
			});
		}
		
		if (scegliDotazioni != null) {
			scegliDotazioni.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					scegliDotPopup();	
				}
			});	
		}
	}
	
	/**
	 * Shows the manual candidates in a non-cancelable dialog whose OK button has no listener and
	 * so just closes it; the range button re-marks the checks.
	 */
	private void scegliDotPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = this.getLayoutInflater();
        
    	String title = getResources().getString(R.string.scegli_dotazioni);
        builder.setTitle(title);
        
        //disabilito fuori click
		builder.setCancelable(false);
		
		final View inflate = inflater.inflate(R.layout.scegli_dot_dialog, null);
        builder
             .setView(inflate)
	         .setPositiveButton("OK", null);
        builder.create();
        AlertDialog alert = builder.show();
        
    	ListView selezionate = (ListView) alert.findViewById(R.id.scegliDotListView);
    	
    	// The adapter works on the same objects as dotazioniManuale, so flag changes show after
    	// notifyDataSetChanged.
    	final ScegliDotAdapter sda  = new ScegliDotAdapter(this, -1, dotazioniManuale);
    	selezionate.setAdapter(sda);
    	
        Button selDota = (Button) inflate.findViewById(R.id.selDotaMulti);
        selDota.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					EditText da = (EditText) inflate.findViewById(R.id.da);
					EditText a = (EditText ) inflate.findViewById(R.id.a);
					
					// An empty bound keeps the full int range: with "da" empty and "a" = 5, every
					// number up to 5 is selected.
					int indX = Integer.MIN_VALUE;
					int indY = Integer.MAX_VALUE;
					
					if (da.getText() != null && !da.getText().toString().trim().isEmpty()) { 
						// Non-numeric input throws here, before the loop, so the exception is
						// printed and no flag changes.
						indX = Integer.parseInt(da.getText().toString().trim());	
					}
					if (a.getText() != null && !a.getText().toString().trim().isEmpty()) { 
						indY = Integer.parseInt(a.getText().toString().trim());
					}
					
					// Each item is unchecked first, so a new range replaces the previous
					// selection. With da = 3 and a = 5, only numbers 3, 4 and 5 stay checked, and
					// items without a number are unchecked.
					for (DotazioneBeneClienteSito quale : getDotazioniManuale()) {
						quale.setCheckSceliDot(false);
						if (quale.getNumero_in_pianta() != null 
								&& quale.getNumero_in_pianta().intValue() >= indX
								&& quale.getNumero_in_pianta().intValue() <= indY) {
							quale.setCheckSceliDot(true);
						}
					}
					
					sda.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        
	}

	/**
	 * Returns true when any record for the same placement in the given visit has lettoBarCodeInt
	 * equal to 1, so copied records inherit the scanned flag.
	 */
	public Boolean esisteQrCode(Manutenzione manuSplit, Long visitaMan) {
		List<Manutenzione> ms = dbManutenzioni.selectByDotazioneId(manuSplit.getDotazioneBeneClienteSito().getId(), visitaMan);
		for (Manutenzione man : ms) {
			if (man.getLettoBarCodeInt() != null && man.getLettoBarCodeInt() == 1) {												
				return true;
			}
		}
		return false;
	}
	/**
	 * insert is the count from the first record. The number shown is dotazioniManuale's size when
	 * it is non-empty, otherwise dotazioniFiltrate's size.
	 */
	protected void estendiAzioneDialog(final int insert){
		inserimentoIniziale = insert;
		dotazioniFiltrate = new ArrayList<DotazioneBeneClienteSito>();
		if (dotazioni != null) {
			for (DotazioneBeneClienteSito d : dotazioni) {
				if (d.getAttrezzaturaId().longValue() == dotazioneBeneClienteSito.getAttrezzaturaId().longValue() && dotazioneBeneClienteSito.getId().longValue() != d.getId().longValue()) {
					dotazioniFiltrate.add(d);
				}
			}			
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(res.getString(R.string.estendi_azione_txt, dotazioniManuale != null && !dotazioniManuale.isEmpty() ? dotazioniManuale.size() : dotazioniFiltrate.size() ) )
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Yes extends the record saved by done into manutenzione.
		        	   estendiAzione(manutenzione);
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // No closes with the initial count only when termina is true; otherwise the
		        	   // dialog simply closes.
		        	   if(termina != null && termina){
		        		   dialog.cancel();
		        		   setResult(insert);
		        		   finish();
		        	   }
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}

	public ProgressDialog getDialog() {
		return dialog;
	}

	public void setDialog(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * The same Manutenzione is reused as a template: the note is cleared and the barcode flag
	 * reset, so each copy gets that flag only from esisteQrCode. The progress dialog is shown
	 * before the worker starts.
	 */
	protected void estendiAzione(final Manutenzione manu) {
		manu.setNote_stato("");
		manu.setEstendiAzione(true);
		manu.setLettoBarCodeInt(null);
		dialog = new ProgressDialog(this);
        dialog.setMessage("Inserimento ");
        dialog.show();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<DotazioneBeneClienteSito> listaDot = new ArrayList<DotazioneBeneClienteSito>();
				// Manual mode keeps only checked items; otherwise every filtered placement is a
				// target.
				if (dotazioniManuale != null && !dotazioniManuale.isEmpty()) {
					for (DotazioneBeneClienteSito dm : dotazioniManuale) {
						if (dm.getCheckSceliDot()) {
							listaDot.add(dm);
						}
					}
				} else {
					listaDot.addAll(dotazioniFiltrate);
				}
				
				long i =0;
				int numero = 0;
				for(DotazioneBeneClienteSito d:listaDot){
					Log.e("DEBUG", "CICLO "  + d.getNumero_in_pianta());
					if (dotazioniManuale != null && !dotazioniManuale.isEmpty()) {
						if (!d.getCheckSceliDot()) {
							continue;
						}
					}
					Log.e("DEBUG", "AVANZO CICLO "  + d.getNumero_in_pianta());
					Boolean trovata = false;
					Visita v = new Visita();
					v.setId(visitaId);
					// Reports progress with a 1-based counter for each target processed.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = new Integer(numero + 1);
					msg.arg1 = listaDot.size();
					numero++;
					handler.sendMessage(msg);
					// A target is skipped when it already has, in this visit, a monitoring record
					// of the same type whose percentuale_monit matches ignoring its last two
					// characters; a record of the same type, rimozione_infestanti or
					// Conta_Infestanti, with the same infestante; or any record using the same
					// product id.
					for(Manutenzione m: dbManutenzioni.selectByDotazioneId(d.getId(),visitaId)){
						try{
							if(m.getAzione().getTipo_azione().getValue().equals(manu.getAzione().getTipo_azione().getValue())
									&& m.getAzione().getTipo_azione().getValue().equals(TipoAzione.monitoraggio.getValue())
									&& manu.getPercentuale_monit().substring(0,manu.getPercentuale_monit().length()-2)
										.equals(m.getPercentuale_monit().substring(0,m.getPercentuale_monit().length()-2))){
								trovata = true;
								break;
							}
							else if(m.getAzione().getTipo_azione().getValue().equals(manu.getAzione().getTipo_azione().getValue())
									&& (m.getAzione().getTipo_azione().equals(TipoAzione.rimozione_infestanti ) || m.getAzione().getTipo_azione().equals(TipoAzione.Conta_Infestanti ) )
									&& m.getInfestante().equals(manu.getInfestante())){
								trovata = true;
								break;
							}
							else if(m.getProdottoUsato()!=null && manu.getProdottoUsato() != null && manu.getProdottoUsato().getId().equals(  m.getProdottoUsato().getId())){
								trovata = true;
								break;
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					if(!trovata){
						// Only the placement and the barcode flag change between inserts; each
						// insert's return value is added to i.
						manu.setDotazioneBeneClienteSito(d);
						
						if (esisteQrCode(manu, v.getId())) {
							manu.setLettoBarCodeInt(Long.valueOf(1));
						}
						i = i + dbManutenzioni.insert(manu,v);
						manu.setLettoBarCodeInt(null);
					}	
				}
				
				// The progress dialog is dismissed before the final result message is sent.
				Message msg = new Message();
				msg.what = -1;
				handler.sendMessage(msg);				
				
				if(termina != null && termina){
        		    Message msgAll = new Message();
        		    msgAll.what = 2;
        		    msgAll.obj = new Long(i + inserimentoIniziale);
					handler.sendMessage(msgAll);
				}
			}
		}).start();
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Synchronous variant run on the calling thread over dotazioniFiltrate, which must already be
	 * built by estendiAzioneDialog. It skips a placement only if it already has a monitoring
	 * record of the same type, ignores exceptions, and reports i without inserimentoIniziale.
	 */
	protected void estendiAzioneTutto(Manutenzione manu){
		manu.setNote_stato("");
		manu.setEstendiAzione(true);
		long i =0;
		for(DotazioneBeneClienteSito d:dotazioniFiltrate){
			Boolean trovata = false;
			Visita v = new Visita();
			v.setId(visitaId);
			for(Manutenzione m: dbManutenzioni.selectByDotazioneId(d.getId(),visitaId)){
				try{
					if(m.getAzione().getTipo_azione().getValue().equals(manu.getAzione().getTipo_azione().getValue())){
						if(m.getAzione().getTipo_azione().getValue().equals(TipoAzione.monitoraggio.getValue())){
							trovata = true;
							break;
						}
					}
				}catch(Exception e){}
			}
			if(!trovata){
				manu.setDotazioneBeneClienteSito(d);
				i = i + dbManutenzioni.insert(manu,v);
			}	
		}
		if(termina != null && termina){
		    setResult((int)i);
		    finish();
		}
	}
	
	public DBManutenzioni getDbManutenzioni() {
		return dbManutenzioni;
	}

	public void setDbManutenzioni(DBManutenzioni dbManutenzioni) {
		this.dbManutenzioni = dbManutenzioni;
	}

	public DbDotazioneBeneClienteSito getDbDotazioneBeneClienteSito() {
		return dbDotazioneBeneClienteSito;
	}

	public void setDbDotazioneBeneClienteSito(
			DbDotazioneBeneClienteSito dbDotazioneBeneClienteSito) {
		this.dbDotazioneBeneClienteSito = dbDotazioneBeneClienteSito;
	}

	public DotazioneBeneClienteSito getDotazioneBeneClienteSito() {
		return dotazioneBeneClienteSito;
	}

	public void setDotazioneBeneClienteSito(
			DotazioneBeneClienteSito dotazioneBeneClienteSito) {
		this.dotazioneBeneClienteSito = dotazioneBeneClienteSito;
	}

	public DbAttrezzature getDbAttrezzature() {
		return dbAttrezzature;
	}

	public void setDbAttrezzature(DbAttrezzature dbAttrezzature) {
		this.dbAttrezzature = dbAttrezzature;
	}

	public Long getAzId() {
		return azId;
	}

	public void setAzId(Long azId) {
		this.azId = azId;
	}

	public Long getVisitaId() {
		return visitaId;
	}

	public void setVisitaId(Long visitaId) {
		this.visitaId = visitaId;
	}

	public DBAzioni getDbAzioni() {
		return dbAzioni;
	}

	public void setDbAzioni(DBAzioni dbAzioni) {
		this.dbAzioni = dbAzioni;
	}

	/**
	 * Defaults termina to true, so the activity finishes unless the extension dialog takes over.
	 */
	public void done(long i, Manutenzione c) {
		this.done(i,c,true);
		
	}
	
	/**
	 * Stores termina and the inserted record for the dialog buttons. estendiAzione must have been
	 * set by the subclass, because it is read here without a null check.
	 */
	public void done(long i, Manutenzione c,Boolean termina) {
		this.termina = termina;
		manutenzione = c;
		
		if (estendiAzione.isChecked()) {
			estendiAzioneDialog((int)i);
		} else {
			if(termina != null && termina){
				setResult((int)i);
				finish();
			}
		}
	}

	public LinkedList<DotazioneBeneClienteSito> getDotazioni() {
		return dotazioni;
	}

	public void setDotazioni(LinkedList<DotazioneBeneClienteSito> dotazioni) {
		this.dotazioni = dotazioni;
	}

	public List<DotazioneBeneClienteSito> getDotazioniManuale() {
		return dotazioniManuale;
	}
	
}
