/*
 * Lists the sales stored for one customer and site, both taken from the launching intent, and
 * opens VenditaHome for the tapped sale. The menu's only entry creates a new empty sale for the
 * same customer and site and opens it straight away. The list is reloaded on every onResume, so a
 * sale created here shows up on return.
 */
package it.codebase.byron.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import it.codebase.byron.mobile.adapters.VenditaListAdapter;
import it.codebase.byron.mobile.database.DbVendita;
import it.codebase.byron.mobile.entity.CustomMenuEntry;
import it.codebase.byron.mobile.entity.Vendita;
import it.codebase.byron.mobile.util.ActivityMtt;
import it.codebase.byron.mobile.util.CustomMenuAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VenditaList extends ActivityMtt {

	private ListView listaVendita;
	/**
	 * Boxed values. They stay null when the activity starts without extras, and they read as 0
	 * when the extras lack a key, since Bundle.getLong defaults to 0.
	 */
	private Long sitoId,clienteId;
	private ImageButton imageMenuRosko;
	private TextView noVendite;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendita_list);
        initComponents();
        attaccaMetodi();
    }

	private static final int CREA_VENDITA = 0;

    public boolean onCreateOptionsMenu(Menu menu) {
    	View dialogView = creaDialog(R.layout.menu_custom_mtt);

		List<CustomMenuEntry> listaMenu = new ArrayList<CustomMenuEntry>();
		listaMenu.add(new CustomMenuEntry(CREA_VENDITA, getResources().getString(R.string.crea_vendita), R.drawable.euro,
				null, null));
		CustomMenuAdapter cma = new CustomMenuAdapter(this, R.layout.menu_custom_mtt, listaMenu);
		this.getLayoutInflater();
		ListView lista = (ListView) dialogView.findViewById(R.id.menu_custom_list_view);
		lista.setAdapter(cma);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
				onMenuItemSelected(listaMenu.get(position));
				getAlertDialogMenu().dismiss();
			}
		});
		setAlertDialogMenu(getMenuDialogBuilder().create());
		return true;
	}

    /**
     * The new sale gets its customer and site before insert. Its id is read from the same object
     * after insert and sent as venditaId, the key VenditaHome reads.
     */
    public boolean onMenuItemSelected(CustomMenuEntry menuEntry){
    	if( menuEntry.getIdVoce() == CREA_VENDITA ){
    		
    		DbVendita dbv = new DbVendita(this);
    		Vendita v = new Vendita();
    		
    		v.setClienteId(clienteId);
    		v.setSitoId(sitoId);
    		dbv.insert(v);
    		
    		Intent intent = new Intent(this,VenditaHome.class);
    		intent.putExtra("venditaId", v.getId() );
    		startActivity(intent);
    		
    	}
    	return true;
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		caricaListView();
	}
	
    /**
     * A new adapter and click listener are set on every resume. The listener captures this load's
     * list, so a tapped position maps to the sale shown in that list.
     */
    private void caricaListView() {
    	final LinkedList<Vendita> vendite = new DbVendita(this).selectByClienteSito(clienteId, sitoId);
    	// Visibility is changed only here, and only to GONE, when at least one sale exists.
    	if(!vendite.isEmpty())
    		noVendite.setVisibility(View.GONE);
        VenditaListAdapter vla = new VenditaListAdapter(this,-1,vendite);
        listaVendita.setAdapter(vla);
        vla.notifyDataSetChanged();
        // Listener del click su un elemento della lista
        listaVendita.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ){
                Intent intent = new Intent(VenditaList.this,VenditaHome.class);
                intent.putExtra("venditaId", vendite.get(position).getId() );
                startActivity(intent);
            }
        });
        
	}
    
    private void attaccaMetodi() {

		imageMenuRosko.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	openOptionsMenu();
	        }
	    });
		
	}

	private void initComponents() {
		listaVendita = (ListView) findViewById(R.id.listaVendita);
		imageMenuRosko = (ImageButton) findViewById(R.id.imageMenuRosko);
		if( getIntent().getExtras() != null ){
			clienteId = getIntent().getExtras().getLong("clienteId");
			sitoId = getIntent().getExtras().getLong("sitoId");
		}
		noVendite = (TextView) findViewById(R.id.noVendite);
	}	
	
}
