/*
 * Adapter that renders CustomMenuEntry items as rows of the menu_custom_mtt_row layout, each with
 * an image and a label, and reports each row's id as the entry's idVoce. Count, ids and rows all
 * come from the lista field, which is set in the constructor or by setLista.
 */
package it.codebase.byron.mobile.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.entity.CustomMenuEntry;

import java.util.List;

public class CustomMenuAdapter extends ArrayAdapter<CustomMenuEntry>{

	private List<CustomMenuEntry> lista;
	private Context context;

	public CustomMenuAdapter(Context context, int resource,
							 List<CustomMenuEntry> objects) {
		super(context, resource, objects);
		setLista(objects);
		this.context = context;
	}

	@Override
	public int getCount() {
		return lista.size();
	}


	public List<CustomMenuEntry> getLista() {
		return lista;
	}

	public void setLista(List<CustomMenuEntry> lista) {
		this.lista = lista;
	}

	@Override
	public long getItemId(int position) {
		// Click listeners therefore receive the entry's menu id rather than its position.
		return lista.get(position).getIdVoce();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		// A recycled row is reused as it is; only a null convertView is inflated fresh.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.menu_custom_mtt_row, null);
		}

		ImageView tt = (ImageView)row.findViewById(R.id.immagine);
		TextView testoo = (TextView)row.findViewById(R.id.testo);
		
		
		// Image and text are set only when the entry has them; otherwise the widget is left as it
		// was, which for a recycled row is the earlier entry's content.
		CustomMenuEntry vm = lista.get(position);
		
		//SE C'E' IMMAGINE
		if(vm.getLayoutImage()!=null){
			tt.setImageDrawable(context.getResources().getDrawable(vm.getLayoutImage()));
		}
		
		//SE C'E' TESTO
		if(vm.getVoceMenu() != null){
			testoo.setText(vm.getVoceMenu());
		}
		
		return row;
	}
	
}
