/*
 * Lists the sites of the customer held by the enclosing VistaActivity, queried once when the
 * activity is created. Tapping either the header text or the menu image opens the options menu.
 */
package it.codebase.byron.mobile;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import it.codebase.byron.mobile.database.DbSiti;
import it.codebase.byron.mobile.entity.Sito;

import java.util.LinkedList;

public class SelezionaSito extends ListActivity  {
	private static final int SELEZIONA = 1;

	////DB
	private DbSiti dbSiti;
	private static final String TAG = "login";

	private LinkedList<Sito> siti;
	private SitoAdapter sitoAdapter;
	VistaActivity parent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parent=(VistaActivity) this.getParent();
        
        setContentView(R.layout.sito_list);
       
        dbSiti = new DbSiti(this);
        // This is the only query. onResume just redraws this same list without reading the
        // database again, so new sites need the activity to be recreated.
        siti = dbSiti.selectByClienteId(parent.getCliente().getId());
        // The adapter receives the parent as well as the list, and rows use the servizio_row
        // layout.
        sitoAdapter = new SitoAdapter(this,R.layout.servizio_row, siti,parent);
        setListAdapter(sitoAdapter);
        registerForContextMenu(getListView());
        
        final TextView intestazione = (TextView)findViewById(R.id.intestazione);
    	//posso aprire il menu
    	ImageButton imgSfondo = (ImageButton)findViewById(R.id.imageMenuRosko);
    	imgSfondo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				openOptionsMenu();
				
			}
    		
    	});
    	// Both listeners only open the options menu, so the header text and the image act as one
    	// menu button.
    	intestazione.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openOptionsMenu();
				
			}
		});
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	sitoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);
    }
}
