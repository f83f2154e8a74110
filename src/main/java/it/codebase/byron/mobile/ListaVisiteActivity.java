/*
 * Lists the visits of one customer as a column of checkboxes and runs actions on the checked ones.
 * The customer id comes from the "idCliente" extra. onResume rebuilds the list from DbVisite, and
 * each checkbox's view id is set to its visit id. Actions are started from the custom menu dialog
 * or the standard menu, and each one reloads its visits by checkbox id. Close, resend and delete
 * write to the database, then call onResume to redraw the list. The edit, questionnaire and print
 * actions, and the ScaricaStampa runnables, share the selected visit through the visita and prot
 * fields.
 */
package it.codebase.byron.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.database.DBClienti;
import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.CustomMenuEntry;
import it.codebase.byron.mobile.entity.Visita;
import it.codebase.byron.mobile.util.ActivityMtt;
import it.codebase.byron.mobile.util.CustomMenuAdapter;
import it.codebase.byron.mobile.util.OpenFileHtml;
import it.codebase.byron.mobile.util.PermessiUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ListaVisiteActivity extends ActivityMtt implements IconContextMenu.IconContextMenuOnClickListener
{

	/**
	 * Action ids used both for the custom dialog menu entries and for the standard MenuItem ids;
	 * the two onMenuItemSelected methods dispatch by comparing intValue.
	 */
	private static final Integer CHIUDI_VISITA = Integer.valueOf("1");
	private static final Integer STAMPA_R_VISITA = Integer.valueOf("2");
	private static final Integer MODIFICA_VISITA = Integer.valueOf("3");
	private static final Integer ELIMINA = Integer.valueOf("4");
	private static final Integer RITRASMETTI = Integer.valueOf("5");
	private static final Integer STAMPA_RAPPORTO_VISITA = Integer.valueOf("6");
	private static final Integer QUESTIONARIO = Integer.valueOf("7");

	/**
	 * Every child is a CheckBox, one per visit; the selection loops cast each child to CheckBox,
	 * so adding any other view type here would make them throw.
	 */
	private LinearLayout listaVisite;
	private DbVisite dbVisite;
	private DBClienti dbClienti;
	private long clienteId;
	private AlertDialog deleteAlert;
	/**
	 * Visit picked by the latest selection loop in modifica, creaQuestionario, stampa or
	 * stampaRapporto; onInit and the download runnables read it.
	 */
	Visita visita;
	/**
	 * Protocol prefix for print URLs; stampa, stampaRapporto and both runnables switch it to
	 * "https" when the port is 443, and no code here sets it back to "http".
	 */
	String prot = "http";
	
	
 
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// The delete confirmation is built once; "yes" runs elimina on whatever is checked at that
		// moment, and "no" only closes the dialog.
		deleteAlert = new AlertDialog.Builder(this).create();
		deleteAlert.setTitle(getResources().getString(R.string.crea_visita));
		deleteAlert.setMessage(getResources().getString(R.string.del_visita));
		deleteAlert.setButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int which)
			{
				elimina();
			}
		});
		deleteAlert.setButton2(getResources().getString(R.string.no), new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int which)
			{
			}
		});
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_visite);

		// getExtras() must hold "idCliente"; getLong returns 0 when the key is absent.
		clienteId = getIntent().getExtras().getLong("idCliente");
		dbVisite = new DbVisite(this);
		dbClienti = new DBClienti(this);
		
		TextView intestazione = (TextView) findViewById(R.id.intest);
		ImageButton imageMenuRosko = (ImageButton) findViewById(R.id.imageMenuRosko);
			
		// Both the icon and the header open the options menu, which leads to onCreateOptionsMenu
		// building the custom dialog.
		imageMenuRosko.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
			openOptionsMenu();
			}
		});
		
		intestazione.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
			openOptionsMenu();
			}
		});
		
		listaVisite = (LinearLayout) findViewById(R.id.listaVisite);
	
			
	}

	
	
	/**
	 * Clears the transmitted marker on each checked visit and saves it through insert, so onResume
	 * shows it in red again.
	 */
	protected void ritrasmetti()
	{
		
		for (int i = 0; i < listaVisite.getChildCount(); i++)
		{
			CheckBox box = (CheckBox)listaVisite.getChildAt(i);
			if(box.isChecked()){
				final Visita v = dbVisite.selectById(box.getId());
				v.setTrasmesso(null);
				dbVisite.insert(v);
			}
		}

		listaVisite.invalidate();

		// Calling onResume directly rebuilds the list from the database; new CheckBox views are
		// created, so every box comes back unchecked.
		ListaVisiteActivity.this.onResume();
	}
	
	
	/**
	 * Needs exactly one checked visit, which then opens in VistaActivity through onInit. With none
	 * or several checked, a toast is shown; with several, visita is left on the last checked one.
	 */
	protected void modifica()
	{ 	  
		int count = 0;
		for (int i = 0; i < listaVisite.getChildCount(); i++)
		{
			CheckBox box = (CheckBox)listaVisite.getChildAt(i);
			if(box.isChecked()){
				final Visita v = dbVisite.selectById(box.getId());
				visita = v;
				// Each checked visit is written back through insert before the count is checked.
				dbVisite.insert(v);
				count+=1;
			}
		}

		if (count == 0)
		{
			Toast.makeText(this, "Selezionare una visita", 2000).show();
		}else if (count > 1)
		{
			Toast.makeText(this, "Selezionare solo una visita", 2000).show();
		}else if (count == 1)
		{
		
		this.onInit(0);
			
		}

		
	}
	
	
	/**
	 * Closes each checked visit that has no duration yet, setting it to the whole minutes from its
	 * start to now; visits already closed keep their duration.
	 */
	protected void chiudi()
	{ 	
		
		for (int i = 0; i < listaVisite.getChildCount(); i++)
		{
			CheckBox box = (CheckBox)listaVisite.getChildAt(i);
			if(box.isChecked()){
				final Visita v = dbVisite.selectById(box.getId());
				final Date d = v.getData();
				final long dt = new Date().getTime() - d.getTime();
				if(v.getDurata_in_minuti() == null){
					// Integer division truncates. For example, a start 90 minutes ago gives
					// 5400000 ms, then 5400000 / 1000 / 60 = 90, stored as "90"; a start 89
					// seconds ago gives "1".
					v.setDurata_in_minuti((dt / 1000 / 60) + "");
					dbVisite.insert(v);
				}	
			}
		}

		listaVisite.invalidate();

		ListaVisiteActivity.this.onResume();
	}

	/**
	 * Run only from the confirmation dialog; deletes each checked visit by its checkbox id, then
	 * rebuilds the list.
	 */
	protected void elimina()
	{ 	
		
		for (int i = 0; i < listaVisite.getChildCount(); i++)
		{
			CheckBox box = (CheckBox)listaVisite.getChildAt(i);
			if(box.isChecked()){
				dbVisite.deleteVisita(box.getId());
			}
		}

		listaVisite.invalidate();

		ListaVisiteActivity.this.onResume();
	}
	
	
	/**
	 * Text colour follows the last matching rule: an untransmitted visit is red whatever its
	 * state; otherwise a closed visit is blue and an open one green. The initial grey is always
	 * overwritten.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// removeAllViews runs before the query and again after it, so the container is emptied
		// even if old children were added meanwhile.
		listaVisite.removeAllViews();

		final LinkedList<Visita> lista = dbVisite.selectByClienteId(clienteId);
		listaVisite.removeAllViews();
		int i = 0;
		for (final Visita m : lista)
		{
			final CheckBox box = new CheckBox(this);
			// The visit id is narrowed to int; the selection loops pass box.getId() back to
			// selectById, so a visit id must fit in an int for the lookup to return the same
			// visit.
			box.setId(m.getId().intValue());
			box.setText(getDescrizione(m));
			listaVisite.addView(box);
			box.setTextColor(Color.parseColor("#5f5f5f"));
			if (m.getDurata_in_minuti() != null) box.setTextColor(getResources().getColor(R.color.dark_blue));
			if (m.getDurata_in_minuti() == null) box.setTextColor(getResources().getColor(R.color.dark_green));
			if (m.getTrasmesso() == null) box.setTextColor(getResources().getColor(R.color.dark_red));
			// Rows alternate background by position: rows 0, 2, 4… are light grey and the others
			// white.
			if(i % 2 == 0 ){
				box.setBackgroundColor(Color.parseColor("#ebebeb"));
			} else {
				box.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			box.setPadding(28, 2, 0, 2);
			box.setTextSize(18);
			i++;
		}
		listaVisite.invalidate();
		
		// Header shows the customer's company name, looked up by the same clienteId.
		final ClienteFornitore f = dbClienti.selectById(clienteId);
		final TextView testo = (TextView)findViewById(R.id.textView1);
		testo.setText(f.getRagione_sociale());
	}

	/**
	 * Builds the two-line label. Line one is the visit date as dd/MM/yyyy, followed by " - Durata:
	 * N minuti" or " (Non conclusa)" when there is no duration. Line two is the customer's company
	 * name, " - ", and the site description.
	 */
	private CharSequence getDescrizione(final Visita v)
	{
		final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String minuti = " (Non conclusa)";
		if(v.getDurata_in_minuti() != null){
			minuti = " - Durata: " + v.getDurata_in_minuti() + " minuti";
		}
		final String nome = sdf.format(v.getData()) + minuti + "\n" + v.getClienteFornitore().getRagione_sociale() + " - " + v.getSito().getDescrizione();
		return nome;
	}

	/**
	 * Does nothing when PermessiUtil.permessiPosizioneConcessi returns false. Otherwise it opens
	 * VistaActivity with the customer, site and visit ids of visita, using request code 1; the
	 * parameter is not read.
	 */
	public void onInit(final int OPTION_MENU) {
		boolean permessoConcesso = PermessiUtil.permessiPosizioneConcessi(this);
		if (!permessoConcesso) {
			return;
		}

		Intent intent = new Intent(this, VistaActivity.class);
		intent.putExtra("selezionato", visita.getClienteFornitore().getId());
		intent.putExtra("sitoId", visita.getSito().getId());
		intent.putExtra("visitaId", visita.getId());
		

		startActivityForResult(intent, 1);
	}

	@Override
	public void onClick(final int which)
	{
		
	}
	
	/**
	 * Wraps the item title in a span that paints the whole text white.
	 */
	private void aggiustaMenuItem(MenuItem item) {
		final SpannableString s = new SpannableString(item.getTitle());
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
		item.setTitle(s);
	}
	
	
	/**
	 * Adds no items to the system Menu. It builds the custom list dialog and stores it with
	 * setAlertDialogMenu, and entries appear in the order they are added here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		View layout = creaDialog(R.layout.menu_custom_mtt);
			
	    final List<CustomMenuEntry> listaMenu = new ArrayList<CustomMenuEntry>();
	    CustomMenuAdapter adapter;
	    
	    listaMenu.add(new CustomMenuEntry(ListaVisiteActivity.CHIUDI_VISITA, "Chiudi", R.drawable.stopvisita, null, null));
	    listaMenu.add(new CustomMenuEntry(ListaVisiteActivity.STAMPA_R_VISITA, "Stampa", R.drawable.stampar, null, null));
	    listaMenu.add(new CustomMenuEntry(ListaVisiteActivity.STAMPA_RAPPORTO_VISITA, "Stampa Rapporto", R.drawable.print, null, null));
	    listaMenu.add(new CustomMenuEntry(ListaVisiteActivity.MODIFICA_VISITA, "Modifica", R.drawable.editvisita, null, null));
	    listaMenu.add(new CustomMenuEntry(ListaVisiteActivity.RITRASMETTI, "Ritrasmetti", R.drawable.uploadblurosko, null, null));
	    listaMenu.add(new CustomMenuEntry(ListaVisiteActivity.QUESTIONARIO, "Questionario", R.drawable.dialog, null, null));
	    listaMenu.add(new CustomMenuEntry(ListaVisiteActivity.ELIMINA, "Elimina", R.drawable.deleteblurosko, null, null));
	    
	    adapter = new CustomMenuAdapter(this, R.layout.menu_custom_mtt, listaMenu);
	    
	    getLayoutInflater();
	    final ListView lv = (ListView)layout.findViewById(R.id.menu_custom_list_view);
	    lv.setAdapter(adapter);
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {		
				// Dispatches the chosen entry by its id, then dismisses the stored dialog.
				onMenuItemSelected(listaMenu.get(position));
				getAlertDialogMenu().dismiss();
				
		
				
			}
		});
	    
	    setAlertDialogMenu(getMenuDialogBuilder().create());
	    
		return true;
	}

	
	
	/**
	 * Matches the entry id against the action constants; Elimina only shows the confirmation, and
	 * the delete happens in its "yes" handler.
	 */
	public void onMenuItemSelected(CustomMenuEntry item) {
		
		
		if (item.getIdVoce().intValue() == ListaVisiteActivity.ELIMINA.intValue()) {
			deleteAlert.show();
		}

		if (item.getIdVoce().intValue() == ListaVisiteActivity.CHIUDI_VISITA.intValue()) {
			this.chiudi();
		}

		if (item.getIdVoce().intValue() == ListaVisiteActivity.STAMPA_R_VISITA.intValue()) {
			this.stampa();
		}
		if (item.getIdVoce().intValue() == ListaVisiteActivity.STAMPA_RAPPORTO_VISITA.intValue()) {
			this.stampaRapporto();
		}
		if (item.getIdVoce().intValue() == ListaVisiteActivity.MODIFICA_VISITA.intValue()) {
			this.modifica();
		}
		if (item.getIdVoce().intValue() == ListaVisiteActivity.RITRASMETTI.intValue()) {
			this.ritrasmetti();
		}
		if (item.getIdVoce().intValue() == ListaVisiteActivity.QUESTIONARIO.intValue()) {
			this.creaQuestionario();
		}
			

	}
	
	/**
	 * Same dispatch for items of the standard menu, by item id, then defers to the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		
		if (item.getItemId() == ListaVisiteActivity.ELIMINA.intValue()) {
			deleteAlert.show();
		}

		if (item.getItemId() == ListaVisiteActivity.CHIUDI_VISITA.intValue()) {
			this.chiudi();
		}

		if (item.getItemId() == ListaVisiteActivity.STAMPA_R_VISITA.intValue()) {
			this.stampa();
		}
		if (item.getItemId() == ListaVisiteActivity.STAMPA_RAPPORTO_VISITA.intValue()) {
			this.stampaRapporto();
		}
		if (item.getItemId() == ListaVisiteActivity.MODIFICA_VISITA.intValue()) {
			this.modifica();
		}
		if (item.getItemId() == ListaVisiteActivity.RITRASMETTI.intValue()) {
			this.ritrasmetti();
		}
		if (item.getItemId() == ListaVisiteActivity.QUESTIONARIO.intValue()) {
			this.creaQuestionario();
		}
		
		
		return super.onMenuItemSelected(featureId, item);
	}
	
	
	
	
	/**
	 * The last checked visit wins; with nothing checked, the visita left by an earlier action is
	 * used, and it returns only if none was ever picked.
	 */
	public void creaQuestionario(){
		for (int i = 0; i < listaVisite.getChildCount(); i++)
		{
			CheckBox box = (CheckBox)listaVisite.getChildAt(i);
			if(box.isChecked()){
				final Visita v = dbVisite.selectById(box.getId());
				visita = v;
			}
		}
		if (visita == null) return;
		Intent intent = new Intent(this, CreaQuestionario.class);
		intent.putExtra("visitaId", visita.getId());
		startActivity(intent);
	}
	
	/**
	 * Prints only a visit that is both closed (has a duration) and transmitted; otherwise it
	 * returns silently.
	 */
	protected void stampa(){
		for (int i = 0; i < listaVisite.getChildCount(); i++)
		{
			CheckBox box = (CheckBox)listaVisite.getChildAt(i);
			if(box.isChecked()){
				final Visita v = dbVisite.selectById(box.getId());
				visita = v;
			}
		}
		if (visita == null) return;
		
		DBAzienda dbAzienda  = new DBAzienda(this);
		Azienda azienda = dbAzienda.selectAzienda();
		
		//visita aperta, stampa non consentita
		if(visita.getDurata_in_minuti() == null) return;
		
		//visita non trasmessa, stampa non consentita
		if(visita.getTrasmesso() == null) return;
		
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String domain = settings.getString("ip", "server.example");
		String port = settings.getString("porta", "443");
	    
		if (port.trim().equals("443")) {
			prot = "https";
		}
	    
	    
		String urlStamp = new String(prot+"://"+domain+":"+port+"/ByronWeb/stampe/stampa_visita_da_mobile.seam?vData="+ visita.getData().getTime()+"&cicId="+visita.getClienteFornitore().getId()+"&aId="+azienda.getId()+"&sId="+visita.getSito().getId()+"");
		Log.e("DEBUG",urlStamp);
		
		OpenFileHtml.openPdf(urlStamp,this);
				
	}
	
	/**
	 * Same checks and URL scheme as stampa, but it requests the filled-in report page
	 * stampa_rapporto_compilato.seam.
	 */
	protected void stampaRapporto(){
		
		for (int i = 0; i < listaVisite.getChildCount(); i++)
		{
			CheckBox box = (CheckBox)listaVisite.getChildAt(i);
			if(box.isChecked()){
				final Visita v = dbVisite.selectById(box.getId());
				visita = v;
			}
		}
		if (visita == null) return;
		
		DBAzienda dbAzienda  = new DBAzienda(this);
		Azienda azienda = dbAzienda.selectAzienda();
		
		//visita aperta, stampa non consentita
		if(visita.getDurata_in_minuti() == null) return;
		
		//visita non trasmessa, stampa non consentita
		if(visita.getTrasmesso() == null) return;
		
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String domain = settings.getString("ip", "server.example");
		String port = settings.getString("porta", "443");
	    
		if (port.trim().equals("443")) {
			prot = "https";
		}
	    
	    
		String urlStamp = new String(prot+"://"+domain+":"+port+"/ByronWeb/stampe/stampa_rapporto_compilato.seam?vData="+ visita.getData().getTime()+"&cicId="+visita.getClienteFornitore().getId()+"&aId="+azienda.getId()+"&sId="+visita.getSito().getId());
	    
		
		OpenFileHtml.openPdf(urlStamp,this);
		
	}
	
	
	
}
