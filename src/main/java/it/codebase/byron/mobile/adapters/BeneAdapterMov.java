/*
 * Backs an auto-complete field with Bene items, showing each item's getDescrizione in mag_auto
 * rows and filtering by a case-insensitive prefix of that description. A clone of the starting
 * list is the source for every filter pass. The list shared with the superclass is cleared and
 * refilled with the matches.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.entity.Bene;

import java.util.ArrayList;

public class BeneAdapterMov extends ArrayAdapter<Bene>{

	private ArrayList<Bene> items;
	/**
	 * Shallow copy taken at construction and never modified, so matches are always drawn from the
	 * original items.
	 */
	private ArrayList<Bene> itemsAll;
	private int viewResourceId;

	public BeneAdapterMov(Context context, int textViewResourceId, 
			ArrayList<Bene> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.itemsAll = (ArrayList<Bene>) items.clone();
		this.viewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.mag_auto, null);
		}
		// items is the list handed to the superclass, which clear and add change, so positions
		// follow the current matches.
		Bene customer = items.get(position);
		if (customer != null) {
			TextView customerNameLabel = (TextView) v.findViewById(R.id.magAutText);
			if (customerNameLabel != null) {
				customerNameLabel.setText(customer.getDescrizione());
			}
		}

		return v;
	}

	@Override
	public Filter getFilter() {
		return nameFilter;
	}
	
	Filter nameFilter = new Filter() {
		@Override
		public String convertResultToString(Object resultValue) {
			// Selecting a suggestion puts its description into the text field.
			return ((Bene)(resultValue)).getDescrizione();
		}
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			if(constraint != null) {

				// Each pass fills its own list, so a later pass never touches a list being
				// published; a null constraint gives empty results and changes nothing.
				ArrayList<Bene> suggestions = new ArrayList<Bene>();
				for (Bene customer : itemsAll) {
					// For example, the constraint "tu" matches "Tubo" but not "Vite tubo".
					if(customer.getDescrizione().toLowerCase().startsWith(constraint.toString().toLowerCase())){
						suggestions.add(customer);
					}
				}
				FilterResults filterResults = new FilterResults();
				filterResults.values = suggestions;
				filterResults.count = suggestions.size();
				return filterResults;
			} else {
				return new FilterResults();
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			ArrayList<Bene> filteredList = (ArrayList<Bene>) results.values;
			// An empty result leaves the previous list in place rather than showing nothing.
			if(results != null && results.count > 0) {
				clear();
				for (Bene c : filteredList) {
					add(c);
				}
				notifyDataSetChanged();
			}
		}
	};

}
