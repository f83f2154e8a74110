/*
 * Fills the Google Maps info window for equipment markers. Each marker's snippet holds the id of a
 * DotazioneBeneClienteSito, which is looked up in the constructor's list. Its equipment and sector
 * descriptions are then read from DbAttrezzature and DbSettori and written into a single inflated
 * row. getInfoWindow returns null, so the map keeps its default frame and shows getInfoContents
 * inside it.
 */
package it.codebase.byron.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import it.codebase.byron.mobile.R;
import it.codebase.byron.mobile.database.DbAttrezzature;
import it.codebase.byron.mobile.database.DbSettori;
import it.codebase.byron.mobile.entity.Attrezzatura;
import it.codebase.byron.mobile.entity.DotazioneBeneClienteSito;
import it.codebase.byron.mobile.entity.Settore;

import java.util.List;

public class AdapterMappaDotBeneSito implements GoogleMap.InfoWindowAdapter {

	/**
	 * A single row view, inflated on first use and shared by every marker.
	 */
	private View v = null;

	private LayoutInflater inflater = null;
	private List<DotazioneBeneClienteSito> listaDotazioni;
	private DbSettori dbSettori;
	private DbAttrezzature dbAttr;
	private Context context;

	public AdapterMappaDotBeneSito(LayoutInflater inflater,
			List<DotazioneBeneClienteSito> listaDotazioni,
			Context context) {
		this.inflater = inflater;
		this.listaDotazioni = listaDotazioni;
		this.context = context;
		dbSettori = new DbSettori(context);
		dbAttr= new DbAttrezzature(this.context);
	}
	
	/**
	 * Linear search by id. The snippet is parsed on each iteration, so a non-numeric snippet
	 * throws NumberFormatException, and an unknown id returns null.
	 */
	private DotazioneBeneClienteSito getById(String id){
		for(DotazioneBeneClienteSito temp : listaDotazioni){
			if(temp.getId().equals(Long.parseLong(id))){
				return temp;
			}
		}
		return null;
	}


	@Override
	public View getInfoContents(Marker marker) {
		Boolean isYellow=false;
		Boolean isBlue=false;
		Boolean isGreen=false;
		marker.getId().split("\n");
		if (v == null) {
			v = inflater.inflate(R.layout.attrezzatura_row, null);
		}
		// the marker snippet carries the id of the equipment
		DotazioneBeneClienteSito watchCorrente = getById(marker.getSnippet());
		// When no item matches, the view is returned as the previous marker left it, or freshly
		// inflated.
		if (watchCorrente != null) {

			TextView textOverItem1 = (TextView) v
					.findViewById(R.id.attr_riga1);
		
			TextView textOverItem3Bis = (TextView) v
					.findViewById(R.id.attr_riga3bis);
			ImageView immagine = (ImageView)v.findViewById(R.id.icon);
			
			if(textOverItem1!=null){
				Attrezzatura attrezzaturaTemp=dbAttr.selectById(watchCorrente.getAttrezzaturaId());
				Settore settoreTemp=null;
				
				if(watchCorrente.getSettoreId()!=null){
					settoreTemp=dbSettori.selectById(watchCorrente.getSettoreId());
				}
				textOverItem1.setText(attrezzaturaTemp.getDescrizione());
				// Cleared first because the view is shared between markers.
				textOverItem3Bis.setText("");
				if(settoreTemp!=null){
					textOverItem3Bis.setText(context.getResources().getString(R.string.settore)+": " + (settoreTemp.getDescrizione()!=null?settoreTemp.getDescrizione():"No data."));
					textOverItem3Bis.setVisibility(1);
				}
				
				// The second line is built by appending. For example, sector "Nord", number 3 with
				// label "A" and position "Ingresso" give "<sector label>: Nord - Num: 3A\nPos:
				// Ingresso", followed by " - (L,L)" when the latitude is positive.
				if(watchCorrente.getNumero_in_pianta()!=null ){
					textOverItem3Bis.setText(textOverItem3Bis.getText()+ " - Num: " +  watchCorrente.getNumero_in_pianta()+watchCorrente.getEtichetta_numero_in_pianta());
					textOverItem3Bis.setVisibility(1);
				}
				
				
				if(watchCorrente.getPosizione()!=null && watchCorrente.getPosizione().length()>0){
					textOverItem3Bis.setText(textOverItem3Bis.getText()+ "\nPos: " + watchCorrente.getPosizione());
				}
				
				
				if(watchCorrente.getLat()!=null && watchCorrente.getLat()>0){
					textOverItem3Bis.setText(textOverItem3Bis.getText()+ " - (L,L)");
				}
				
				// A progressivo of -1 shows the yellow icon; any other value ends on the red one.
				if(watchCorrente.getProgressivo().intValue()==-1){
					isYellow=true;
				}else if(isBlue){
					isBlue=true;
				}else if(isGreen){
					isGreen=true;
				}
				if(isYellow){
					immagine.setImageResource(R.drawable.scaragiallo);
				}else if(isBlue){
					immagine.setImageResource(R.drawable.scaraazzurro);
				}else if(isGreen){
					immagine.setImageResource(R.drawable.scaraverde);
				}else{
					immagine.setImageResource(R.drawable.scararosso);
				}
			}
		}
		return v;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

}
