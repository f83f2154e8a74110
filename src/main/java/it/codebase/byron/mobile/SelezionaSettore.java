/*
 * Shows the sectors of the site linked to the enclosing VistaActivity's visit, and hands the id of
 * a tapped row to that parent. The rows are re-read from the database on every resume, so changes
 * made while this screen was hidden appear on return.
 */
package it.codebase.byron.mobile;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.entity.Settore;

import java.util.LinkedList;

public class SelezionaSettore extends ListActivity  {
	private static final int SELEZIONA = 1;

	////DB
	private DbSettori dbSettori;
	
	private static final String TAG = "selSettore";

	private LinkedList<Settore> settori;
	private SettoreAdapter settoreAdapter;
	
	VistaActivity parent;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	parent=(VistaActivity) this.getParent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sito_list);
        
        
        settori=new LinkedList<Settore>();
        dbSettori= new DbSettori(this);
        
        settoreAdapter = new SettoreAdapter(this,R.layout.settore_row, settori);
		
        setListAdapter(settoreAdapter);
        registerForContextMenu(getListView());
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// With no site, the old rows are kept but still redrawn.
    	if(parent.getVisita().getSito()!=null)
        {
    		settori.clear();
        	settori.addAll(dbSettori.selectBySitoId(parent.getVisita().getSito().getId()));
        }
    	settoreAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);
            
            // The id is the adapter's item id for the tapped row; it is stored in the parent
            // rather than used here.
            parent.setSettoreIdSel(id);
    }
}
