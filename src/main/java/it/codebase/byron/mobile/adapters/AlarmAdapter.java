/*
 * Shows sensor alarms as rows with date, battery charge, alarm-type text and an icon chosen from
 * the alarm type. The list is kept in listaAllarmi, reached only through its getter and setter,
 * and not in the base adapter.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.entity.Alarm;
import it.codebase.byron.mobile.entity.enumer.TipoAllarmeSensoreCatLora;

import java.text.SimpleDateFormat;
import java.util.List;

public class AlarmAdapter extends ArrayAdapter<Alarm> {

	private List<Alarm> listaAllarmi;
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	public AlarmAdapter(Context context, int textViewResourceId,
			List<Alarm> listaAllarmi) {
		// The base adapter receives no items, so getCount and getView read listaAllarmi directly.
		super(context, textViewResourceId);

		setListaAllarmi(listaAllarmi);
	}
	
	@Override
	public int getCount() {
		return this.getListaAllarmi().size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		if (v == null) {
			v = vi.inflate(R.layout.row_alarm, null);
		}

		Alarm alarm=getListaAllarmi().get(position);
		
		
		Log.e("DEBUG", alarm.getData()+"");
		
		TextView campoCarica= (TextView) v.findViewById(R.id.statoBatteria);
		TextView campoZero= (TextView) v.findViewById(R.id.statoSensore);
		TextView campoData= (TextView) v.findViewById(R.id.dataAcquisizione);
		ImageView imgSensore=(ImageView) v.findViewById(R.id.imgSensore);
		Drawable drawableImage=null;
			
		campoData.setText(sdf.format(alarm.getData()));
		campoCarica.setText(alarm.getCaricaBatteria()+"");
		campoZero.setText(alarm.getTipoAllarmeSensoreCatLora().getValue());
		
		
		// Armamento maps to ton_v, Disarmo to ton_r and Monitoraggio_Pir to occhio2. Any other
		// type leaves drawableImage null, which clears the icon of a recycled row.
		if(alarm.getTipoAllarmeSensoreCatLora().equals(TipoAllarmeSensoreCatLora.Armamento)){
			drawableImage=v.getResources().getDrawable(R.drawable.ton_v);
		}else if(alarm.getTipoAllarmeSensoreCatLora().equals(TipoAllarmeSensoreCatLora.Disarmo)){
			drawableImage=v.getResources().getDrawable(R.drawable.ton_r);
		}else if(alarm.getTipoAllarmeSensoreCatLora().equals(TipoAllarmeSensoreCatLora.Monitoraggio_Pir)){
			drawableImage=v.getResources().getDrawable(R.drawable.occhio2);
		}
	
		imgSensore.setImageDrawable(drawableImage);
		
		
		return v;
	}

	public List<Alarm> getListaAllarmi() {
		return listaAllarmi;
	}

	/**
	 * The setter only swaps the reference. Because getCount and getView read through the getter,
	 * the new list is shown from the next redraw.
	 */
	public void setListaAllarmi(List<Alarm> listaAllarmi) {
		this.listaAllarmi = listaAllarmi;
	}

}
