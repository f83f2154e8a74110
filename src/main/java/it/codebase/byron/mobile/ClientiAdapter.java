/*
 * Binds a LinkedList of ClienteFornitore records to rows of the clienti_row layout and supplies a
 * letter index for fast scrolling. The constructor computes, once, a map from initial letter to
 * first position plus a sorted array of those letters; getSections and getPositionForSection only
 * read them, so the index reflects the list as it was at construction. getView reads the same list
 * by position and fills a title and location line from the client or its first site, then sets the
 * icon and an alternating background.
 */
package it.codebase.byron.mobile;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import it.codebase.byron.mobile.entity.ClienteFornitore;
import it.codebase.byron.mobile.entity.Sito;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

public class ClientiAdapter extends ArrayAdapter<ClienteFornitore> implements SectionIndexer {
	
	private LinkedList<ClienteFornitore> lista;
	private Context context;
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections = new String[0];

	public ClientiAdapter(Context context, int textViewResourceId, LinkedList<ClienteFornitore> objects) {
		super(context, textViewResourceId, objects);

		this.lista = objects;
		this.context = context; 
		Log.d("pos","init");
		alphaIndexer = new HashMap<String, Integer>();
		// walk backwards so each letter ends up mapped to its first position
		for (int i = objects.size() - 1; i >= 0; i--) {
			ClienteFornitore c = objects.get(i);
			try{
			// An uppercased first character outside A–Z is grouped under "@": "acme" gives "A" and
			// "3M" gives "@". A null or empty name throws here, and the catch leaves that record
			// out of the index.
			String key=c.getRagione_sociale().substring(0, 1).toUpperCase();
				if(key.charAt(0)>'Z' || key.charAt(0)<'A')
					key="@";
				// Because i falls, a later put overwrites with a smaller index: with "Beta",
				// "Alfa", "Bravo" at positions 0 to 2, "B" ends at 0 and "A" at 1.
				alphaIndexer.put(key, i);
				
				Set<String> sectionLetters = alphaIndexer.keySet();
				// create a list from the set to sort
				ArrayList<String> sectionList = new ArrayList<String>(
						sectionLetters);
				// The array is rebuilt for each record, so it matches the keys seen so far; "@"
				// sorts before "A" because its character code is lower.
				Collections.sort(sectionList);
				sections = new String[sectionList.size()];
				sectionList.toArray(sections);
			}catch(Exception e){
				Log.e("ERR","Cliente Rag_Soc Vuota -> ClientiAdapter 68");
			}			
		}
	}

	@Override
	public long getItemId(int position) {
		Log.d("login","chiamto id "+position);
		// Row ids come from the entity id rather than the position.
		return lista.get(position).getId();
	}
	@Override
	public ClienteFornitore getItem(int position) {
		System.out.println( "getItem "+position);
		return super.getItem(position);
	}
	
	
	public String getTextNew(String test){
		String r="";
		// Capitalises the first character and lowercases the rest, so "ACME SRL" becomes "Acme
		// srl"; an empty string throws, which getView avoids by checking the length first.
		String c=test.substring(0, 1).toUpperCase();
		r+=c;
		String test2=test.substring(1);
		r+=test2.toLowerCase();
		return r;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		 
		// A recycled row keeps its previous text, icon and colours, so every field below is set
		// again on each call.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.clienti_row, null);
		}
 
		ClienteFornitore cliente = lista.get(position);
		
		
		
		if (cliente != null) {	
			TextView rag_soc = (TextView) v.findViewById(R.id.text1);
			TextView location = (TextView) v.findViewById(R.id.text2);
			
			if (rag_soc != null) {
				rag_soc.setText(cliente.getRagione_sociale() == null || cliente.getRagione_sociale().length() == 0 ? "" : getTextNew(cliente.getRagione_sociale()));
				if(cliente.getCitta()!=null){
					rag_soc.setText(rag_soc.getText());
				}
			}
			if(location != null) {
				String test = "";
				// Joins city and address with " - " when both are non-blank, otherwise uses
				// whichever one is present: "Roma" and "Via Po 1" give "Roma - Via Po 1".
				if (cliente.getCitta() != null && !cliente.getCitta().trim().equals("")) {
					test += cliente.getCitta();
				}
				if (!test.equals("") && cliente.getIndirizzo() != null && !cliente.getIndirizzo().trim().equals("")) {
					test += " - " + cliente.getIndirizzo();
				}
				else if (cliente.getIndirizzo() != null && !cliente.getIndirizzo().trim().equals("")) {
					test += cliente.getIndirizzo();
				}
				
				location.setText(test);
			}
			
			// With sites, the first one from the iterator replaces the title with its lowercased
			// description plus the client name in brackets, and the location with its own city and
			// address.
			if (cliente.getSiti().size() > 0) {
				Sito sito = cliente.getSiti().iterator().next();
				
				if (rag_soc != null) {
					rag_soc.setText(sito.getDescrizione().toLowerCase() + " (" + rag_soc.getText() + ")");
				}
				if (location != null) {
					String test = "";
					if (sito.getCitta() != null && !sito.getCitta().trim().equals("")) {
						test += sito.getCitta();
					}
					if (!test.equals("") && sito.getIndirizzo() != null && !sito.getIndirizzo().trim().equals("")) {
						test += " - " + sito.getIndirizzo();
					}
					else if (sito.getIndirizzo() != null && !sito.getIndirizzo().trim().equals("")) {
						test += sito.getIndirizzo();
					}
					
					location.setText(test);
				}
				
                ImageView img = (ImageView) v.findViewById(R.id.icon);
				// The icon exists only in rows for clients with sites. Other rows have their image
				// and tag cleared below.
				img.setTag(cliente.getId());
				
				img.setImageResource(R.drawable.user2);
			} else {
				ImageView img = (ImageView) v.findViewById(R.id.icon);
				img.setTag(null);
				img.setImageDrawable(null);
			}
			
			// Even positions get #ebebeb and odd ones #ffffff on the text view's parent and
			// grandparent; both branches set a colour so a recycled row loses its old shade.
			if (position % 2 == 0) {
				
				if (rag_soc != null) {
					LinearLayout parentRagSoc = (LinearLayout) rag_soc.getParent().getParent();
					LinearLayout parentRagSocRef = (LinearLayout) rag_soc.getParent();
					parentRagSocRef.setBackgroundColor(Color.parseColor("#ebebeb"));
					parentRagSoc.setBackgroundColor(Color.parseColor("#ebebeb"));
				} else if(location !=null) {
					LinearLayout parentLoc = (LinearLayout) location.getParent().getParent();
					LinearLayout parentLocRef = (LinearLayout) location.getParent();
					parentLocRef.setBackgroundColor(Color.parseColor("#ebebeb"));
					parentLoc.setBackgroundColor(Color.parseColor("#ebebeb"));
				}
			} else {
				if (rag_soc != null) {
					LinearLayout parentRagSoc = (LinearLayout) rag_soc.getParent().getParent();
					LinearLayout parentRagSocRef = (LinearLayout) rag_soc.getParent();
					parentRagSocRef.setBackgroundColor(Color.parseColor("#ffffff"));
					parentRagSoc.setBackgroundColor(Color.parseColor("#ffffff"));
				} else if(location !=null) {
					LinearLayout parentLoc = (LinearLayout) location.getParent().getParent();
					LinearLayout parentLocRef = (LinearLayout) location.getParent();
					parentLocRef.setBackgroundColor(Color.parseColor("#ffffff"));
					parentLoc.setBackgroundColor(Color.parseColor("#ffffff"));
				}
			}
		}
		
		
 
		return v;
	}
	
    @Override
	public int getPositionForSection(int section) {
		// Turns a section index from getSections into the first list position of that letter.
		return alphaIndexer.get(sections[section]);
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

}
