/*
 * Shows each string of the list as one row, written into the problemaChiamata text view.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.codebase.byron.mobile.R;

import java.util.List;

public class AdapterProblemaChiamata extends ArrayAdapter<String> {
 
	public AdapterProblemaChiamata(Context context, List<String> users) {
	   super(context, R.layout.adapter_problema_chiamata, users);
	 }

	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	   String user = getItem(position);
	   // A row is inflated only when there is no view to recycle; passing parent with false
	   // applies the parent's layout params without attaching the row.
	   if (convertView == null) {
	      convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_problema_chiamata, parent, false);
	    }
    
		TextView txt=(TextView)convertView.findViewById(R.id.problemaChiamata);
		txt.setText(user);
		
		return convertView;
	 }
 
}
