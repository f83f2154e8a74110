/*
 * Shows the equipment placements (dotazioni) of the visited site as a filterable list inside a
 * VistaActivity tab, and launches the detail, scanner, camera and action screens from it. The
 * sector spinner and the equipment spinner both call onResume, which rebuilds the static lista
 * from the database, drops placements removed before the visit date and optionally those moved
 * during the visit or not matching a plan number. After that, the spinners and the tab title are
 * refreshed. The public filter methods (non-monitored, non-scanned, mandatory actions not done)
 * build a separate list and swap the adapter, and ripristinaTutte swaps lista back. The parent
 * activity must be a VistaActivity with a visit, because most methods read the site and visit from
 * it.
 */
package it.codebase.byron.mobile.attrezzature;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import it.codebase.byron.mobile.AzioniCorrettive;
import it.codebase.byron.mobile.CameraActivity;
import it.codebase.byron.mobile.IconContextMenu;
import it.codebase.byron.mobile.QrScanner;
import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.SettoreAdapter;
import it.codebase.byron.mobile.VistaActivity;
import it.codebase.byron.mobile.database.DBAzioni;
import it.codebase.byron.mobile.database.DBManutenzioni;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbAzioniObbligatorie;
import it.codebase.byron.mobile.database.DbDotazioneBeneClienteSito;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.Azione;
import it.codebase.byron.mobile.entity.AzioneObbligatoria;
import it.codebase.byron.mobile.entity.DotazioneAlertMobile;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Manutenzione;
import it.codebase.byron.mobile.entity.Settore;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.entity.enumer.TipoAzione;
import it.codebase.byron.mobile.util.BarcodeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Lista delle dotazioni del sito della visita, filtrabile per settore e
 * attrezzatura.
 */

public class AttrezzaturaList extends ListActivity implements OnItemClickListener,
		IconContextMenu.IconContextMenuOnClickListener,OnItemSelectedListener {

	/**
	 * Request code for the detail activity; onActivityResult treats it, and the code 11111, as
	 * "reload the list".
	 */
	private static final int LISTACLICK = 23;
	public static final int PRE_ALERT = 5544;

	private DBAzioni dbAzioni;
	private DbDotazioneBeneClienteSito dbdot;
	/**
	 * Rebuilt by every impostaLista call, so whichever filter ran last decides what the list view
	 * shows.
	 */
	private AttrezzaturaAdapter attrezzaturaAdapter;
	private VistaActivity parent;
	private String numero = null;
	
	
	private LinkedList<Attrezzatura> attrezzature;
	private DbAttrezzature dbAttrezzature;
	private AttrezzaturaSpinnerAdapter attrezzaturaSpinnerAdapter;
	
	
	private LinkedList<Settore> settori;
	private DbSettori dbSettori;
	private SettoreAdapter settoreAdapter;
	
	
	
	private boolean filtra = false;
	/**
	 * Equipment chosen in the second spinner; -1 is the "Tutti" entry and means no equipment
	 * filter.
	 */
	private Long attrezzaturaIdSel = -1l;
	
	/**
	 * This same list object is handed to each new adapter, so the adapter sees the clear and add
	 * calls made on it in onResume until onActivityResult replaces it. After onResume it holds the
	 * placements moved during the visit.
	 */
	private LinkedList<DotazioneBeneClienteSito> dotToRemove = new LinkedList<DotazioneBeneClienteSito>();
	
	/**
	 * Maps a placement id to the alert colour received in refreshAlert, and is passed to the
	 * adapter for row colouring.
	 */
	Map<Long,String> mappaDotAlert = new HashMap<Long, String>();
	
	/**
	 * Placement that the action menu, the barcode update and the camera act on; it is kept across
	 * recreation through onSaveInstanceState.
	 */
	private DotazioneBeneClienteSito selezionata = null;
	
	/**
	 * Static backing list of the main adapter; onResume clears and refills it in place so the
	 * adapter keeps pointing to it.
	 */
	public static LinkedList<DotazioneBeneClienteSito> lista;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		
		// Restores the placement chosen before the activity was recreated, so a pending scan
		// result still has a target.
		if(savedInstanceState != null){
			selezionata = (DotazioneBeneClienteSito) savedInstanceState
				.getSerializable("selezionata");
		}
		
		
		this.dbAzioni = new DBAzioni(this);
		this.dbdot = new DbDotazioneBeneClienteSito(this);

		if (parent == null) {
			parent = (VistaActivity) getParent();
		}

		setContentView(R.layout.attrezzatura_list);

		lista = new LinkedList<DotazioneBeneClienteSito>();
		
		
		dotToRemove = new LinkedList<DotazioneBeneClienteSito>();
		// The adapter is created on the still-empty lista; onResume fills it later.
		impostaLista(lista, mappaDotAlert);
		
		getListView().setOnItemClickListener(this);
		
		
		Spinner sett = (Spinner) findViewById(R.id.spinner01);
		Spinner attr = (Spinner) findViewById(R.id.spinner02);
		
		
		this.settori = new LinkedList<Settore>(); 
		this.dbSettori = new DbSettori(this);
		this.settoreAdapter = new SettoreAdapter(this,android.R.layout.simple_spinner_item,settori);
		this.settoreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sett.setAdapter(this.settoreAdapter);
		sett.setOnItemSelectedListener(this);
		
		
		this.attrezzature = new LinkedList<Attrezzatura>(); 
		this.dbAttrezzature = new DbAttrezzature(this);
		this.attrezzaturaSpinnerAdapter = new AttrezzaturaSpinnerAdapter(this,android.R.layout.simple_spinner_item,attrezzature);
		this.attrezzaturaSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		attr.setAdapter(this.attrezzaturaSpinnerAdapter);
		attr.setOnItemSelectedListener(this);
	
		
		Iterator<Settore> i = settori.iterator();
		Settore t;
		while(i.hasNext()){
			t = i.next();
			if(t.getId() == parent.getSettoreIdSel()) {
				break;
			}
		}
	
		lista.clear();	
		// Gives the list the whole site content until onResume applies the sector and equipment
		// filters.
		lista.addAll(dbdot.selectBySitoIdOrdinato(parent.getVisita().getSito().getId()));
		
		DotazioneBeneClienteSito dotazione = (DotazioneBeneClienteSito) extras.getSerializable("dotazione");
		// When started with a specific placement, for example after a barcode or NFC read, the
		// detail screen opens at once with the same extras. The result then comes back as
		// LISTACLICK.
		if(dotazione != null) {
			selezionata = dotazione;
			Intent i2 = new Intent(AttrezzaturaList.this,AttrezzatureHomeActivity.class);
			i2.putExtra("idDotazione", dotazione.getId());
			i2.putExtra("barcode", extras.getString("barcode"));
			i2.putExtra("nfc", extras.getString("nfc"));
			i2.putExtra("visitaId", parent.getVisita().getId());
			AttrezzaturaList.this.startActivityForResult(i2, LISTACLICK);
		}
	
		Button b = (Button) findViewById(R.id.menuAzioni);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((VistaActivity)getParent()).setIsMenuFromDot(true);
				((VistaActivity)getParent()).openOptionsMenu();
			}
		});

	}
	
	private void impostaLista(List<DotazioneBeneClienteSito> list, Map<Long,String> map) {
		setAttrezzaturaAdapter(new AttrezzaturaAdapter(this,
				R.layout.attrezzatura_row, 
				list,
				parent.getVisita(),
				dotToRemove,
				map
				));
		setListAdapter(getAttrezzaturaAdapter());
	}

	@Override
	public void onResume(){
		super.onResume();
		// Nothing is loaded when the visit has no site.
		if(this.parent.getVisita().getSito()!=null){
			parent.refresh();
			this.getAttrezzaturaAdapter().notifyDataSetChanged();
			
			// All'avvio, filtro solo per settore di interesse.  
			Log.e("sito id", ""+parent.getVisita().getSito().getId());
			lista.clear();
			// Four combinations of sector (null or set) and equipment (-1 or an id) choose the
			// query. For example, a sector of 7 with equipment 3 uses
			// selectBySettoreIdAttrIdOrdinato(7, 3), and a null sector with -1 loads the whole
			// site.
			if(parent.getSettoreIdSel()!=null && this.attrezzaturaIdSel == -1)
				lista.addAll(dbdot.selectBySettoreIdOrdinato(parent.getSettoreIdSel()));
			else if(parent.getSettoreIdSel()!=null && this.attrezzaturaIdSel > -1)
				lista.addAll(dbdot.selectBySettoreIdAttrIdOrdinato(parent.getSettoreIdSel(),this.attrezzaturaIdSel));
			else if(parent.getSettoreIdSel()==null && this.attrezzaturaIdSel > -1)
				lista.addAll(dbdot.selectByAttrIdOrdinato(parent.getVisita().getSito().getId(), this.attrezzaturaIdSel));
			else if(parent.getSettoreIdSel() == null && attrezzaturaIdSel.longValue() == -1)
				lista.addAll(dbdot.selectBySitoIdOrdinato(parent.getVisita().getSito().getId()));
			
			dotToRemove.clear();
			// A placement is kept when it has no removal date or the date is not earlier than the
			// visit date. Only those removed before the visit are collected and dropped.
			for(DotazioneBeneClienteSito dot : lista){
				if(dot.getData_rimozione() == null
						||!dot.getData_rimozione().before(parent.getVisita().getData())){
				} else {
					dotToRemove.add(dot);
				}
			}
			lista.removeAll(dotToRemove);
			
			// Dotazioni movimentate nella visita
			dotToRemove.clear();
			List<DotazioneBeneClienteSito>dotMov = dbdot.selectMovimentate(
					parent.getVisita().getSito().getId(),
					parent.getVisita().getId()
					);
			for(DotazioneBeneClienteSito dot : dotMov){
				dotToRemove.add(dot);
			}

			// Placements moved in this visit are hidden only while filtra is true.
			if(filtra){
				lista.removeAll(dotToRemove);
			}
			
			
			
			if( numero != null && numero.length() > 0 ){
				// Walks backwards so that removing by index does not skip the next item. A number
				// such as "12" keeps only rows whose plan number is 12. An unparsable number, or a
				// row without a plan number, throws and that row is removed too, so the filter can
				// empty the list.
				for(int i = lista.size() - 1;i >= 0 ;i--){
					DotazioneBeneClienteSito dot = lista.get(i);
					try{
						Integer num = Integer.parseInt(numero);
						if(dot.getNumero_in_pianta().intValue() != 
								num.intValue()){
							lista.remove(i);
						}
					} catch (Exception e){
						lista.remove(i);
					}
				}
			}
			
			
			this.getAttrezzaturaAdapter().notifyDataSetChanged();
			
			/* Recupero i settori */
			this.settori.clear();
			this.settori.addAll(dbSettori.selectBySitoId(this.parent.getVisita().getSito().getId()));
			this.settoreAdapter.notifyDataSetChanged();
			
			
			
			// Rebuilds the equipment spinner: "Tutti" with id -1 comes first, followed by each
			// distinct equipment used on the site, sorted.
			this.attrezzature.clear();
			List<Attrezzatura> attr = new ArrayList<Attrezzatura>();
			List<Long> mappaAttr = new ArrayList<Long>();

			List<DotazioneBeneClienteSito> tuttoSito = this.dbdot.selectBySitoId(this.parent.getVisita().getSito().getId());
			
			/* inserimento item "Tutti" nello spinner */
			Attrezzatura tutti = new Attrezzatura();
			tutti.setId(new Long(-1));
			tutti.setDescrizione(this.getResources().getString(R.string.tutti));
			attr.add(tutti);
			
			List<Attrezzatura> attrezzatureTemp = new ArrayList<Attrezzatura>();
			// mappaAttr makes sure each equipment id is loaded once, however many placements use
			// it.
			for (DotazioneBeneClienteSito dot : tuttoSito) {
				if (dot.getAttrezzaturaId()!=null && !mappaAttr.contains(dot.getAttrezzaturaId()))
				{
					attrezzatureTemp.add(this.dbAttrezzature.selectById(dot.getAttrezzaturaId()));
					mappaAttr.add(dot.getAttrezzaturaId());
				}
			}
			
			try {
				// Sorts by lower-cased description, and by id when two descriptions match. Any
				// exception during sorting is swallowed, and the list is added as it stands.
				Collections.sort(attrezzatureTemp, new Comparator<Attrezzatura>() {
					@Override
					public int compare(Attrezzatura s1, Attrezzatura s2) {
						if(s1.getDescrizione().toLowerCase().compareTo(
								s2.getDescrizione().toLowerCase()) == 0){
							return s1.getId().compareTo(s2.getId());
						} else {
							return s1.getDescrizione().toLowerCase().compareTo(
									s2.getDescrizione().toLowerCase());
						}
					}
				}
						);
			} catch (Exception e) {
			}
			attr.addAll(attrezzatureTemp);
			
			this.attrezzature.addAll(attr);
			this.attrezzaturaSpinnerAdapter.notifyDataSetChanged();
	
			
			((TextView)((VistaActivity)this.getParent()).getTabHost().getTabWidget().getChildAt(0).findViewById(android.R.id.title)).setText(this.getResources().getString(R.string.dispositivi) + "("+this.getListView().getAdapter().getCount()+")");
					
		}
	}
	
	
	/**
	 * Forwards to onItemClick and always reports the click as handled.
	 */
	public boolean setOnItemClickListener(AdapterView<?> parent, View v,int position, long id){
		onItemClick(parent, v, position, id);
		return true;
	}

	
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is an adapter position, except -2, which keeps the previously selected placement.
		if(id != -2){
			selezionata = (DotazioneBeneClienteSito) getAttrezzaturaAdapter().getItem(id);
		}
		IconContextMenu menu = new IconContextMenu(this, id);
		List<Azione> azioni = this.dbAzioni.selectByAttrezzatura(
				selezionata.getAttrezzaturaId());
		Resources r = getResources();
		// Each action of the placement's equipment becomes a menu entry whose item id is the
		// action id; onClick reads that id back.
		for (Azione a : azioni) {
			menu.addItem(r, "" + a.getTipo_azione().getValue(),
					R.drawable.occhio, a.getId().intValue());
		}
		menu.setOnClickListener(this);
		return menu.createMenu(getResources().getString(R.string.azione));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(selezionata!=null){
			outState.putSerializable("selezionata", selezionata);
		}
		
	}

	
	
	
	@Override
	public void onClick(int item) {
		Manutenzione m = new Manutenzione();
		if (item == -1) {
			try {
				startActivityForResult(new Intent(this, QrScanner.class), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		} else if(item == -2){
			Intent intent2 = new Intent(AttrezzaturaList.this,CameraActivity.class);
			intent2.putExtra("idDotazione", selezionata.getId());
			startActivityForResult(intent2, 0);
			return;
		}
		Azione a = this.dbAzioni.selectById(new Long(item));
		m.setDotazioneBeneClienteSito(selezionata);
		m.setAzione(a);
		parent.getVisita().getManutenzioni().add(m);
			
		this.getAttrezzaturaAdapter().notifyDataSetChanged(); 
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Object item =parent.getItemAtPosition(position);
		if(item instanceof Attrezzatura){
			attrezzaturaIdSel = ((Attrezzatura)item).getId();
			onResume();
		}
		else{
			Long tmpid = ((Settore)item).getId();
			this.parent.setSettoreIdSel(tmpid);
			if(tmpid.longValue() == -1L)
				this.parent.setSettoreIdSel(null);
			onResume();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// With no sector selected, the sector filter is cleared and the list is reloaded.
		this.parent.setSettoreIdSel(null);
		onResume();
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request 0 is shared by the scanner and the camera. When the result carries SCAN_RESULT,
		// the normalised barcode is stored on the selected placement.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				if(intent==null) return;
				String contents = intent.getStringExtra("SCAN_RESULT");
				contents = BarcodeUtils.parserizzaBarcode(contents);
				intent.getStringExtra("SCAN_RESULT_FORMAT");
				dbdot.updateBarcode(selezionata.getId(),contents);
			}
			
		} else if (requestCode == LISTACLICK || requestCode == 11111) {
			parent.refresh();
			lista.clear();
			getAttrezzaturaAdapter().notifyDataSetChanged();
			getAttrezzaturaAdapter().notifyDataSetInvalidated();
			
			// The static list and dotToRemove are replaced with new empty objects, and the adapter
			// is rebuilt without alert colours. onResume, which follows the activity result, fills
			// the new lista again.
			lista = new LinkedList<DotazioneBeneClienteSito>();
			dotToRemove = new LinkedList<DotazioneBeneClienteSito>();
			//il secondo parametro influisce sull'alert delle dotazioni
			impostaLista(lista, null);
			
			//refresh
			getAttrezzaturaAdapter().notifyDataSetChanged();
			getAttrezzaturaAdapter().notifyDataSetInvalidated();
			parent.getTabHost().refreshDrawableState();

		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent i = new Intent(AttrezzaturaList.this, AttrezzatureHomeActivity.class);
		// The adapter's item id is sent as the placement id to the detail screen.
		i.putExtra("idDotazione", id);
		i.putExtra("visitaId", parent.getVisita().getId());
		AttrezzaturaList.this.startActivityForResult(i,LISTACLICK);
	
	}

	public void setAttrezzaturaAdapter(AttrezzaturaAdapter attrezzaturaAdapter) {
		this.attrezzaturaAdapter = attrezzaturaAdapter;
	}

	public AttrezzaturaAdapter getAttrezzaturaAdapter() {
		return attrezzaturaAdapter;
	}
	
	
	private void aggiustaMenuItem(MenuItem i ){
		// Colours the whole title white through a span covering its full length.
		SpannableString s = new SpannableString(i.getTitle());
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
		i.setTitle(s);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem i = menu.add(Menu.NONE, 3, Menu.NONE, R.string.filtra);
		aggiustaMenuItem(i);
		i.setIcon(R.drawable.filter);
		i = menu.add(Menu.NONE,6,Menu.NONE,R.string.nuova_manutenzione);
		aggiustaMenuItem(i);
		i.setIcon(R.drawable.add_dispositivo);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean isFiltra() {
		return filtra;
	}

	public void setFiltra(boolean filtra) {
		this.filtra = filtra;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}
	
	public void refreshAlert(String json){
		Log.e("DEBUG", "ENTRO REFRESH ? " + json);
		
		// An empty or null JSON leaves the current alerts as they are. Otherwise the JSON is
		// parsed as a Visita, and each of its alerts maps a placement id to a colour.
		if(json!=null && json.length()>0){
			try{
				this.mappaDotAlert.clear();
				
				Visita v = new Gson().fromJson(json, Visita.class);
							
				List<DotazioneAlertMobile> alerts = v.getListaDotazioneAlertMobile();
				for(DotazioneAlertMobile alert : alerts){
					this.mappaDotAlert.put(alert.getIdDotazione(), alert.getColore());
				}
				
				// Rebuilds the adapter on the full lista so the new colours show. Any filtered
				// view that was shown is replaced.
				impostaLista(lista, mappaDotAlert);

				// The alert banner is only shown, never hidden, here. A click opens the corrective
				// actions screen for the visit.
				if(!this.mappaDotAlert.isEmpty()){
					final TextView alert = (TextView) findViewById(R.id.textAlert);				
					alert.setVisibility(View.VISIBLE);
					alert.setOnClickListener(new OnClickListener() {				
						@Override
						public void onClick(View v) {
							Intent i = new Intent(AttrezzaturaList.this, AzioniCorrettive.class);
							i.putExtra("visitaId", ((VistaActivity)getParent()).getVisita().getId());
							startActivity(i);
						}
					});
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}


	public void filtraNonMonitorate() {
		DBManutenzioni dbManutenzioni = new DBManutenzioni(AttrezzaturaList.this);
		List<DotazioneBeneClienteSito> tmp = new ArrayList<DotazioneBeneClienteSito>();
		
		
		// Reads the items currently in the adapter, so this filter narrows whatever view is
		// already shown.
		for (int i = 0; i < getListAdapter().getCount(); i++) {
			boolean monitorata = true;
			DotazioneBeneClienteSito dot = (DotazioneBeneClienteSito) getListAdapter().getItem(i);
			
			LinkedList<Manutenzione> manutenzioni = dbManutenzioni.selectByDotazioneId(
					dot.getId(), 
					((VistaActivity)getParent()).getVisita().getId());
			// solo le dotazioni con azioni di monitoraggio o conta/rimozione infestanti
			int daMonitorare = 1;
			List<Azione> listaAzioni = this.dbAzioni.selectByAttrezzatura(dot.getAttrezzaturaId());
			for(Azione azione : listaAzioni){
				if(azione.getTipo_azione().equals(TipoAzione.monitoraggio)
						|| azione.getTipo_azione().equals(TipoAzione.Conta_Infestanti)
						|| azione.getTipo_azione().equals(TipoAzione.rimozione_infestanti)
						)
				{
					daMonitorare = 0;
				}
			}
			
			if (daMonitorare ==0){
			  	int checkMonit = 0;
			  	for(Manutenzione m : manutenzioni){
			  		if(TipoAzione.monitoraggio.equals(m.getAzione().getTipo_azione()) 
			  				&& m.getPercentuale_monit() != null 
			  				&& m.getPercentuale_monit().length() > 0) {
			  			checkMonit ++;
			  		}
			  		
			  		if(TipoAzione.rimozione_infestanti.equals(m.getAzione().getTipo_azione()) || TipoAzione.Conta_Infestanti.equals(m.getAzione().getTipo_azione())) {
			  			if(m.getInfestante() != null && m.getQuantita_infestante_rimosso() != null)
			  				checkMonit ++;
			  		}
			  		
			  		if(m.getAzione()!= null && TipoAzione.Rilievo_Stato_Postazione.equals(m.getAzione().getTipo_azione())
			  				&& !m.getStato().toLowerCase().equals("regolare")
			  				|| m.getAzione() != null && TipoAzione.Rimozione_Attrezzatura.equals(m.getAzione().getTipo_azione())
			  				|| m.getAzione() != null && TipoAzione.sostituzione.equals(m.getAzione().getTipo_azione())
			  				) {
			  			checkMonit ++;
						break;
			  		}
			  	}
			  	
			  	// Only placements that need monitoring and have none of the counted records end up
			  	// in the list.
			  	if (checkMonit == 0)
		  			monitorata = false;
		 	 	else
		 	 		monitorata = true;
			  		  	
			}
			if (monitorata == false){
				tmp.add(dot);
			}
		}
		
		impostaLista(tmp,this.mappaDotAlert);
	}

	public void ripristinaTutte() {
		impostaLista(lista,this.mappaDotAlert);
	}

	public void dotazioniNonScannate() {
		DBManutenzioni dbManutenzioni = new DBManutenzioni(AttrezzaturaList.this);
		List<DotazioneBeneClienteSito> tmp = new ArrayList<DotazioneBeneClienteSito>();
		// Iterates the full lista, not the current adapter content. A placement with no
		// maintenance in this visit is always listed.
		for (int i = 0; i < lista.size(); i++) {
			DotazioneBeneClienteSito dot = lista.get(i);
			
			LinkedList<Manutenzione> manutenzioni = dbManutenzioni.selectByDotazioneId(
					dot.getId(), 
					((VistaActivity)getParent()).getVisita().getId());

			if(!manutenzioni.isEmpty()){
				int countCheck = 0;
				
			  	for(Manutenzione m : manutenzioni){
			  		// A non-regular status survey, a removal or a replacement resets the count to
			  		// 0 and stops the loop, so the placement is excluded even if earlier records
			  		// were counted. Otherwise each record whose barcode-read flag is null or 0
			  		// adds one.
			  		if(m.getAzione()!= null && TipoAzione.Rilievo_Stato_Postazione.equals(m.getAzione().getTipo_azione()) 
			  				&& !m.getStato().toLowerCase().equals("regolare")
			  				|| m.getAzione() != null && TipoAzione.Rimozione_Attrezzatura.equals(m.getAzione().getTipo_azione())
			  				|| m.getAzione() != null && TipoAzione.sostituzione.equals(m.getAzione().getTipo_azione())
			  			) {
						//esclusa
			  			countCheck = 0;
						break;
			  		} else if(m.getLettoBarCodeInt() == null
			  				|| m.getLettoBarCodeInt() == 0){
						countCheck++;
			  		}
			  	}
			  	
			  	// For example, two records with one unread barcode and no excluding record give a
			  	// count of 1, so the placement is listed as not scanned.
			  	if(countCheck > 0){
			  		tmp.add(dot);
			  	}
			}else {
				tmp.add(dot);
			}
		}
		
		impostaLista(tmp,this.mappaDotAlert);
		
	}
	
  /**
   * Returns true when at least one maintenance of the given action type exists for this placement
   * in the current visit.
   */
  private boolean checkAzioneSvolta(TipoAzione tipoAza,DotazioneBeneClienteSito dot){
   	DBManutenzioni dbManutenzioni = new DBManutenzioni(this);
   	
   	LinkedList<Manutenzione> manutenzioni = dbManutenzioni.selectByDotazioneId(
   			dot.getId(),
   			parent.getVisita().getId(),
   			tipoAza
   			);
   	
   	if(!manutenzioni.isEmpty()){
   		return true;
   	} else {
   		return false;
   	}
   }

  public void dotazioniNonLavorateObbligatoria(){
  	List<DotazioneBeneClienteSito> tmp = new ArrayList<DotazioneBeneClienteSito>();
  	
  	DbDotazioneBeneClienteSito dbDot = new DbDotazioneBeneClienteSito(this);
  	DbAzioniObbligatorie dbAza = new DbAzioniObbligatorie(this);
  	
  	// This local list shadows the static lista and holds the whole site from the database, so
  	// sector, equipment and removal-date filters do not apply here.
  	LinkedList<DotazioneBeneClienteSito> lista = dbDot.selectBySitoId(parent.getVisita().getSito().getId());
  	
  	Boolean esclusione = false;
	DBManutenzioni manutenzioni = new DBManutenzioni(this);  	
  	
  	for(DotazioneBeneClienteSito dot : lista){
 		esclusione = false;
 		// A placement is excluded when an equipment removal was recorded in this visit, or when a
 		// status survey contains "rotta", "mancante" or "inaccessibile", compared in lower case.
 		esclusione = !manutenzioni.selectByDotazioneId(
 				dot.getId()
 				,parent.getVisita().getId()
 				,TipoAzione.Rimozione_Attrezzatura)
 		.isEmpty();
  		
   		List<Manutenzione> manutenzioniStatoRilievo = manutenzioni.selectByDotazioneId(
 				dot.getId()
 				,parent.getVisita().getId()
 				,TipoAzione.Rilievo_Stato_Postazione);
 		if (!manutenzioniStatoRilievo.isEmpty()){
 			for (Manutenzione m : manutenzioniStatoRilievo){
 				if (m.getStato().toLowerCase().contains("rotta") || m.getStato().toLowerCase().contains("mancante") || m.getStato().toLowerCase().contains("inaccessibile") ){
 					esclusione =  true;
 				}
 			}
 		}
  		if (!esclusione){
		  	LinkedList<AzioneObbligatoria> listaAzioni = dbAza.selectByAttrezzaturaId(dot.getAttrezzaturaId());
		  	
		  	if(!listaAzioni.isEmpty()){
		  		// A placement is listed as soon as one mandatory action for its equipment has no
		  		// record in the visit. The break stops it from being added twice.
		  		for(AzioneObbligatoria aza : listaAzioni){
		  			if(!checkAzioneSvolta(aza.getAzione().getTipo_azione(),dot)) {
		  				tmp.add(dot);
		  				break;
		  			}
		  		}
		  	}
  		}
  	}
  	
  	impostaLista(tmp,this.mappaDotAlert);
  }
}
